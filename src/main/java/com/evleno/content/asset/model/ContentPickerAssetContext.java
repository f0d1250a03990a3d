/*
 * Asset context used from the content picker. It adds no fields, so its parcel holds only the
 * asset and the two indices written by AssetContext, and canStartSlideshow keeps the default of
 * true.
 */
package com.evleno.content.asset.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentPickerAssetContext extends AssetContext {
    public ContentPickerAssetContext(Asset asset) {
        super(asset);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected ContentPickerAssetContext(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ContentPickerAssetContext> CREATOR = new Parcelable.Creator<ContentPickerAssetContext>() {
        public ContentPickerAssetContext createFromParcel(Parcel source) {
            return new ContentPickerAssetContext(source);
        }

        public ContentPickerAssetContext[] newArray(int size) {
            return new ContentPickerAssetContext[size];
        }
    };
}
