package app.ui;

import org.json.JSONObject;

/** Keeps the crash reporter's settings between runs: read back on start, written after a fetch. */
public interface SettingsCache {
    JSONObject loadCachedSettings();

    void cacheSettings(long expiresAt, JSONObject settings);
}
