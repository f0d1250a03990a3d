package app.ui;

import android.content.DialogInterface;

/**
 * Goes back in the login flow on dismiss when a retry is allowed for the error code.
 */
final class AuthErrorDismissListener implements DialogInterface.OnDismissListener {

  private final AddAccountActivity activity;
  private final boolean retry;

  public AuthErrorDismissListener(AddAccountActivity activity, boolean retry) {

    this.activity = activity;
    this.retry = retry;
  }

  @Override
  public final void onDismiss(DialogInterface dialog) {
    // Without retry, dismissing does nothing. With retry, the flow steps back and finishes only
    // when there is no earlier step.
    if (retry && !activity.presenter.goBack()) {
      activity.finish();
    }
  }
}
