/*
 * Adapts one Asset to AssetContainer, so a single asset can go where a list of containers is
 * expected. The ids and the display name are all read from the wrapped asset, which travels in the
 * parcel as a nested Parcelable.
 */
package com.evleno.content.asset.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evleno.content.picker.model.ContentPickerItem;

public class SlideshowSingleAssetContainer implements AssetContainer {

    private Asset asset;

    public SlideshowSingleAssetContainer(Asset asset) {
        this.asset = asset;
    }

    public SlideshowSingleAssetContainer(Parcel in) {
        // Reads back the nested asset written by writeToParcel; CREATOR routes here.
        this.asset = in.readParcelable(SlideshowSingleAssetContainer.class.getClassLoader());
    }

    @Override
    public Asset getAsset() {
        return asset;
    }

    @Override
    public String getAssetDisplayName() {
        return asset.getDisplayName();
    }

    @Override
    public String getUniqueAssetId() {
        return asset.getId();
    }

    @Override
    public ContentPickerItem createContentPickerItem() {
        return new ContentPickerItem(asset);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.asset, flags);
    }

    @Override
    public String getUniqueContentPickerId() {
        // Joins id and url with a space: id "42" and url "u" give "42 u". A null part is appended
        // as the text "null".
        return new StringBuilder().append(asset.getId()).append(" ").append(asset.getUrl()).toString();
    }

    public static final Parcelable.Creator<SlideshowSingleAssetContainer> CREATOR = new Parcelable.Creator<SlideshowSingleAssetContainer>() {
        public SlideshowSingleAssetContainer createFromParcel(Parcel source) {
            return new SlideshowSingleAssetContainer(source);
        }

        public SlideshowSingleAssetContainer[] newArray(int size) {
            return new SlideshowSingleAssetContainer[size];
        }
    };
}
