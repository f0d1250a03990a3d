package com.mikepenz.materialdrawer;

import android.content.Context;

import com.evleno.announcements.api.GetAnnouncementApiCall;

import app.ui.AppStatePreferences;
import app.ui.SessionManager;

/**
 * The passcode screen's helper (an app class filed under a library's name): ˎ the screen, ˏ the
 * user's app state with the failed attempts, ॱ the new passcode entered once and awaiting its
 * confirmation.
 */
public final class R {
    public final Context ˎ;
    public final AppStatePreferences ˏ;
    public String ॱ;

    public R(Context context) {
        this.ˎ = context;
        this.ˏ = new GetAnnouncementApiCall.SettingsStore(context, SessionManager.getSession()).getLonelySettings();
    }
}
