/*
 * Notification model for a viewed showcase share. loadData chains three content-provider lookups:
 * the share report by share id, then the showcase report and its assets by the share's assetId. It
 * keeps the results only as a complete set. createPendingIntent builds a back stack from home
 * through the report, adding a share detail screen only on single-pane layouts, or falls back to a
 * loading screen when the set is missing. postEvent clears showcase-report time settings and posts
 * an FCMShowcaseViewedEvent; loadData must run before both, or they take their empty paths.
 */
package com.evleno.fcm.model;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.evleno.R;
import com.evleno.activities.HomeActivity;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.enums.SPMenuItem;
import com.evleno.showcasereports.activities.LoadingShowcaseDataActivity;
import com.evleno.showcasereports.model.ShowcaseAsset;
import com.evleno.showcasereports.model.ShowcaseReport;
import com.evleno.showcasereports.model.ShowcaseShareReport;

import java.util.ArrayList;

import app.ui.BasePreferences;
import app.ui.CursorUtils;
import app.ui.EventBus;
import app.ui.FcmNotification;
import android.support.v4.app.TaskStackBuilder;
import app.ui.Logger;
import app.ui.ResultListener;
import app.ui.ReportParser;
import app.ui.ReportProvider;
import app.ui.ShowcaseAssetMapper;
import app.ui.SessionManager;
import app.ui.ShowcaseDetailFragment;
import app.ui.ShowcaseReportActivity2;
import app.ui.ShowcaseShareReportActivity;

public final class FCMShowcaseViewed extends FcmNotification {

    /**
     * shareReport, report and assets are either all null or all set together by loadData, so
     * checking shareReport alone covers the other two.
     */
    private ShowcaseShareReport shareReport;
    private ShowcaseReport report;
    private ArrayList<ShowcaseAsset> assets;

    /**
     * Share id from the notification; it drives the first lookup and is passed on in the intents.
     */
    private String shareEvlenoId;

    public FCMShowcaseViewed(String userEvlenoId, String shareEvlenoId) {
        super(5, userEvlenoId);
        this.shareEvlenoId = shareEvlenoId;
    }

    @Override
    public void loadData(Context context) {
        // These locals shadow the fields, so nothing is stored until every lookup has succeeded.
        ShowcaseShareReport shareReport = loadShareReport(context);

        if (shareReport != null) {
            // The share's assetId serves as the report row id for both the report query and the
            // asset query.
            ShowcaseReport report = loadShowcaseReport(context, shareReport.assetId);

            if (report != null) {
                ArrayList<ShowcaseAsset> assets = loadAssets(context, shareReport.assetId);

                // An empty asset list, which is also what loadAssets returns when its query fails,
                // discards the whole set.
                if (!assets.isEmpty()) {
                    this.shareReport = shareReport;
                    this.report = report;
                    this.assets = assets;
                }
            }
        }
    }

