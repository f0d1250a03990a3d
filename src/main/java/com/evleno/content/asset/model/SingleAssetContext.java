/*
 * Context for one asset on its own. The content uri is built from the asset's id, indexOfAsset is
 * fixed at 0, and each cursor row becomes a SlideshowSingleAssetContainer. canStartSlideshow
 * narrows the default, so a slideshow is offered only for multi-page assets and for the two types
 * it lists.
 */
package com.evleno.content.asset.model;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import app.ui.AssetCursorBinder;

import java.util.List;

import app.ui.AssetCursor;
import app.ui.AssetProvider;
import app.ui.CursorBinding;

/**
 * Presents a single asset.
 */
public class SingleAssetContext extends MultipleAssetsContext {

    private String assetId;

    public SingleAssetContext(Asset asset) {
        super(AssetProvider.buildAssetUri(asset.getId()), asset, asset.getId());
        assetId = asset.getId();
    }

    @Override
    public final MultipleAssetsContext withAsset(Asset asset, String uniqueAssetId) {
        // The uniqueAssetId argument is not used; the id comes from the new asset, which keeps the
        // uri and the id in step.
        return new SingleAssetContext(asset);
    }

    @Override
    public final Uri buildUri() {
        return AssetProvider.buildAssetUri(assetId);
    }

    @Override
    public final AssetContainer createAssetContainer(Cursor cursor, CursorBinding cursorBinding) {
        Asset asset = new Asset();
        // The binding must be an AssetCursor, or the cast throws ClassCastException; the new asset
        // is filled from the current cursor row.
        AssetCursorBinder.bind(asset, cursor, (AssetCursor) cursorBinding);
        return new SlideshowSingleAssetContainer(asset);
    }

    @Override
    public final int indexOfAsset(List<AssetContainer> list) {
        return 0;
    }

    @Override
    public final boolean canStartSlideshow() {
        // Example: pageCount 3 gives true. With pageCount 1 it is true only when type is 5 or 2,
        // so a one-page asset with the default type 30 gives false.
        return asset.getPageCount() > 1 || asset.getType() == 5 || asset.getType() == 2;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // assetId is written after every field of MultipleAssetsContext and is read last in the
        // Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.assetId);
    }

    protected SingleAssetContext(Parcel in) {
        super(in);
        this.assetId = in.readString();
    }

    public static final Parcelable.Creator<SingleAssetContext> CREATOR = new Parcelable.Creator<SingleAssetContext>() {
        public SingleAssetContext createFromParcel(Parcel source) {
            return new SingleAssetContext(source);
        }

        public SingleAssetContext[] newArray(int size) {
            return new SingleAssetContext[size];
        }
    };
}
