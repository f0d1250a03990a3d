/*
 * Writes the rows that hang off one stored showcase report, whose local _id is fixed at
 * construction: changed report columns, its assets and its share reports. Each list save runs in
 * its own transaction and notifies observers only after a commit. The single-row updates write
 * directly and notify right away. All public methods are synchronized on the writer.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evleno.showcasereports.model.ShowcaseAsset;
import com.evleno.showcasereports.model.ShowcaseShareReport;

import java.io.Closeable;
import java.util.List;

/**
 * Writes what belongs to one showcase report (local id reportId): the report row's changed
 * columns, its assets and its shares, and tells ReportProvider's readers.
 */
public final class ShowcaseShareWriter extends BackStack.DatabaseAccessor implements Closeable {
    private static final String TAG = "ShowcaseShareWriter";
    private final long reportId;

    public ShowcaseShareWriter(Context context, long reportId) {
        super(context);
        this.reportId = reportId;
    }

    public final synchronized void updateReport(ContentValues values) {
        // Only the report this writer was built for is changed, whatever values holds.
        databaseHelper.getWritableDatabase().update("showcase_reports", values, "_id=?", new String[] { String.valueOf(reportId) });
        context.getContentResolver().notifyChange(ReportProvider.getContentUri(), null);
    }

    /** Replaces the report's assets with the given ones. */
    public final synchronized boolean saveAssets(List<ShowcaseAsset> assets) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting first makes the list a full replacement; an empty list leaves the report
            // with no assets.
            db.delete("showcase_assets", "sa_showcase_report_id=?", new String[] { String.valueOf(reportId) });
            for (ShowcaseAsset asset : assets) {
                // Each asset gets the row id it was stored under.
                asset.localId = db.insertOrThrow("showcase_assets", null, ShowcaseAssetMapper.toContentValues(reportId, asset));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }
        context.getContentResolver().notifyChange(ReportProvider.getAssetsUri(reportId), null);
        return true;
    }

    /** Updates the shares known by evleno id, so their local ids stay, and adds the new ones. */
    public final synchronized boolean saveShareReports(List<ShowcaseShareReport> reports) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ShowcaseShareReport report : reports) {
                ContentValues values = ReportParser.DataRange.toContentValues(reportId, report);
                // The row is matched on ssr_evleno_id using recipientEmail; zero updated rows
                // means it is not stored yet, so it is inserted.
                if (db.update("showcase_share_reports", values, "ssr_evleno_id=?", new String[] { report.recipientEmail }) == 0) {
                    db.insertOrThrow("showcase_share_reports", null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }
        context.getContentResolver().notifyChange(ReportProvider.getSharesUri(reportId), null);
        return true;
    }

    public final synchronized void updateShareReport(long shareId, ContentValues values) {
        databaseHelper.getWritableDatabase().update("showcase_share_reports", values, "_id=?", new String[] { String.valueOf(shareId) });
        context.getContentResolver().notifyChange(ReportProvider.getShareUri(shareId), null);
        // Both the single share and the report's share list are notified, so views of either
        // refresh.
        context.getContentResolver().notifyChange(ReportProvider.getSharesUri(reportId), null);
    }
}
