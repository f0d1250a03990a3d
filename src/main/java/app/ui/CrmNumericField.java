/*
 * Replaces the parent's input flags with a fixed value, so capitalization is dropped.
 */
package app.ui;

import android.content.Context;

public final class CrmNumericField extends CrmTextField {
  public CrmNumericField(Context context) {
    super(context);
  }

  @Override
  protected final int getInputFlags() {
    return 3;
  }
}
