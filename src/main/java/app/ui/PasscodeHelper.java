package app.ui;

import android.content.Context;

import com.evleno.announcements.api.GetAnnouncementApiCall;

/**
 * The passcode screen's helper: context the screen, appState the user's app state with the failed
 * attempts, newPasscode the new passcode entered once and awaiting its confirmation.
 */
public final class PasscodeHelper {
    public final Context context;
    public final AppStatePreferences appState;
    public String newPasscode;

    public PasscodeHelper(Context context) {
        this.context = context;
        this.appState = new GetAnnouncementApiCall.SettingsStore(context, SessionManager.getSession()).getLonelySettings();
    }
}
