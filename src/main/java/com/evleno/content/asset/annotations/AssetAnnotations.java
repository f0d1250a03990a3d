/*
 * Keeps the annotations of an asset in a list, with every method except the Parcel ones holding
 * the object's lock, and passes the whole set as a Parcelable. add and addAll filter their input,
 * skipping null entries and negative page numbers, while setAnnotations installs the caller's list
 * as it is, null included. getAssetAnnotation takes a zero-based page index and matches it against
 * the stored one-based page numbers. getAnnotations hands out the held list itself, or a new empty
 * list when none is held.
 */
package com.evleno.content.asset.annotations;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AssetAnnotations implements Parcelable, Serializable {
    public static final Creator<AssetAnnotations> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new AssetAnnotations(parcel);
        }

        @Override
        public final Object[] newArray(int size) {
            return new AssetAnnotations[size];
        }
    };
    private List<AssetAnnotation> annotations;

    public AssetAnnotations() {
        // Starts empty rather than null, so hasAnnotations reports false until the first accepted
        // add.
        this.annotations = new LinkedList();
    }

    public synchronized boolean hasAnnotations() {
        return this.annotations != null && !this.annotations.isEmpty();
    }

    public synchronized void setAnnotations(List<AssetAnnotation> annotations) {
        this.annotations = annotations;
    }

    public synchronized void add(AssetAnnotation annotation) {
        if (annotation != null && annotation.getPage() >= 0) {
            // The list is null only after setAnnotations(null) or unparceling a null list; it is
            // rebuilt here on the next accepted add.
            if (this.annotations == null) {
                this.annotations = new ArrayList();
            }

            this.annotations.add(annotation);
        }

    }

    public synchronized void addAll(Collection<AssetAnnotation> annotations) {
        if (annotations != null && !annotations.isEmpty()) {
            Iterator iterator = annotations.iterator();

            while(iterator.hasNext()) {
                AssetAnnotation item = (AssetAnnotation)iterator.next();
                // Routed through add so each element gets the same null and page checks; the
                // nested synchronized call works because the lock is reentrant.
                this.add(item);
            }

        }
    }

    public synchronized AssetAnnotation getAssetAnnotation(int page) {
        if (this.annotations != null) {
            Iterator iterator = this.annotations.iterator();

            while(iterator.hasNext()) {
                AssetAnnotation annotation = (AssetAnnotation)iterator.next();
                // Example: index 0 finds the annotation whose page is 1. When several annotations
                // share a page, the first in list order wins.
                if (page + 1 == annotation.getPage()) {
                    return annotation;
                }
            }
        }

        return null;
    }

    public synchronized List<AssetAnnotation> getAnnotations() {
        // Changes made to a returned held list alter this object without its lock, while changes
        // to the empty fallback are lost.
        return this.annotations == null ? new ArrayList() : this.annotations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a marker that createTypedArrayList reads back as null; a
        // non-null list comes back as an ArrayList whatever its original type.
        dest.writeTypedList(this.annotations);
    }

    protected AssetAnnotations(Parcel in) {
        this.annotations = in.createTypedArrayList(AssetAnnotation.CREATOR);
    }
}
