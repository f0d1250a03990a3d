/*
 * Saves showcase reports and their recipients into the local database, and answers two questions
 * about them. saveReports works in one transaction: a report row is updated in place when its
 * sr_id is already stored and inserted otherwise, and then its recipient rows are rewritten.
 * Content observers hear of changes only after a commit. Every public method is synchronized on
 * the writer.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.evleno.showcasereports.model.ShowcaseRecipient;
import com.evleno.showcasereports.model.ShowcaseReport;

import java.io.Closeable;
import java.util.Collections;
import java.util.List;

/**
 * Writes showcase reports (showcase_reports, keyed by catalog id) and their recipients, and tells
 * ReportProvider's readers.
 */
public final class ShowcaseReportWriter extends BackStack.DatabaseAccessor implements Closeable {
    private static final String TAG = "ShowcaseReportWriter";

    public ShowcaseReportWriter(Context context) {
        super(context);
    }

    public final synchronized boolean saveReport(ShowcaseReport report) {
        // Wraps the single report in a list so it goes through the same transaction and
        // notification path; the nested call reenters the same monitor.
        return saveReports(Collections.singletonList(report));
    }

    /** All or nothing; each report gets its local row id in reportId. */
    public final synchronized boolean saveReports(List<ShowcaseReport> reports) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ShowcaseReport report : reports) {
                ContentValues values = ReportParser.BigEndianStreamReader.toContentValues(report);
                String[] catalogId = new String[] { report.evlenoId };
                // Updating first lets an existing row keep its _id; zero changed rows means the
                // sr_id is not stored yet.
                if (db.update("showcase_reports", values, "sr_id=?", catalogId) == 0) {
                    report.reportId = db.insertOrThrow("showcase_reports", null, values);
                } else {
                    // The update does not return the row id, so it is read back by sr_id.
                    report.reportId = DatabaseUtils.longForQuery(db, "SELECT _id FROM showcase_reports WHERE sr_id=?", catalogId);
                }
                // Runs after reportId is set, since recipient rows are keyed by it.
                saveRecipients(db, report);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }
        // Notification comes after endTransaction, so observers that query in response see the
        // committed rows.
        context.getContentResolver().notifyChange(ReportProvider.getContentUri(), null);
        for (ShowcaseReport report : reports) {
            context.getContentResolver().notifyChange(ReportProvider.getRecipientsUri(report.reportId), null);
        }
        return true;
    }

    private static void saveRecipients(SQLiteDatabase db, ShowcaseReport report) {
        String[] reportId = new String[] { String.valueOf(report.reportId) };
        // Old recipients are removed first so the stored list matches report.recipients exactly;
        // an empty list leaves none.
        db.delete("showcase_recipients", "sre_showcase_report_id=?", reportId);
        for (ShowcaseRecipient recipient : report.recipients) {
            ContentValues values = new ContentValues();
            values.put("sre_showcase_report_id", report.reportId);
            values.put("sre_id", recipient.name);
            values.put("sre_organization", recipient.email);
            values.put("sre_first_name", recipient.company);
            values.put("sre_last_name", recipient.phone);
            values.put("sre_email", recipient.address);
            db.insertOrThrow("showcase_recipients", null, values);
        }
    }

    /** Marks every showcase as viewed up to readAtDate (server time of "mark as read"). */
    public final synchronized void updateLastViewed(long readAtDate) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sr_last_viewed_at", readAtDate);
        // Only rows older than readAtDate are raised; a newer last-viewed time is never moved
        // back.
        db.update("showcase_reports", values, "sr_last_viewed_at<?", new String[] { String.valueOf(readAtDate) });
        context.getContentResolver().notifyChange(ReportProvider.getContentUri(), null);
    }

    /** Whether a share of the showcase went to an address outside the recipient list. */
    public final synchronized boolean hasExternalEmailShares(long showcaseId) {
        Cursor cursor = null;
        try {
            cursor = databaseHelper.getReadableDatabase().rawQuery(
                    "SELECT COUNT(*) FROM showcase_share_reports WHERE ssr_showcase_report_id=? AND ssr_is_external_email=1",
                    new String[] { String.valueOf(showcaseId) });
            // An empty cursor or a count of zero gives false.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            // Closes the cursor whether the query returned or threw.
            CursorUtils.closeQuietly(cursor);
        }
    }
}
