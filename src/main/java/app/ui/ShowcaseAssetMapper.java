package app.ui;

import android.content.ContentValues;
import android.database.Cursor;

import com.evleno.showcasereports.model.ShowcaseAsset;

/**
 * Maps a showcase asset between its showcase_assets row and the model, which keeps the row id in
 * localId, the evleno id in title, the asset id in description and the page in pageCount.
 */
public final class ShowcaseAssetMapper {
    private ShowcaseAssetMapper() {
    }

    public static ContentValues toContentValues(long reportId, ShowcaseAsset asset) {
        ContentValues values = new ContentValues();
        values.put("sa_showcase_report_id", reportId);
        values.put("sa_evleno_id", asset.title);
        values.put("sa_asset_id", asset.description);
        values.put("sa_asset_name", asset.fileName);
        values.put("sa_asset_type", asset.mimeType);
        values.put("sa_page", asset.pageCount);
        return values;
    }

    public static final class CursorReader {
        private CursorReader() {
        }

        public static void fillFromCursor(ShowcaseAsset asset, Cursor cursor) {
            asset.localId = CursorUtils.getLong(cursor, "_id");
            asset.title = CursorUtils.getString(cursor, "sa_evleno_id");
            asset.description = CursorUtils.getString(cursor, "sa_asset_id");
            asset.fileName = CursorUtils.getString(cursor, "sa_asset_name");
            asset.mimeType = CursorUtils.getString(cursor, "sa_asset_type");
            asset.pageCount = CursorUtils.getInt(cursor, "sa_page");
        }
    }
}
