package app.ui;

import android.content.SharedPreferences;

/**
 * Responsible for storing individual sync timestamps
 */
public final class SyncTimestamps extends BasePreferences<SyncTimestamps> {
    /**
     * Every getter here falls back to 0, so 0 stands for a timestamp that was never recorded.
     */
    public SyncTimestamps(SharedPreferences preferences) {
        super(preferences);
    }

    /**
     * The last known date and time of the server
     */
    public long getLastKnownServerDate() {
        return getLong("lastKnownServerDate", 0L);
    }

    public void setLastKnownServerDate(long lastKnownServerDate) {
        putLong2("lastKnownServerDate", lastKnownServerDate);
    }

    /**
     * The date and time since which an upload is needed.
     * Returns 0 if there are no pending uploads.
     */
    public long getUploadNeededSince() {
        return getLong("uploadNeededSince", 0L);
    }

    public void setUploadNeededSince(long uploadNeededSince) {
        putLong2("uploadNeededSince", uploadNeededSince);
    }

    public void clearUploadNeededSince() {
        // This removes the key instead of writing 0, so the getter returns its 0 default again,
        // which means no pending upload.
        removeKey("uploadNeededSince");
    }

    /**
     * The date and time until which any conflicts will be ignored.
     */
    public long getIgnoreConflictsUntil() {
        return getLong("ignoreConflictsUntil", 0L);
    }

    public void setIgnoreConflictsUntil(long ignoreConflictsUntil) {
        putLong2("ignoreConflictsUntil", ignoreConflictsUntil);
    }

    public void clearIgnoreConflictsUntil() {
        // After removal the getter returns its 0 default.
        removeKey("ignoreConflictsUntil");
    }
}
