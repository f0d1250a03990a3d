/*
 * Callbacks a dialog reports to: positive and negative clicks returning a boolean, a
 * dismiss-permission query and a dismissed notice.
 */
package app.ui;

import android.content.DialogInterface;

public interface DialogCallbacks {
  boolean onPositiveClick(final DialogInterface dialog);

  boolean allowsDismiss();

  boolean onNegativeClick(final DialogInterface dialog);

  void onDismissed();
}
