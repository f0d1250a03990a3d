/*
 * Supplies settings, either defaults or according to a cache behavior.
 */
package app.ui;

import io.fabric.sdk.android.services.settings.SettingsCacheBehavior;

public interface SettingsSource {
    ViewUtils fetchDefaultSettings();

    ViewUtils fetchSettings(SettingsCacheBehavior settingsCacheBehavior);
}
