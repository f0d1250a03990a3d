/*
 * Keeps updater state in BasePreferences: the chosen sync strategy by id, plus flags for a
 * requested post-update, a running update and an update due at app start. A stored strategy id
 * wins over the managed one from RestrictionsProvider, which only supplies the default.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.evleno.sync.updater.SyncStrategy;

public final class SyncPrefs extends BasePreferences<SyncPrefs> {
    /**
     * Application context, so asking RestrictionsProvider for the default keeps no Activity alive.
     */
    private Context appContext;

    public SyncPrefs(Context context, SharedPreferences preferences) {
        super(preferences);
        appContext = context.getApplicationContext();
    }

    public void setSyncStrategy(SyncStrategy syncStrategy) {
        // Null removes the key, so getSyncStrategy falls back to the managed default.
        if (syncStrategy != null) {
            putInt2("sync_strategy", syncStrategy.id);
        } else {
            removeKey("sync_strategy");
        }
    }

    public SyncStrategy getSyncStrategy() {
        final SyncStrategy syncStrategy = RestrictionsProvider.getInstance(appContext).getSyncStrategy();
        // Example: nothing stored and a managed strategy with id 2 gives create(2); nothing stored
        // and no managed strategy gives create(-1); a stored 1 gives create(1) whatever is
        // managed.
        int defaultValue = syncStrategy != null ? syncStrategy.id : -1;
        return SyncStrategy.create(getInt("sync_strategy", defaultValue));
    }

    /**
     * Marks that an update should be posted.
     */
    public void requestPostUpdate() {
        // Only sets the flag; no method here clears it.
        putBoolean2("sync_should_post_update", true);
    }

    /**
     * Checks if the updater is currently running.
     */
    public boolean isUpdateRunning() {
        return getBoolean("update_running", false);
    }

    public void setUpdateRunning(boolean running) {
        putBoolean2("update_running", running);
    }

    /**
     * Indicates whether the update should be started on the app start.
     */
    public boolean isUpdateShouldStart() {
        return getBoolean("update_should_start", false);
    }

    public void setUpdateShouldStart(boolean should_start) {
        putBoolean2("update_should_start", should_start);
    }
}
