/*
 * Wraps one page number so it can be passed in a Parcel. The number is written as a single int,
 * read back by the Parcel constructor, and CREATOR gives Android the factory it needs to rebuild
 * the object.
 */
package com.evleno.content.asset.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AssetPage implements Parcelable {

    public final int pageNumber;

    public AssetPage(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pageNumber);
    }

    protected AssetPage(Parcel in) {
        this.pageNumber = in.readInt();
    }

    public static final Parcelable.Creator<AssetPage> CREATOR = new Parcelable.Creator<AssetPage>() {
        public AssetPage createFromParcel(Parcel source) {
            return new AssetPage(source);
        }

        public AssetPage[] newArray(int size) {
            return new AssetPage[size];
        }
    };
}
