/*
 * Runs one-time upgrade tasks on a background thread, at most one run at a time.
 * startUpgradeIfNeeded checks, on the calling thread, whether any task is eligible and starts the
 * thread only then. run() executes the eligible tasks in list order and marks each finished task
 * in an "Upgrades" preferences file keyed by task name. It then pads the run to about two seconds,
 * refreshes the session if anything ran or failed, and posts UpgradeFinishedEvent. The static flag
 * shared by both threads is set before the thread starts and cleared when it ends.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.upgrade.UpgradeFinishedEvent;

import java.util.ArrayList;

/**
 * Runs the pending upgrade tasks on a background thread.
 */
public final class UpgradeRunner extends Thread implements ChannelResultCallback {

    /**
     * Volatile because it is set under the class lock by the caller and cleared by the worker
     * thread at the end of run().
     */
    private static volatile boolean upgradeRunning = false;

    private final Context appContext;
    private final SessionSource session;
    private final SharedPreferences upgradePrefs;
    private final ArrayList<UpgradeOperation> upgradeTasks;

    private UpgradeRunner(final Context app, final SessionSource session) {
        // Only the application context is kept, so the thread holds no Activity.
        this.appContext = app.getApplicationContext();
        this.session = session;
        // A true value under a task's name marks that task as done, and done tasks are skipped.
        upgradePrefs = this.session.getPreferences(this.appContext, "Upgrades");

        upgradeTasks = new ArrayList<>();
        // Tasks run in this list order.
        upgradeTasks.add(new FeatureFlagMigrationTask(this.appContext, session));
        upgradeTasks.add(new SwapUpgradeTask(this.appContext, session, true, null));
    }

    public static final synchronized boolean startUpgradeIfNeeded(Context app) {
        SessionSource session = SessionManager.getSession();

        GetAnnouncementApiCall.SettingsStore announcementCall = new GetAnnouncementApiCall.SettingsStore(app, session);

        // No run starts if one is already running, the session is not anonymous, a sync update
        // should start or is running, or SyncRunningFlag is set.
        boolean okToCheck = upgradeRunning || !session.isAnonymous() || announcementCall.getSyncStrategySettings().isUpdateShouldStart() || announcementCall.getSyncStrategySettings().isUpdateRunning() || SyncRunningFlag.enabled;
        if (okToCheck) {
            return false;
        }

        upgradeRunning = true;
        UpgradeRunner runner = new UpgradeRunner(app, SessionManager.getSession());
        Thread thread = runner;
        Logger.info("Upgrader", "Checking if an upgrade needs to run");

        // Check for any migration needs
        boolean anyRun = false;
        // Stops at the first eligible task, a task without a name or not yet marked done whose
        // shouldRun agrees.
        for (UpgradeOperation task : runner.upgradeTasks) {
            boolean runMe = task.getName() == null || !runner.upgradePrefs.getBoolean(task.getName(), false);
            if (runMe && task.shouldRun(runner)) {
                anyRun = true;
                break;
            }
        }

        if (anyRun) {
            // Do migration on non-UI thread
            thread.start();
            return true;
        }

        // Cleared again when nothing is eligible so a later call can check once more.
        upgradeRunning = false;
        return false;
    }

    @Override
    public final void run() {
        Logger.info("Upgrader", "Starting upgrade");

        boolean anyRunOrFailed = false;
        long startTime = System.currentTimeMillis();

        for (UpgradeOperation task : upgradeTasks) {
            String taskName = task.getClass().getSimpleName();
            Logger.info("Upgrader", "Checking if " + taskName + " needs to run");
            // Eligibility is checked again on the worker thread with the same test.
            boolean runMe = task.getName() == null || !upgradePrefs.getBoolean(task.getName(), false);
            if (runMe && task.shouldRun(this)) {
                try {
                    Logger.info("Upgrader", "Starting task " + taskName);
                    task.run();
                    // Also set when run() throws. A task that throws is not marked and
                    // stays eligible next time.
                    anyRunOrFailed = true;

                    // Mark task as complete
                    upgradePrefs.edit().putBoolean(task.getName(), true).apply();
                } catch (Exception e) {
                    anyRunOrFailed = true;
                    Logger.warning("Upgrader", "Task " + taskName + " FAILED");
                    Logger.error("Upgrader", e.getMessage(), e);
                }
            } else {
                Logger.info("Upgrader", "Task " + taskName + " doesn't need to run");
            }
        }

        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed < 1500) {
            // Sleep until we make up the full 2 seconds delay since the start
            // But make sure we sleep at LEAST 500 ms
            try {
                // For example, a 300ms run sleeps 1700ms for 2000ms in all, while a run of 1500ms
                // or more does not sleep.
                sleep(1500 - elapsed + 500);
            } catch (InterruptedException e) {
                //No big deal
            }
        }

        // Refresh the session if we ran any upgrades
        if (anyRunOrFailed) {
            SessionManager.update();
        }

        // The flag is cleared before the event is posted, so a listener can start a new check.
        upgradeRunning = false;
        EventBus.getDefault().post(new UpgradeFinishedEvent());
    }

    @Override
    public final void onResult(UpgradeOperation task) {
        // Marks the given task done in the same preferences that run() and startUpgradeIfNeeded
        // read.
        upgradePrefs.edit().putBoolean(task.getName(), true).apply();
    }
}
