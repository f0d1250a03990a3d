/*
 * Browse context over the items of one collection, identified by its id. The start position is the
 * given item's asset and unique asset id. The items uri is built once in the constructor and
 * buildUri returns it unchanged. Each cursor row is mapped into a new CollectionItem.
 */
package com.evleno.content.asset.model;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.evleno.content.collections.model.CollectionItem;

import app.ui.AssetCursor;
import app.ui.CollectionItemMapper;
import app.ui.CollectionProvider;
import app.ui.CursorBinding;

/**
 * Pages through all CollectionItems in a Collection
 */
public class CollectionAssetContext extends MultipleAssetsContext {

    /**
     * @param item the item that you want to start on
     */
    public CollectionAssetContext(long collectionId, CollectionItem item) {
        super(CollectionProvider.getCollectionItemsUri(collectionId), item.getAsset(), item.getUniqueAssetId());
    }

    private CollectionAssetContext(Uri contentUri, Asset asset, String uniqueAssetId) {
        super(contentUri, asset, uniqueAssetId);
    }

    @Override
    public final MultipleAssetsContext withAsset(Asset asset, String uniqueAssetId) {
        // Keeps the same collection uri and only moves the start position, so paging stays inside
        // one collection.
        return new CollectionAssetContext(contentUri, asset, uniqueAssetId);
    }

    @Override
    public final Uri buildUri() {
        return contentUri;
    }

    @Override
    public final AssetContainer createAssetContainer(Cursor cursor, CursorBinding cursorBinding) {
        CollectionItem collectionItem = new CollectionItem();
        // The binding must be an AssetCursor, or the cast throws ClassCastException; the mapper
        // fills the new item in place.
        CollectionItemMapper.fromCursor(collectionItem, cursor, (AssetCursor) cursorBinding);
        return collectionItem;
    }

    public static final Parcelable.Creator<CollectionAssetContext> CREATOR =
            new Parcelable.Creator<CollectionAssetContext>() {
                public CollectionAssetContext createFromParcel(Parcel source) {
                    return new CollectionAssetContext(source);
                }

                public CollectionAssetContext[] newArray(int size) {
                    return new CollectionAssetContext[size];
                }
            };

    protected CollectionAssetContext(Parcel in) {
        super(in);
    }
}
