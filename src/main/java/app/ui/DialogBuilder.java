package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Fluent contract where setters return T, so chained calls keep the concrete builder type.
 */
public interface DialogBuilder<T> {
  T clearTitle();

  T setMessage(final int messageRes);

  T clearMessage();

  T setIcon(final int iconRes);

  T setTitle(final int titleRes);

  T setTitleText(final String title);

  T setOnDismissListener(final DialogInterface.OnDismissListener listener);

  T setMessageText(final String message);

  AlertDialog create();

  T setButtonText(final int textRes);

  T clearButtons();

  T setNegativeButton(final int textRes);
}
