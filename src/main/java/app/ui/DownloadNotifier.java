/*
 * Posts two kinds of Android notifications: one-off messages built from an FcmNotification, and
 * ongoing download-progress notifications with a Stop action. A progress notification's key is the
 * request id when request.status is 1, and the shared tag "normal_notification" otherwise.
 * getOrCreateProgress builds and caches one builder per key. The update, refresh and cancel
 * methods reuse that builder and always post under id 4 with the key as tag. cancelNotification
 * removes both the posted notification and the cached builder, so the next update for that key
 * starts fresh.
 */
package app.ui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.evleno.R;
import com.evleno.sync.download.DownloadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("deprecation")
public final class DownloadNotifier {
    /**
     * Created lazily on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static DownloadNotifier instance = null;
    public final NotificationManager notificationManager;
    public final Context context;
    /**
     * Maps tag to notification id for each message posted by showNotification.
     */
    public Map<String, Integer> notificationIds;
    /**
     * Holds the cached builder and progress state per progress key, so repeated updates change one
     * notification instead of posting new ones.
     */
    private Map<String, NavTarget> progressNotifications;

    private DownloadNotifier(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationIds = new HashMap<>();
        progressNotifications = new HashMap<>();
    }

    public static DownloadNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadNotifier(context);
        }
        return instance;
    }

    /**
     * When isAuto is true, title and text go through LocalizationHelper before display; otherwise
     * they are shown as received.
     */
    public final void showNotification(FcmNotification notification, boolean isAuto) {
        CharSequence title, text;
        // When either field is empty, the app name becomes the title and whichever field is
        // present becomes the text.
        if (TextHelper.isEmpty(notification.title) || TextHelper.isEmpty(notification.body)) {
            title = context.getString(R.string.app_name);
            text = isAuto
                    ? LocalizationHelper.getInstance().localize(TextHelper.isEmpty(notification.title) ? notification.body : notification.title)
                    : (TextHelper.isEmpty(notification.title) ? notification.body : notification.title);
        } else {
            title = isAuto
                    ? LocalizationHelper.getInstance().localize(notification.title)
                    : notification.title;
            text = isAuto
                    ? LocalizationHelper.getInstance().localize(notification.body)
                    : notification.body;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId(notification))
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setColor(ThemeTinter.getCurrentColor())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text).setSummaryText(title))
                .setLights(ThemeTinter.getCurrentColor(), 1000, 1000)
                .setAutoCancel(true)
                .setPriority(3)
                .setContentIntent(notification.createPendingIntent(context))
                .setContentTitle(title)
                .setContentText(text);

        // A tag taken from the current time keeps messages posted in different milliseconds from
        // replacing each other, even when they share the type used as id.
        String tag = String.valueOf(System.currentTimeMillis());
        int id = notification.getType();
        notificationIds.put(tag, id);
        notificationManager.notify(tag, id, builder.build());
    }

    private String getChannelId(FcmNotification notification) {
        // Channels exist only on Android 8.0 (API 26) and later; below that the builder gets a
        // null channel id.
        NotificationChannelHelper helper =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? new NotificationChannelHelper(context, notificationManager)
                        : null;
        return helper != null ? helper.getChannelIdFor(notification) : null;
    }

    /**
     * Mode 1 rewrites the text with the remaining count, requestCount - fileCount. Mode 0 only
     * ever moves the bar forward. Returns progress when the bar was advanced and reposted,
     * otherwise -1. Any other mode only sets alert-once.
     */
    public final int updateProgress(final DownloadRequest request, final int mode, final AtomicInteger requestCount, final AtomicInteger fileCount, final int progress) {
        NavTarget p = getOrCreateProgress(request, requestCount, fileCount);
        // Every update reposts under the same tag and id; alert-once stops each repost from
        // sounding or vibrating again.
        p.target.setOnlyAlertOnce(true);
        if (mode == 1) {
            p.target.setContentText(TextHelper.getPluralString(context, requestCount.intValue() - fileCount.intValue(),
                    R.string.downloading_progress_one, R.string.downloading_progress));
            notificationManager.notify(
                    request.status == 1 ? request.id : "normal_notification"
                    , 4, p.target.build());
        } else if (mode == 0) {
            p.timestamp = progress;
            // Progress never goes backward. With state 40, a progress of 40 or less posts nothing
            // and returns -1, while 55 sets the bar to 55 and returns 55.
            if (p.state < progress) {
                p.state = progress;
                p.target.setProgress(100, p.state, false);
                notificationManager.notify(
                        request.status == 1 ? request.id : "normal_notification"
                        , 4, p.target.build());
                return progress;
            }
        }
        return -1;
    }

    public final void refreshProgress(DownloadRequest request, AtomicInteger allCount, AtomicInteger currentCount) {
        NavTarget p = getOrCreateProgress(request, allCount, currentCount);
        notificationManager.notify(
                request.status == 1 ? request.id : "normal_notification"
                , 4
                , p.target.build());
    }

    public final void cancelProgress(DownloadRequest request, AtomicInteger allCount, AtomicInteger currentCount) {
        NavTarget p = getOrCreateProgress(request, allCount, currentCount);
        // Resetting to -1 means the next mode 0 update with any progress from 0 upward counts as
        // an increase and is posted.
        p.state = -1;
    }

    /**
     * Synchronized so concurrent callers for the same key get one shared builder instead of each
     * creating and caching their own.
     */
    private synchronized NavTarget getOrCreateProgress(final DownloadRequest request, final AtomicInteger allCount, final AtomicInteger currentCount) {
        String requestId = request.status == 1 ? request.id : "normal_notification";
        NavTarget p = progressNotifications.get(requestId);
        if (p == null) {
            Context context = this.context;
            // The Stop action sends the request itself for a per-request notification, or a
            // cancel-all flag for the shared one.
            Intent intent = new Intent(context, DownloadService2.class);
            if (request.status == 1) {
                intent.putExtra("cancel_request", request);
            } else {
                intent.putExtra("cancel_all", true);
            }
            // A time-based request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT
            // does not overwrite the extras of another notification's Stop action; the long is
            // truncated to int.
            PendingIntent pendingIntent =
                    PendingIntent.getService(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    );


            Context context2 = this.context;
            NotificationChannelHelper helper =
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? new NotificationChannelHelper(this.context, this.notificationManager)
                            : null;
            String channelProgressId = null;
            if (helper != null) {
                channelProgressId = helper.progressChannelId;
                if (channelProgressId == null) {
                    Preconditions.checkNotNull("CHANNEL_PROGRESS_ID");
                }
            }

            // Starts as an indeterminate, ongoing bar in the "progress" group until the first mode
            // 0 update sets a value.
            NotificationCompat.Builder notificationBuilbder = new NotificationCompat.Builder(context2, channelProgressId)
                    .setContentTitle(TextHelper.getAppNamedString(R.string.downloading_title))
                    .setSmallIcon(R.drawable.ic_stat_notify)
                    .setColor(ThemeTinter.getCurrentColor())
                    .setGroup("progress")
                    .setNumber(1)
                    .setProgress(100, 0, true)
                    .setOngoing(true)
                    .addAction(R.drawable.ic_clear_white_24dp, context.getString(R.string.stop), pendingIntent);
            // A single request shows its label, or its id when the label is empty; the shared
            // notification shows how many items remain.
            if (request.status == 1) {
                notificationBuilbder.setContentText(TextUtils.isEmpty(request.label) ? request.id : request.label);
            } else {
                notificationBuilbder.setContentText(TextHelper.getPluralString(context, allCount.intValue() - currentCount.intValue(),
                        R.string.downloading_progress_one, R.string.downloading_progress));
            }
            p = new NavTarget(notificationBuilbder);
            progressNotifications.put(requestId, p);
        }
        return p;
    }


    /**
     * The key is the tag used when posting, i.e. a request id or "normal_notification".
     */
    public final synchronized void cancelNotification(String key) {
        notificationManager.cancel(key, /* notification id -> progress */ 4);
        // Dropping the cached builder makes the next update for this key build a new notification
        // with fresh progress state.
        if (progressNotifications != null) progressNotifications.remove(key);

    }

    public final synchronized void cancelAllNotifications() {
        // iterate over a copy, cancelNotification removes entries from the map
        for (String key : new ArrayList<>(progressNotifications.keySet())) {
            cancelNotification(key);
        }
    }


}
