/*
 * Debounces a flush of device event analytics. Each schedule call cancels any pending timer and
 * starts a daemon Timer whose task, after DELAY_MILLIS, flushes the tracker when a user is logged
 * in. syncScheduled marks a pending run, and skipNext lets one run be dropped.
 */
package app.ui;

import java.util.Timer;
import java.util.TimerTask;

public final class IdleTimer {
    /** How long the app's screens stay in the background before the analytics are flushed. */
    static final long DELAY_MILLIS = 2000;

    public static IdleTimer instance;

    public Timer timer;
    public int retryCount = 0;
    public int attemptCount = 0;
    public boolean syncScheduled = false;
    public boolean skipNext = false;

    /** Runs a flushing task once the delay has passed, unless cancelTimer comes first. */
    public final synchronized void schedule() {
        cancelTimer();
        syncScheduled = true;
        timer = new Timer(true);
        timer.schedule(new IdleTimerTask(true), DELAY_MILLIS);
    }

    public final synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public final class IdleTimerTask extends TimerTask {
        private IdleTimer owner;
        private boolean notifyOnExpire;
        private final Timer scheduledOn;

        public IdleTimerTask(boolean notifyOnExpire, byte marker) {
            this(notifyOnExpire);
        }

        private IdleTimerTask(boolean notifyOnExpire) {
            owner = IdleTimer.this;
            // Captures the timer that schedule creates just before this task, so run can tell
            // whether it belongs to the current timer.
            scheduledOn = owner.timer;
            this.notifyOnExpire = notifyOnExpire;
        }

        @Override
        public final void run() {
            boolean shouldNotify = this.notifyOnExpire;
            synchronized (owner) {
                if (owner.skipNext) {
                    owner.skipNext = false;
                    return;
                }
                // Only the task of the current timer clears syncScheduled; after cancelTimer or a
                // newer schedule the flag is left as it is.
                if (owner.timer == scheduledOn) {
                    owner.syncScheduled = false;
                }
            }
            if (shouldNotify && SessionManager.getInstance().isLoggedIn()) {
                DeviceEventTracker analytics = DeviceEventTracker.getInstance();
                analytics.flush();
            }
        }
    }
}
