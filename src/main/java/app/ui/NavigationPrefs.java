/*
 * Writes navigation and kiosk state into EncryptedPreferences under fixed keys. These cover the
 * current navigation URI, the view type and the view type before kiosk mode, the kiosk channel,
 * the passcode and whether it applies only to kiosk mode, the last expire-date check time and
 * consent. Every setter returns this so calls can be chained; nothing here reads values back.
 */
package app.ui;

import android.content.SharedPreferences;

public final class NavigationPrefs extends EncryptedPreferences<NavigationPrefs> {
    public NavigationPrefs(SharedPreferences settings, String password) {
        super(settings, password);
    }

    public NavigationPrefs setCurrentNavUri(String previousuri) {
        super.putString2("current_nav_uri", previousuri);

        return this;
    }

    public NavigationPrefs setViewType(int viewType) {
        super.putInt2("viewType", viewType);

        return this;
    }

    public NavigationPrefs setViewTypeBeforeKioskMode(int viewType) {
        // Kept under its own key, so changing viewType leaves this saved value alone.
        super.putInt2("viewTypeBeforeKioskMode", viewType);

        return this;
    }

    public NavigationPrefs setKioskChannelId(String channelId) {
        super.putString2("kioskChannelId", channelId);

        return this;
    }

    public NavigationPrefs setPasscode(String passCode) {
        super.putString2("passcode", passCode);

        return this;
    }

    public NavigationPrefs setPasscodeOnlyKiosk(boolean passCodeOnlyKiosk) {
        super.putBoolean2("passcode_only_kiosk", passCodeOnlyKiosk);

        return this;
    }
    
    public NavigationPrefs setLastExpireDateCheck(long lastExpireDateCheck) {
        // Takes the check time from the caller; nothing here stamps it.
        super.putLong2("last_expire_date_check", lastExpireDateCheck);

        return this;
    }

    public NavigationPrefs markConsentGiven() {
        // Both consent methods write the same has_given_consent key; revoking stores false rather
        // than removing the key.
        super.putBoolean2("has_given_consent", true);

        return this;
    }

    public NavigationPrefs markConsentRevoked() {
        super.putBoolean2("has_given_consent", false);

        return this;
    }

}
