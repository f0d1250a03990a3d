/*
 * Button listener that dismisses its dialog for any button; the builders attach it to buttons
 * whose only job is dismissing.
 */
package app.ui;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    dialog.dismiss();
  }
}
