/*
 * Notification model for a reshared showcase. loadData looks up the stored ShowcaseReport whose
 * sr_id matches the showcase id, and the later calls read that report field. postEvent clears
 * time-setting entries tied to showcase reports and posts an FCMShowcaseResharedEvent on the
 * default EventBus. createPendingIntent opens the report on top of the home share screen when the
 * report was found, or a loading screen given only the showcase id when it was not. loadData must
 * run first; until then report is null and both calls take their no-report path.
 */
package com.evleno.fcm.model;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.evleno.activities.HomeActivity;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.enums.SPMenuItem;
import com.evleno.showcasereports.activities.LoadingShowcaseDataActivity;
import com.evleno.showcasereports.model.ShowcaseReport;

import app.ui.BasePreferences;
import app.ui.CursorUtils;
import app.ui.EventBus;
import app.ui.FcmNotification;
import android.support.v4.app.TaskStackBuilder;
import app.ui.Logger;
import app.ui.ResultListener;
import app.ui.ReportParser;
import app.ui.ReportProvider;
import app.ui.SessionManager;
import app.ui.ShowcaseReportActivity2;

public final class FCMShowcaseReshared extends FcmNotification {

    private String showcaseEvlenoId;
    /**
     * Null until loadData finds a matching row; it stays null if the lookup finds nothing.
     */
    private ShowcaseReport report;

    public FCMShowcaseReshared(String userEvlenoId, String showcaseEvlenoId) {
        super(6, userEvlenoId);
        this.showcaseEvlenoId = showcaseEvlenoId;
    }

    @Override
    public void loadData(Context context) {
        report = loadShowcaseReport(context);
    }

    @Override
    public void postEvent(Context context) {
        GetAnnouncementApiCall.SettingsStore store = new GetAnnouncementApiCall.SettingsStore(context, SessionManager.getInstance());
        BasePreferences settings = store.getTimeSettings();

        // Entries under the shared report prefix are cleared on every call, whether or not a
        // report was loaded.
        settings.clearPrefix("showcase_report_reports");

        String reportId = null;

        if (report != null) {
            // This prefix is built from the loaded report's evlenoId, so it is cleared only when
            // loadData found a report.
            settings.clearPrefix(ResultListener.ShowcaseReporter.buildReportName(report.evlenoId, null));
            reportId = report.evlenoId;
        }

        // The event field receives the report evlenoId, or null when no report was loaded.
        EventBus.getDefault().post(new FCMShowcaseResharedEvent(reportId));
    }

    @Override
    public PendingIntent createPendingIntent(Context context) {
        PendingIntent pendingIntent;

        if (report == null) {
            Intent intent = new Intent(context, LoadingShowcaseDataActivity.class);

            intent.putExtra("showcase_evleno_id", showcaseEvlenoId);
            // type is the field inherited from FcmNotification; it also serves as the request code
            // below.
            intent.putExtra("from_fcm_notification", type);

            // The loading screen gets only the showcase id to work from, since no report is
            // available here.
            pendingIntent = PendingIntent.getActivity(context, type, intent, PendingIntent.FLAG_IMMUTABLE);

        } else {
            Intent homeIntent = new Intent(context, HomeActivity.class);

            homeIntent.setData(SPMenuItem.Share.navUri);
            homeIntent.putExtra("from_fcm_notification", type);

            Intent reportIntent = ShowcaseReportActivity2.createIntent(context, report);
            TaskStackBuilder stack = TaskStackBuilder.create(context);

            // Home goes first on the back stack so that leaving the report screen returns to the
            // share section selected by navUri.
            stack.addNextIntent(homeIntent);
            stack.addNextIntent(reportIntent);
            // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this stack's extras
            // instead of keeping its old ones.
            pendingIntent = stack.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        return pendingIntent;
    }

    @Override
    public int getType() {
        return 3;
    }

    private ShowcaseReport loadShowcaseReport(Context context) {
        Cursor cursor = null;
        ShowcaseReport result = null;

        try {
            // Selects rows whose sr_id equals the showcase id, bound as a query argument.
            cursor = context.getContentResolver().query(ReportProvider.getContentUri(), null, "sr_id=?", new String[]{showcaseEvlenoId}, null);

            // Only the first matching row is read; any extra rows are ignored.
            if (cursor.moveToNext()) {
                result = new ShowcaseReport();
                ReportParser.BigEndianStreamReader.readFromCursor(result, cursor);
            }

        } catch (Exception e) {
            Logger.warning("FCM", e.getMessage(), e);

        } finally {
            // Closing in finally releases the cursor on both success and failure.
            CursorUtils.closeQuietly(cursor);
        }

        return result;
    }

    /**
     * Payload posted by postEvent; its one field is null when no report was loaded.
     */
    public static final class FCMShowcaseResharedEvent {

        public final String showcaseReportEvlenoId;

        public FCMShowcaseResharedEvent(String showcaseReportEvlenoId) {
            this.showcaseReportEvlenoId = showcaseReportEvlenoId;
        }
    }
}
