/*
 * Adds one labelled button with a click listener to DialogBuilder.
 */
package app.ui;

import android.content.DialogInterface;

public interface ButtonDialogBuilder<T> extends DialogBuilder<T> {
  T setButton(final int textRes, final DialogInterface.OnClickListener listener);
}
