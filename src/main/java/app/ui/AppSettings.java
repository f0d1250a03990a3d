package app.ui;

import android.content.Context;
import android.database.Cursor;

import com.evleno.content.asset.model.Asset;

/**
 * Finds an asset of the local content by its id, through the asset provider.
 */
public final class AppSettings implements AssetLookup {
    private final Context context;

    public AppSettings(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Returns null when the asset is not in the local content. */
    @Override
    public Asset findAsset(String id) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(AssetProvider.buildAssetUri(id), null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            Asset asset = new Asset();
            AssetCursorBinder.bind(asset, cursor, null);
            return asset;
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }
}
