package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.evleno.login.activity.LoginActivity;

/**
 * Confirms the settings' sign out: analytics are reset, the session is logged out and the login
 * screen opens in place of the app's screens.
 */
public final class SignOutConfirmListener extends ThumbnailIcons {
    private final Activity activity;

    public SignOutConfirmListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPositiveClick(DialogInterface dialog) {
        DeviceEventTracker.getInstance().clear();
        SessionManager.logout(activity);
        activity.startActivity(new Intent(activity, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
        return true;
    }
}
