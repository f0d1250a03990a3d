package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonElement;

/**
 * Fetches one asset of the user's own division (GET asset/<id>) and stores it as a personal asset,
 * replacing the row of the same id.
 */
public final class AssetDownloadRequest extends JsonApiRequest<Asset> {
    private final String assetId;

    public AssetDownloadRequest(String assetId) {
        super(0);
        this.assetId = assetId;
    }

    @Override
    protected String getEndpoint() {
        return "asset/" + assetId;
    }

    @Override
    public Asset parseResponse(Context context, ApiResponse<JsonElement> response) {
        Asset asset = new Asset(response.body);
        ContentValues values = asset.toContentValues();
        values.put("asset_is_personal", 1);
        DatabaseManager.getHelper(context).getWritableDatabase()
                .insertWithOnConflict("assets", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        context.getContentResolver().notifyChange(AssetProvider.personalUri, null);
        return asset;
    }
}
