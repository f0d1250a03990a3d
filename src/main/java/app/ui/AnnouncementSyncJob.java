/*
 * Runs a background job that, when a network is connected or connecting, builds a collection sync
 * controller and syncs it, asking for a full reload when the stored app-state preferences say one
 * is required. The nested Scheduler queues this job under the sync-collections tag with an
 * execution window of half a second to seven days. Static helpers give a fixed 15-second timeout,
 * a 500 ms retry delay, and a retry limit kept in one static field that every caller shares.
 */
package app.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evleno.announcements.api.GetAnnouncementApiCall;

import java.util.concurrent.TimeUnit;

public final class AnnouncementSyncJob extends AbstractJob {

    public static final Scheduler SCHEDULER = new Scheduler((byte) 0);
    /**
     * Holds -1 until setRetryLimit stores another value; there is one value for the whole process.
     */
    private static int retryLimit = -1;

    public static final long getTimeoutMillis() {
        return 15000;
    }

    public static final long getRetryDelayMillis() {
        return 500;
    }

    public static final void setRetryLimit(final int retryLimit) {
        AnnouncementSyncJob.retryLimit = retryLimit;
    }

    /**
     * The request needs a connected network, and because requirements are enforced the job library
     * will not start it without one; callers still set the timing and call build.
     */
    public static final JobRequest.Builder buildNetworkJobRequest(final String tag) {
        final JobRequest.Builder builder = new JobRequest.Builder(tag);
        builder.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED);
        builder.setRequirementsEnforced(true);
        return builder;
    }

    public static final int getRetryLimit() {
        return AnnouncementSyncJob.retryLimit;
    }

    @Override
    public final Job.Result onRunJob(final Job.Params params) {
        final Context context = getContext();
        ConnectivityManager cm = (ConnectivityManager) (context == null ? getContext() : context).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        // With no active network, or one that is neither connected nor connecting, RESCHEDULE asks
        // the job library to run the job again later rather than failing it.
        if (!isConnected) {
            return Job.Result.RESCHEDULE;
        }

        Context ctx = getContext();
        if (ctx == null) {
            ctx = getContext();
        }
        final CollectionSyncController controller = new CollectionSyncController(ctx, SessionManager.getInstance(), V3ApiClient.getInstance());

        Context ctx3 = getContext();
        if (ctx3 == null) {
            ctx3 = getContext();
        }
        final AppStatePreferences appPrefs = new GetAnnouncementApiCall.SettingsStore(ctx3, SessionManager.getInstance()).getLonelySettings();
        // The sync's boolean result maps directly to SUCCESS or FAILURE, so a failed sync is not
        // rescheduled from here.
        final boolean success = controller.sync(appPrefs.isCollectionChangesetFullReloadRequired());
        if (success) {
            return Job.Result.SUCCESS;
        }
        return Job.Result.FAILURE;
    }

    public static final class Scheduler {
        private Scheduler() {}

        public Scheduler(byte b) {
            this();
        }

        public static void scheduleWeeklySync() {

            AppJobCreator.ConstructorToken appJobCreator = AppJobCreator.COMPANION;
            final String tag = AppJobCreator.getSyncCollectionsTag();

            final JobRequest.Builder builder = new JobRequest.Builder(tag);

            boolean notSyncing = !CollectionSyncController.isSyncing();
            // Update-current is on only while no sync is running, so an existing request with this
            // tag is replaced then; during a sync the new request is added beside it.
            builder.setUpdateCurrent(notSyncing);

            // The window runs from 500 ms to 604,800,000 ms (seven days), so the job may start
            // almost at once or at any point within a week.
            final JobRequest.Builder retrySettings = builder.setExecutionWindow(getRetryDelayMillis(), TimeUnit.DAYS.toMillis(7));

            final JobRequest request = retrySettings.build();
            AnalyticsHub.getInstance().schedule(request);
        }

    }
}
