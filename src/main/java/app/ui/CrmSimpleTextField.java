/*
 * A single-line text field whose input flags replace the parent's instead of extending them.
 */
package app.ui;

import android.content.Context;

public final class CrmSimpleTextField extends CrmTextField {
  public CrmSimpleTextField(Context context) {
    super(context);
  }

  @Override
  protected final int getInputFlags() {
    return 32;
  }
}
