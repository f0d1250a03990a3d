/*
 * Saves a showcase report's per-asset totals and their page entries in one transaction, then
 * notifies content observers of the report, of each share that has one and of each saved asset
 * report. saveAssetReports is synchronized, so two saves on one writer do not interleave.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evleno.showcasereports.model.ShowcaseAssetReport;
import com.evleno.showcasereports.model.ShowcaseAssetReportPageEntry;

import java.io.Closeable;
import java.util.List;

/**
 * Writes the asset reports of a showcase report with their page entries, and tells the readers of
 * the report's and each share's asset reports.
 */
public final class ShowcaseAssetReportWriter extends BackStack.DatabaseAccessor implements Closeable {
    private static final String TAG = "ShowcaseAssetReportWriter";

    public ShowcaseAssetReportWriter(Context context) {
        super(context);
    }

    /** All or nothing; a report replaces the earlier one of the same asset and share. */
    public final synchronized boolean saveAssetReports(long reportId, List<ShowcaseAssetReport> reports) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ShowcaseAssetReport report : reports) {
                String[] key = new String[] { String.valueOf(report.showcaseAssetId), String.valueOf(report.showcaseShareId) };
                // The page entries of the row about to be replaced are removed first, because the
                // insert below replaces that row through the table's UNIQUE(asset, share) rule and
                // the old entries would still point at it.
                db.delete("showcase_asset_report_pageentry", "sarpe_showcase_asset_report_id IN (SELECT _id FROM showcase_asset_report"
                        + " WHERE sar_showcase_asset_id=? AND sar_showcase_share_id=?)", key);
                // recordId becomes the id of the newly stored row, and the page entries below are
                // linked to it.
                report.recordId = db.insertOrThrow("showcase_asset_report", null, ShowcaseAssetReportMapper.toContentValues(report));
                for (ShowcaseAssetReportPageEntry entry : report.pageEntries) {
                    ContentValues values = new ContentValues();
                    values.put("sarpe_showcase_asset_report_id", report.recordId);
                    values.put("sarpe_page", entry.pageNumber);
                    values.put("sarpe_view_count", entry.viewCount);
                    values.put("sarpe_total_view_duration", entry.duration);
                    db.insertOrThrow("showcase_asset_report_pageentry", null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }
        context.getContentResolver().notifyChange(ReportProvider.getReportUri(reportId), null);
        for (ShowcaseAssetReport report : reports) {
            // A share id of -1 means the report covers the whole showcase, so no share uri is
            // notified.
            if (report.showcaseShareId >= 0) {
                context.getContentResolver().notifyChange(ReportProvider.getShareReportUri(report.showcaseShareId), null);
            }
            context.getContentResolver().notifyChange(ReportProvider.getAssetUri(report.recordId), null);
        }
        return true;
    }
}
