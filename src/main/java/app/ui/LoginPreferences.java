/*
 * Typed accessors for the login screens over the encrypted preference store. Each getter and
 * setter pair reads and writes one fixed key. Defaults when nothing is stored are 0 for the
 * settings version, false for the flags, an empty string for texts and -1 for the last
 * organisation and user ids. Login option values are kept as raw strings, and parsing them is left
 * to the caller.
 */
package app.ui;

import android.content.SharedPreferences;

/**
 * What the login screens remember across accounts: the last environment, organisation, user and
 * login options, and the version of the stored app settings.
 */
public final class LoginPreferences extends EncryptedPreferences<LoginPreferences> {
    public LoginPreferences(SharedPreferences settings, String password) {
        super(settings, password);
    }

    public int getAppSettingsVersion() {
        return getInt("app_settings_version", 0);
    }

    public void setAppSettingsVersion(int version) {
        putInt2("app_settings_version", version);
    }

    public boolean isDemo() {
        return getBoolean("demo", false);
    }

    public void setDemo(boolean demo) {
        putBoolean2("demo", demo);
    }

    public String getEnvironmentName() {
        return getString("env", "");
    }

    public void setEnvironmentName(String env) {
        putString2("env", env);
    }

    public boolean hasLoggedInRealAccount() {
        return getBoolean("has_logged_in_into_real_account", false);
    }

    public void setHasLoggedInRealAccount(boolean loggedIn) {
        putBoolean2("has_logged_in_into_real_account", loggedIn);
    }

    public String getLastLoginOptionRaw() {
        // The last option is kept as raw text; an empty string means none was stored.
        return getString("last_login_option", "");
    }

    public void setLastLoginOptionRaw(String option) {
        putString2("last_login_option", option);
    }

    public int getLastOrganisationId() {
        // -1 is returned until an organisation id has been saved, so it means no previous login.
        return getInt("last_organisation_id", -1);
    }

    public void setLastOrganisationId(int organisationId) {
        putInt2("last_organisation_id", organisationId);
    }

    public int getLastUserId() {
        // Like the organisation id, -1 means no user has been stored.
        return getInt("last_user_id", -1);
    }

    public void setLastUserId(int userId) {
        putInt2("last_user_id", userId);
    }

    public String getOrganisation() {
        return getString("org", "");
    }

    public void setOrganisation(String organisation) {
        putString2("org", organisation);
    }

    public String getLoginOptionsRaw() {
        // The whole options list is one raw string; empty means no options were saved.
        return getString("login_options", "");
    }

    public void setLoginOptionsRaw(String options) {
        putString2("login_options", options);
    }
}
