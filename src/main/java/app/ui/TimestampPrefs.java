/*
 * Keeps millisecond timestamps from System.currentTimeMillis and time-spent data under fixed keys
 * in BasePreferences, with a generic getter and setter for any other key. Getters return 0 for an
 * absent key. Mark methods store the current time, and clear methods store 0, which reads the same
 * as absent.
 */
package app.ui;

import android.content.SharedPreferences;

/**
 * Stores and retrieves individual timestamps
 *
 */
public final class TimestampPrefs extends BasePreferences<TimestampPrefs> {
    public TimestampPrefs(SharedPreferences preferences) {
        super(preferences);
    }

    @Override
    public void initDefaults() {
        // Removing the theme API call time makes its getter return 0 again, while the content is
        // stamped as updated now.
        removeKey("last_showcase_theme_api_call");
        putLong2("last_content_update", System.currentTimeMillis());
    }

    /**
     * The last time that the content was updated
     */
    public long getLastContentUpdate() {
        // A 0 result means no update is recorded or it was cleared.
        return getLong("last_content_update", 0L);
    }

    public void clearLastContentUpdate() {
        putLong2("last_content_update", 0L);
    }
    public long getLastForcedContentUpdate() {
        // Written only by markForcedContentUpdate, separately from last_content_update.
        return getLong("last_forced_content_update", 0);
    }

    public void markForcedContentUpdate() {
        putLong2("last_forced_content_update", System.currentTimeMillis());
    }

    public long getLastShowcaseThemeApiCall() {
        return getLong("last_showcase_theme_api_call", 0);
    }

    public void markShowcaseThemeApiCall() {
        putLong2("last_showcase_theme_api_call", System.currentTimeMillis());
    }

    public long getLastSalesforceContactsRefresh() {
        return getLong("last_salesforce_contacts_refresh", 0);
    }

    public void markSalesforceContactsRefresh() {
        putLong2("last_salesforce_contacts_refresh", System.currentTimeMillis());
    }

    public void clearSalesforceContactsRefresh() {
        putLong2("last_salesforce_contacts_refresh", 0);
    }

    /**
     * Generic access
     */
    public long getTimestamp(String key) {
        // Works for any key, including the fixed ones above; an absent key gives 0.
        return getLong(key, 0);
    }

    public void setTimestampNow(String key) {
        // Lets callers keep their own timestamps under keys they choose, read back through
        // getTimestamp.
        putLong2(key, System.currentTimeMillis());
    }

    public long getTimespentPausedAt() {
        return getLong("timespent_paused_at", 0);
    }
    /**
     * Unlike the mark methods, the pause time comes from the caller.
     */
    public void setTimespentPausedAt(long timestamp) { putLong2("timespent_paused_at", timestamp); }

    public String getTimespentData() {
        // Defaults to the text {} when nothing is stored.
        return getString("timespent_data", "{}");
    }
    public void setTimespentData(String data) {
        putString2("timespent_data", data);
    }

    public void setLastUserCheckerCall(long when) {
        // The call time comes from the caller rather than the clock.
        putLong2("last_userchecker_call", when);
    }
    public long getLastUserCheckerCall() {
        return getLong("last_userchecker_call", 0);
    }
}
