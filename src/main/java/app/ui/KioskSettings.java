package app.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The app's navigation, kiosk and passcode state: one instance per process, read from and saved to
 * the navigation preferences. passcodeHash is the passcode's MD5 hex (empty without a passcode),
 * viewType the view mode (1 list, 2 grid), viewTypeBeforeKioskMode the view mode to restore after
 * kiosk mode, kioskChannelId the kiosk channel id (empty outside kiosk mode).
 */
public final class KioskSettings {
    private static KioskSettings instance;

    private final Context appContext;
    public String passcodeHash;
    public int viewType;
    public int viewTypeBeforeKioskMode;
    public String kioskChannelId;
    public boolean passcodeOnlyKiosk;
    public Uri currentUri;

    private KioskSettings(Context context) {
        this.appContext = context.getApplicationContext();
        load();
    }

    public static synchronized KioskSettings getInstance(Context context) {
        if (instance == null) {
            instance = new KioskSettings(context);
        }
        return instance;
    }

    private NavigationPrefs prefs() {
        return new PreferenceStores(appContext).ˏ();
    }

    /**
     * Reads the stored state again.
     */
    public synchronized void load() {
        NavigationPrefs prefs = prefs();
        passcodeHash = prefs.getString("passcode", "");
        viewType = prefs.getInt("viewType", 1);
        viewTypeBeforeKioskMode = prefs.getInt("viewTypeBeforeKioskMode", viewType);
        kioskChannelId = prefs.getString("kioskChannelId", "");
        passcodeOnlyKiosk = prefs.getBoolean("passcode_only_kiosk", true);
        String uri = prefs.getString("current_nav_uri", "");
        currentUri = TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
    }

    /**
     * Saves the current state.
     */
    public synchronized void save() {
        prefs().setPasscode(passcodeHash)
                .setViewType(viewType)
                .setViewTypeBeforeKioskMode(viewTypeBeforeKioskMode)
                .setKioskChannelId(kioskChannelId)
                .setPasscodeOnlyKiosk(passcodeOnlyKiosk)
                .setCurrentNavUri(currentUri == null ? "" : currentUri.toString());
    }

    public synchronized void setCurrentUri(Uri uri) {
        currentUri = uri;
        save();
    }

    /**
     * Sets the passcode, stored as its MD5 hex, or removes it when null, and saves.
     */
    public synchronized void setPasscode(String passcode, boolean onlyKiosk) {
        passcodeHash = passcode == null ? "" : TransitionManager.PendingTransitionListener.md5Hex(passcode);
        passcodeOnlyKiosk = onlyKiosk;
        save();
    }
}
