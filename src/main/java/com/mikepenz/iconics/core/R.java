package com.mikepenz.iconics.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.ui.NavigationPrefs;
import app.ui.PreferenceStores;
import app.ui.TransitionManager;

/**
 * The app's navigation, kiosk and passcode state (an app class filed under a library's name): one
 * instance per process, read from and saved to the navigation preferences. ˊ is the passcode's MD5
 * hex (empty without a passcode), ˋ the view mode (1 list, 2 grid), ˎ the view mode to restore
 * after kiosk mode, ˏ the kiosk channel id (empty outside kiosk mode).
 */
public final class R {
    private static R instance;

    private final Context appContext;
    public String ˊ;
    public int ˋ;
    public int ˎ;
    public String ˏ;
    public boolean passcodeOnlyKiosk;
    public Uri currentUri;

    private R(Context context) {
        this.appContext = context.getApplicationContext();
        ˏ();
    }

    public static synchronized R ˊ(Context context) {
        if (instance == null) {
            instance = new R(context);
        }
        return instance;
    }

    private NavigationPrefs prefs() {
        return new PreferenceStores(appContext).ˏ();
    }

    /**
     * Reads the stored state again.
     */
    public synchronized void ˏ() {
        NavigationPrefs prefs = prefs();
        ˊ = prefs.getString("passcode", "");
        ˋ = prefs.getInt("viewType", 1);
        ˎ = prefs.getInt("viewTypeBeforeKioskMode", ˋ);
        ˏ = prefs.getString("kioskChannelId", "");
        passcodeOnlyKiosk = prefs.getBoolean("passcode_only_kiosk", true);
        String uri = prefs.getString("current_nav_uri", "");
        currentUri = TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
    }

    /**
     * Saves the current state.
     */
    public synchronized void ˊ() {
        prefs().setPasscode(ˊ)
                .setViewType(ˋ)
                .setViewTypeBeforeKioskMode(ˎ)
                .setKioskChannelId(ˏ)
                .setPasscodeOnlyKiosk(passcodeOnlyKiosk)
                .setCurrentNavUri(currentUri == null ? "" : currentUri.toString());
    }

    public synchronized void setCurrentUri(Uri uri) {
        currentUri = uri;
        ˊ();
    }

    /**
     * Sets the passcode, stored as its MD5 hex, or removes it when null, and saves.
     */
    public synchronized void ॱ(String passcode, boolean onlyKiosk) {
        ˊ = passcode == null ? "" : TransitionManager.PendingTransitionListener.md5Hex(passcode);
        passcodeOnlyKiosk = onlyKiosk;
        ˊ();
    }
}
