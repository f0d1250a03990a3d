/*
 * Loads the share reports for one id from the report content provider, newest activity first, and
 * registers the base loader's observer on that URI and its descendants. The selection keeps rows
 * that are not external emails, and keeps external ones only when a device name is set.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evleno.showcasereports.model.ShowcaseShareReport;

import java.util.List;

public final class ShowcaseShareReportListLoader extends ListLoader<ShowcaseShareReport> {
    private final Uri contentUri;

    public ShowcaseShareReportListLoader(final Context context, long id) {
        super(context);
        contentUri = ReportProvider.getSharesUri(id);
        this.context.getContentResolver().registerContentObserver(contentUri, true, observer);
    }

    @Override
    public final void loadItems(Context context, List<ShowcaseShareReport> list) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, null,
                    "ssr_is_external_email = 0  OR (ssr_is_external_email = 1 AND ssr_deviceName IS NOT NULL )",
                    null, "ssr_last_activity_at DESC");
            while (cursor.moveToNext()) {
                ShowcaseShareReport report = new ShowcaseShareReport();
                ReportParser.DataRange.readFromCursor(report, cursor);
                list.add(report);
            }
        } finally {
            // Closes the cursor whether reading succeeds or throws.
            CursorUtils.closeQuietly(cursor);
        }
    }
}
