package app.ui;

import com.evernote.android.job.JobConfig;
import com.evernote.android.job.util.JobLogger;

/**
 * Routes the job library's log lines to the app's logger instead of logcat.
 */
public final class Telemetry {

    public static void init() {
        JobConfig.setLogcatEnabled(false);
    }

    public static void setLogger(final LogWriter logger) {
        JobConfig.addLogger(new JobLogger() {
            @Override
            public void log(int priority, String tag, String message, Throwable t) {
                logger.log(priority, tag, message, t);
            }
        });
    }
}
