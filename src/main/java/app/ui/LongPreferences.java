package app.ui;

import android.content.SharedPreferences;

/**
 * A file of long values under free keys.
 */
public final class LongPreferences extends BasePreferences<LongPreferences> {
    public LongPreferences(SharedPreferences preferences) {
        super(preferences);
    }

    /**
     * -1 when the key is not stored.
     */
    public long getLongValue(String key) {
        return getLong(key, -1L);
    }

    public void setLongValue(String key, long value) {
        putLong2(key, value);
    }
}
