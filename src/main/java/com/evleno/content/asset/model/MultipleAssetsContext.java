/*
 * Base for contexts that page through many assets loaded from a content uri. Each subclass chooses
 * how to query (buildUri), how to turn a cursor row into an AssetContainer (createAssetContainer)
 * and how to move to another asset (withAsset). indexOfAsset then finds the start position in the
 * loaded list by unique asset id.
 */
package com.evleno.content.asset.model;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import java.util.List;

import app.ui.CursorBinding;

public abstract class MultipleAssetsContext extends AssetContext {

    /**
     * Package-private so subclasses in this package can reuse it in buildUri and withAsset.
     */
    final Uri contentUri;

    private final String uniqueAssetId;

    public MultipleAssetsContext(Uri contentUri, Asset asset, String uniqueAssetId) {
        super(asset);
        this.contentUri = contentUri;
        this.uniqueAssetId = uniqueAssetId;
    }

    public abstract MultipleAssetsContext withAsset(Asset asset, String uniqueAssetId);

    public abstract AssetContainer createAssetContainer(Cursor cursor, CursorBinding cursorBinding);

    public abstract Uri buildUri();

    /**
     * @return the index of the asset with the unique asset id, 0 if not found
     */
    public int indexOfAsset(List<AssetContainer> assets) {
        // Example: ids a, b, c with uniqueAssetId b give 1. An id missing from the list, or a null
        // uniqueAssetId, gives 0, the same result as a match on the first item.
        int index = 0;
        // find the intended asset inside the data
        if (uniqueAssetId != null) {
            for (AssetContainer container : assets) {
                if (uniqueAssetId.equals(container.getUniqueAssetId())) {
                    return index;
                }
                index++;
            }
        }
        return 0;
    }

    /**
     * @return the title to display, null by default
     */
    public String getDisplayTitle() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first; the Parcel constructor reads the uri and then the id after
        // super(in), in the same order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.contentUri, 0);
        dest.writeString(this.uniqueAssetId);
    }

    protected MultipleAssetsContext(Parcel in) {
        super(in);
        this.contentUri = in.readParcelable(Uri.class.getClassLoader());
        this.uniqueAssetId = in.readString();
    }
}
