/*
 * Holds page numbers in a TreeSet, so duplicates collapse and iteration runs in ascending order:
 * adding 3, 1 and 3 leaves [1, 3]. The set is parcelled as an Integer array and rebuilt on read,
 * one element at a time.
 */
package com.evleno.content.asset.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.TreeSet;

/**
 * Stores a unique set of asset pages
 */
public class AssetPages implements Parcelable {

    public TreeSet<Integer> pages = new TreeSet<>();

    public AssetPages() {
    }

    public AssetPages(int pageNumber) {
        this();
        pages.add(pageNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(pages.toArray(new Integer[0]));
    }

    protected AssetPages(Parcel in) {
        // writeToParcel wrote each element as an Integer, so the cast below holds for data it
        // produced.
        Object[] objects = in.readArray(Integer.class.getClassLoader());
        for (Object object : objects) {
            pages.add((Integer) object);
        }
    }

    public static final Parcelable.Creator<AssetPages> CREATOR = new Parcelable.Creator<AssetPages>() {
        public AssetPages createFromParcel(Parcel source) {
            return new AssetPages(source);
        }

        public AssetPages[] newArray(int size) {
            return new AssetPages[size];
        }
    };
}
