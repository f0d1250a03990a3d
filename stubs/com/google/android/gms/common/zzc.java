// Stand-in for Google Play services' feature descriptor (obfuscated internal, not served): name and version, parcelable.
package com.google.android.gms.common;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzc implements Parcelable {
    public final String name;
    public final long version;

    public zzc(String name, long version) {
        this.name = name;
        this.version = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(version);
    }

    public static final Creator<zzc> CREATOR = new Creator<zzc>() {
        public zzc createFromParcel(Parcel in) {
            return new zzc(in.readString(), in.readLong());
        }

        public zzc[] newArray(int size) {
            return new zzc[size];
        }
    };
}
