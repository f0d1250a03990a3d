package app.ui;

import com.evernote.android.job.Job;

/**
 * Base of the app's background jobs: a cancel sets cancelled, which the running job checks to
 * stop early, and reaches onCancel(int) with the job's id.
 */
public abstract class AbstractJob extends Job {
    protected volatile boolean cancelled;

    @Override
    protected final void onCancel() {
        cancelled = true;
        onCancel(getParams().getId());
    }

    protected void onCancel(int id) {
        Logger.info(getClass().getSimpleName(), "Job " + id + " cancelled");
    }
}
