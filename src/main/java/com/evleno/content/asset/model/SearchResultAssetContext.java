/*
 * Asset context for an asset opened from search results. Like the content picker context it adds
 * no fields, so its parcel holds only the asset and the two indices from AssetContext, and a
 * slideshow is allowed by default.
 */
package com.evleno.content.asset.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchResultAssetContext extends AssetContext {
    public SearchResultAssetContext(Asset asset) {
        super(asset);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected SearchResultAssetContext(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SearchResultAssetContext> CREATOR = new Parcelable.Creator<SearchResultAssetContext>() {
        public SearchResultAssetContext createFromParcel(Parcel source) {
            return new SearchResultAssetContext(source);
        }

        public SearchResultAssetContext[] newArray(int size) {
            return new SearchResultAssetContext[size];
        }
    };
}
