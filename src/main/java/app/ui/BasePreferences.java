package app.ui;

import android.content.SharedPreferences;

/**
 * One SharedPreferences file with typed getters and setters. A setter writes through the pending
 * editor when a batch has set one, else through a new one, and applies either way.
 */
public class BasePreferences<T extends BasePreferences<T>> {
    public final SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public BasePreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Resets the values that start over after a content update; subclasses override it.
     */
    public void initDefaults() {
    }

    protected final SharedPreferences.Editor edit() {
        return editor != null ? editor : preferences.edit();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putString2(String key, String value) {
        edit().putString(key, value).apply();
    }

    public void putInt2(String key, int value) {
        edit().putInt(key, value).apply();
    }

    public void putLong2(String key, long value) {
        edit().putLong(key, value).apply();
    }

    public void putBoolean2(String key, boolean value) {
        edit().putBoolean(key, value).apply();
    }

    public void removeKey(String key) {
        edit().remove(key).apply();
    }

    /**
     * Removes every key that starts with the prefix.
     */
    public void clearPrefix(String prefix) {
        SharedPreferences.Editor e = edit();
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(prefix)) {
                e.remove(key);
            }
        }
        e.apply();
    }

    public void clearAll() {
        edit().clear().apply();
    }
}
