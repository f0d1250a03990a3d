/*
 * Holds one process-wide JobManager, created by the first init call, and passes schedule and
 * cancel requests straight to it. Until init has run, getInstance returns null.
 */
package app.ui;

import android.content.Context;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

/**
 * The app's access to the job library's JobManager: created at start, then used to schedule and
 * cancel the background jobs.
 */
public final class AnalyticsHub {
    private static AnalyticsHub instance;
    public final JobManager jobManager;

    private AnalyticsHub(JobManager jobManager) {
        this.jobManager = jobManager;
    }

    /**
     * Synchronized so two early callers cannot both create a JobManager; later calls ignore their
     * context and return the first instance.
     */
    public static synchronized AnalyticsHub init(Context context) {
        if (instance == null) {
            instance = new AnalyticsHub(JobManager.create(context));
        }
        return instance;
    }

    public static AnalyticsHub getInstance() {
        return instance;
    }

    public void schedule(JobRequest request) {
        jobManager.schedule(request);
    }

    public boolean cancel(int jobId) {
        return jobManager.cancel(jobId);
    }

    public int cancelByTag(String tag) {
        return jobManager.cancelAllForTag(tag);
    }

    public int cancelAllByTag(String tag) {
        return jobManager.cancelAllForTag(tag);
    }
}
