// Stand-in for Google Play services' Scope (not served): an OAuth scope, parcelable.
package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class Scope implements Parcelable {
    public final String uri;

    /**
     * Any uri is accepted here, null or empty included, while the Play services Scope rejects a
     * null or empty uri.
     */
    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Scope && uri.equals(((Scope) other).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
    }

    public static final Creator<Scope> CREATOR = new Creator<Scope>() {
        public Scope createFromParcel(Parcel in) {
            return new Scope(in.readString());
        }

        public Scope[] newArray(int size) {
            return new Scope[size];
        }
    };
}
