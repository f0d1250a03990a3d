/*
 * Dialog callbacks for a logout prompt. A positive click logs the user out and opens login in a
 * fresh task; a negative click only returns true.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.evleno.login.activity.LoginActivity;

public final class LoginRedirectCallback extends ThumbnailIcons {
    private Activity activity;

    public LoginRedirectCallback(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPositiveClick(final DialogInterface dialog) {
        final Activity activity = this.activity;
        // The event tracker is cleared and the session logged out before the login activity is
        // launched.
        DeviceEventTracker.getInstance().clear();
        SessionManager.logout(activity);
        final Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TASK takes effect only together with NEW_TASK, leaving login alone in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        return true;
    }

    @Override
    public boolean onNegativeClick(final DialogInterface dialog) {
        return true;
    }
}