    @Override
    public PendingIntent createPendingIntent(Context context) {
        PendingIntent pendingIntent;

        // A null shareReport means loadData kept nothing, so only the share id goes to the loading
        // screen, with the inherited type as request code.
        if (shareReport == null) {
            Intent intent = new Intent(context, LoadingShowcaseDataActivity.class);

            intent.putExtra("showcase_share_evleno_id", shareEvlenoId);
            intent.putExtra("from_fcm_notification", type);

            pendingIntent = PendingIntent.getActivity(context, type, intent, PendingIntent.FLAG_IMMUTABLE);

        } else {
            Intent homeIntent = new Intent(context, HomeActivity.class);

            homeIntent.setData(SPMenuItem.Share.navUri);
            homeIntent.putExtra("from_fcm_notification", type);

            Intent reportIntent = ShowcaseReportActivity2.createIntent(context, report);
            TaskStackBuilder stack = TaskStackBuilder.create(context);

            stack.addNextIntent(homeIntent);

            // On a multipane layout the stack ends at the report screen, which receives the share
            // id as an extra. Otherwise a separate share screen is stacked on top, with the
            // report, the share report and the assets in its extras.
            if (context.getResources().getBoolean(R.bool.si_multipane_layout)) {
                reportIntent.putExtra("share_evleno_id", shareEvlenoId);
                stack.addNextIntent(reportIntent);

            } else {
                stack.addNextIntent(reportIntent);

                Intent shareIntent = new Intent(context, ShowcaseShareReportActivity.class);
                shareIntent.putExtras(ShowcaseDetailFragment.newInstance(report, shareReport, assets));

                stack.addNextIntent(shareIntent);
            }

            // Request code 0 with FLAG_UPDATE_CURRENT lets a newer stack replace the extras of a
            // matching pending one.
            pendingIntent = stack.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        return pendingIntent;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void postEvent(Context context) {
        GetAnnouncementApiCall.SettingsStore store = new GetAnnouncementApiCall.SettingsStore(context, SessionManager.getInstance());
        BasePreferences settings = store.getTimeSettings();

        // The shared report prefix is cleared on every call; the per-report prefix below is
        // cleared only when report was loaded.
        settings.clearPrefix("showcase_report_reports");

        String reportId = null;
        // Stays null unless loadData kept a share report.
        String userName = null;

        if (report != null) {
            settings.clearPrefix(ResultListener.ShowcaseReporter.buildReportName(report.evlenoId, null));
            reportId = report.evlenoId;
        }

        if (shareReport != null) {
            userName = shareReport.recipientEmail;
        }

        // The event fields receive the report evlenoId and the share's evleno id (recipientEmail), in that order.
        EventBus.getDefault().post(new FCMShowcaseViewedEvent(reportId, userName));
    }

    private ShowcaseShareReport loadShareReport(Context context) {
        Cursor cursor = null;
        ShowcaseShareReport result = null;

        try {
            // The share id is built into the URI, so no selection clause is passed; only the first
            // row is read.
            cursor = context.getContentResolver().query(ReportProvider.getShareEvlenoUri(shareEvlenoId), null, null, null, null);

            if (cursor.moveToNext()) {
                result = new ShowcaseShareReport();
                ReportParser.DataRange.readFromCursor(result, cursor);
            }

        } catch (Exception e) {
            Logger.warning("FCMShowcaseViewed", e.getMessage(), e);

        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        return result;
    }

    private static ShowcaseReport loadShowcaseReport(Context context, long reportId) {
        Cursor cursor = null;
        ShowcaseReport result = null;

        try {
            // The numeric id is concatenated into the selection, so no argument binding is used;
            // only the first row is read.
            cursor = context.getContentResolver().query(ReportProvider.getContentUri(), null, "_id=".concat(String.valueOf(reportId)), null, null);

            if (cursor.moveToNext()) {
                result = new ShowcaseReport();
                ReportParser.BigEndianStreamReader.readFromCursor(result, cursor);
            }

        } catch (Exception e) {
            Logger.warning("FCMShowcaseViewed", e.getMessage(), e);

        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        return result;
    }

    private static ArrayList<ShowcaseAsset> loadAssets(Context context, long reportId) {
        ArrayList<ShowcaseAsset> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(ReportProvider.getAssetsUri(reportId), null, null, null, null);

            // Each row becomes one asset, kept in cursor order.
            while (cursor.moveToNext()) {
                ShowcaseAsset asset = new ShowcaseAsset();
                ShowcaseAssetMapper.CursorReader.fillFromCursor(asset, cursor);

                result.add(asset);
            }

        } catch (Exception e) {
            Logger.warning("FCMShowcaseViewed", e.getMessage(), e);

        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        return result;
    }

    /**
     * Payload posted by postEvent; both fields are null when loadData kept nothing.
     */
    public static final class FCMShowcaseViewedEvent {

        public final String showcaseReportEvlenoId;
        public final String showcaseShareEvlenoId;

        public FCMShowcaseViewedEvent(String showcaseReportEvlenoId, String showcaseShareEvlenoId) {
            this.showcaseReportEvlenoId = showcaseReportEvlenoId;
            this.showcaseShareEvlenoId = showcaseShareEvlenoId;
        }
    }
}
