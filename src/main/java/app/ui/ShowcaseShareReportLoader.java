/*
 * Loads one share report by id from the report content provider and registers the base loader's
 * observer on its URI. loadValue returns the first row parsed into a report, or null when the
 * query yields no rows; the cursor goes to closeQuietly in every case.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evleno.showcasereports.model.ShowcaseShareReport;

public final class ShowcaseShareReportLoader extends ItemLoader {
    private final Uri reportUri;

    public ShowcaseShareReportLoader(Context context, long id) {
        super(context);
        reportUri = ReportProvider.getShareUri(id);
        this.context.getContentResolver().registerContentObserver(reportUri, true, observer);
    }

    private ShowcaseShareReport queryReport() {
        ShowcaseShareReport report = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(reportUri, null, null, null, null);
            report = (cursor).moveToNext() ? new ShowcaseShareReport() : null;
            if (report != null) {
                ReportParser.DataRange.readFromCursor(report, cursor);
            }
            return report;
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    @Override
    public final Object loadValue() {
        return queryReport();
    }
}
