/*
 * Fluent contract for building and showing an alert dialog, with each setter returning T for
 * chaining.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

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

  T clearIcon();

  T setPositiveButton(final int textRes, final DialogInterface.OnClickListener listener);

  /** Same as create: the dialog is shown as it is built. */
  default AlertDialog show() {
    return create();
  }

  /**
   * These aliases forward unchanged to the matching int-resource setter.
   */
  default T setTitleId(final int titleRes) {
    return setTitle(titleRes);
  }

  default T setMessageId(final int messageRes) {
    return setMessage(messageRes);
  }

  /**
   * Converts the CharSequence to a String before delegating, so any styling spans are lost. Null
   * passes through as null.
   */
  default T setTitle(final CharSequence title) {
    return setTitleText(title == null ? null : title.toString());
  }

  default T setMessage(final CharSequence message) {
    return setMessageText(message == null ? null : message.toString());
  }
}
