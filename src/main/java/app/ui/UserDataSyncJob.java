/*
 * Syncs a user's stored device events as a background job scheduled by DeviceEventJob. The user
 * data arrives as a JSON string in the persisted extras. onRunJob parses it, builds a
 * DeviceEventSync over a SQLite repository and a user data store, and maps the sync result to the
 * job result.
 */
package app.ui;

import android.content.Context;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.google.gson.Gson;
import com.evleno.session.BasicUserData;

public final class UserDataSyncJob extends AbstractJob {
    private static String userDataKey = "user_data";

    public static final Companion companion = new Companion((byte) 0);

    static {
        userDataKey = "user_data";
    }

    public static final String getUserDataKey() {
        return userDataKey;
    }

    /**
     * The job runs only with a connected network, and enforcing the requirements keeps it from
     * running when they aren't met.
     */
    public static final JobRequest.Builder createRequest(String tag) {
        JobRequest.Builder builder = new JobRequest.Builder(tag);
        builder.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED);
        builder.setRequirementsEnforced(true);
        return builder;
    }

    @Override
    public final Job.Result onRunJob(Job.Params params) {
        if (params == null) {
            return Job.Result.FAILURE;
        }
        PersistableBundleCompat extras = params.getExtras();
        String key = userDataKey;
        Object value = extras.get(key);
        String string;
        // A missing key or a value that isn't a string becomes the empty string, which fails the
        // job.
        if (value instanceof String) {
            string = (String) value;
        } else {
            string = "";
        }
        if (Preconditions.areEqual((Object) string, (Object) "")) {
            return Job.Result.FAILURE;
        }
        // Gson returns null for input such as the JSON text null, which also fails the job.
        BasicUserData basicUserData = new Gson().fromJson(string, BasicUserData.class);
        if (basicUserData == null) {
            return Job.Result.FAILURE;
        }
        UserDataStore userDataStore = new UserDataStore();
        DeviceEventSqliteRepo deviceEventSqliteRepo = new DeviceEventSqliteRepo();
        DeviceEventSync deviceEventSync = new DeviceEventSync(deviceEventSqliteRepo, userDataStore);
        Context context = getContext();
        if (context == null) {
            context = getContext();
        }
        Preconditions.checkNotNull(context, "context");
        Context applicationContext = context.getApplicationContext();
        Preconditions.checkNotNull(applicationContext, "context.applicationContext");
        Preconditions.checkParameterIsNotNull(applicationContext, "context");
        boolean sync = basicUserData != null ? deviceEventSync.sync(applicationContext, basicUserData) : false;
        // Cancellation comes before the sync result: a cancelled job is rescheduled even when sync
        // returned true.
        return isCanceled() ? Job.Result.RESCHEDULE : sync ? Job.Result.SUCCESS : Job.Result.FAILURE;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte b) {
            this();
        }
    }
}
