package app.ui;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementations turn one settings JSON object into ViewUtils; JSON errors propagate as
 * JSONException.
 */
public interface SettingsJsonParser {
    ViewUtils parseSettings(SettingsContext settingsCacheBehavior, JSONObject jsonObject) throws JSONException;
}
