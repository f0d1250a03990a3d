/*
 * Stores one device event for a user as a background job, and can chain a job that syncs the
 * stored events. The event and the user data arrive as parcelables in the job's transient extras,
 * under the keys held here. onRunJob inserts the event through DeviceEventSync's repository. Then,
 * unless the job was cancelled, it can schedule a UserDataSyncJob that carries the user data as
 * JSON. The static block takes the tag from AppJobCreator.
 */
package app.ui;

import android.content.Context;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.google.gson.Gson;
import com.evleno.session.BasicUserData;
import com.evleno.tracker.deviceevents.DeviceEvent;

import java.util.concurrent.TimeUnit;

public final class DeviceEventJob extends AbstractJob {
    private static String jobTag = "insertDeviceEventJob";

    private static String userDataKey = "user_data";

    private static String deviceEventKey = "device_event";

    private static String syncAfterwardsKey = "sync_afterwards";

    public static final Companion companion = new Companion((byte) 0);

    public static final String getJobTag() {
        return jobTag;
    }

    /**
     * startNow asks the job library to run the request right away instead of within an execution
     * window.
     */
    public static final JobRequest.Builder createRequest(String tag) {
        JobRequest.Builder builder = new JobRequest.Builder(tag);
        return builder.startNow();
    }

    public static final String getUserDataKey() {
        return userDataKey;
    }

    public static final String getSyncAfterwardsKey() {
        return syncAfterwardsKey;
    }

    public static final String getDeviceEventKey() {
        return deviceEventKey;
    }

    static {
        AppJobCreator.ConstructorToken constructorToken = AppJobCreator.COMPANION;
        jobTag = AppJobCreator.getInsertDeviceEventTag();
        userDataKey = "user_data";
        deviceEventKey = "device_event";
        syncAfterwardsKey = "sync_afterwards";
    }

    @Override
    public final Job.Result onRunJob(Job.Params params) {
        // Both the event key and the user data key must be present; otherwise the job returns
        // FAILURE.
        if (params != null && params.getTransientExtras().containsKey(deviceEventKey) && params.getTransientExtras().containsKey(userDataKey)) {
            BasicUserData basicUserData = (BasicUserData) params.getTransientExtras().getParcelable(userDataKey);
            DeviceEvent deviceEvent = (DeviceEvent) params.getTransientExtras().getParcelable(deviceEventKey);
            boolean syncAfterwards = params.getTransientExtras().getBoolean(syncAfterwardsKey, false);
            DeviceEventSync deviceEventSync = new DeviceEventSync(new DeviceEventSqliteRepo(), new UserDataStore());
            Context context = getContext();
            if (context == null) {
                context = getContext();
            }
            Preconditions.checkNotNull(context, "context");
            Context applicationContext = context.getApplicationContext();
            Preconditions.checkNotNull(applicationContext, "context.applicationContext");
            Preconditions.checkParameterIsNotNull(applicationContext, "context");
            // An IllegalStateException from the insert is only logged, so the job carries on and
            // can still return SUCCESS.
            if (deviceEvent != null && basicUserData != null) {
                try {
                    deviceEventSync.repository.insertEvent(applicationContext, deviceEvent, basicUserData);
                } catch (IllegalStateException e) {
                    Logger.error(DeviceEventSync.TAG, e.getMessage(), e);
                }
            }
            // A cancelled job asks to be rescheduled and skips scheduling the sync.
            if (isCanceled()) {
                return Job.Result.RESCHEDULE;
            }
            if (syncAfterwards) {
                // Schedule a follow-up job that syncs the stored events for this user.
                UserDataSyncJob.Companion userDataSyncCompanion = UserDataSyncJob.companion;
                // The user data travels as a JSON string because persistable extras hold only
                // simple values; UserDataSyncJob parses it back with Gson.
                String json = new Gson().toJson(basicUserData);
                PersistableBundleCompat extras = new PersistableBundleCompat();
                String key = UserDataSyncJob.getUserDataKey();
                extras.putString(key, json);
                AppJobCreator.ConstructorToken creatorToken = AppJobCreator.COMPANION;
                // The sync may run any time from 500 ms to 7 days later, and the request built by
                // UserDataSyncJob.createRequest also needs a network connection.
                JobRequest.Builder builder = UserDataSyncJob.createRequest(AppJobCreator.getSyncDeviceEventsTag()).setExecutionWindow(500L, TimeUnit.DAYS.toMillis(7L));
                builder.setExtras(extras);
                // setUpdateCurrent replaces a request already scheduled under the same tag, so
                // repeated events leave only one pending sync.
                builder.setUpdateCurrent(true);
                JobRequest request = builder.build();
                AnalyticsHub.getInstance().schedule(request);
            }
            return Job.Result.SUCCESS;
        }
        return Job.Result.FAILURE;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte b) {
            this();
        }
    }
}
