/*
 * Finishes the login activity when the login-error dialog is dismissed, unless the activity is
 * already finishing.
 */
package app.ui;

import android.content.DialogInterface;

final class LoginErrorDismissListener implements DialogInterface.OnDismissListener {

  private final BaseLoginActivity activity;

  public LoginErrorDismissListener(BaseLoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onDismiss(DialogInterface dialog) {
    if (!activity.isFinishing()) {
      activity.finish();
    }
  }
}
