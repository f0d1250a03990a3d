package app.ui;

import android.content.Context;
import android.provider.Settings;

/**
 * Opens the encrypted preference files that outlive a session: ˊ the user's account settings, ˋ
 * the login screens' memory and ˏ the navigation, kiosk and passcode state. The app reaches it
 * through ReflectiveLoader.resolve(11, …), so these method names are looked up by reflection.
 */
public final class PreferenceStores {
    private final Context appContext;
    private final String password;

    public PreferenceStores(Context context) {
        this.appContext = context.getApplicationContext();
        // The values are bound to this device and app: the key comes from the device id and the
        // package name.
        this.password = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID)
                + appContext.getPackageName();
    }

    public UserSettingsPrefs ˊ() {
        return new UserSettingsPrefs(appContext.getSharedPreferences("user_settings_secure", Context.MODE_PRIVATE), password);
    }

    public LoginPreferences ˋ() {
        return new LoginPreferences(appContext.getSharedPreferences("login_settings_secure", Context.MODE_PRIVATE), password);
    }

    public NavigationPrefs ˏ() {
        return new NavigationPrefs(appContext.getSharedPreferences("navigation_settings_secure", Context.MODE_PRIVATE), password);
    }
}
