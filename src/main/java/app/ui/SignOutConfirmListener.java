package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Confirms the settings' sign out: analytics are reset and the session is logged out.
 */
public final class SignOutConfirmListener extends ThumbnailIcons {
    private final Activity activity;

    public SignOutConfirmListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPositiveClick(DialogInterface dialog) {
        Analytics2.getInstance().clear();
        SessionManager.logout(activity);
        return true;
    }
}
