/*
 * Base state for viewing an asset: the asset itself plus a selected and a focused index, both -1
 * until a caller sets them. Subclasses write their own fields after calling writeToParcel here and
 * read them after this Parcel constructor, so the asset and the two indices always come first.
 */
package com.evleno.content.asset.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AssetContext implements Parcelable {

    public int selectedIndex;

    public int focusedIndex;

    public Asset asset;

    public AssetContext(Asset asset) {
        this.asset = asset;
        focusedIndex = -1;
        selectedIndex = -1;
    }

    public boolean canStartSlideshow() {
        // Default is yes; SingleAssetContext narrows it.
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.asset, 0);
        dest.writeInt(this.selectedIndex);
        dest.writeInt(this.focusedIndex);
    }

    protected AssetContext(Parcel in) {
        this.asset = in.readParcelable(Asset.class.getClassLoader());
        this.selectedIndex = in.readInt();
        this.focusedIndex = in.readInt();
    }
}
