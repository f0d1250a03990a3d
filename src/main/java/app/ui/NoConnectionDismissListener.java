/*
 * Closes the login activity when the no-connection dialog is dismissed, doing nothing if it is
 * already finishing.
 */
package app.ui;

import android.content.DialogInterface;

final class NoConnectionDismissListener implements DialogInterface.OnDismissListener {

  private final BaseLoginActivity activity;

  public NoConnectionDismissListener(BaseLoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onDismiss(DialogInterface dialog) {
    if (!activity.isFinishing()) {
      activity.finish();
    }
  }
}
