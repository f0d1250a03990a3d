/*
 * Contract for turning settings JSON plus a cache behavior into a ViewUtils result.
 */
package app.ui;

import io.fabric.sdk.android.services.settings.SettingsCacheBehavior;

import org.json.JSONException;
import org.json.JSONObject;

public interface SettingsJsonParser {
    ViewUtils parseSettings(SettingsCacheBehavior settingsCacheBehavior, JSONObject jsonObject) throws JSONException;
}
