/*
 * Makes the text field multi-line by turning off single-line mode and adding an input flag to the
 * parent's flags.
 */
package app.ui;

import android.content.Context;

public class CrmMultiLineField extends CrmTextField {
  public CrmMultiLineField(Context context) {
    super(context);
    editText.setSingleLine(false);
  }

  @Override
  protected final int getInputFlags() {
    return 131072 | super.getInputFlags();
  }
}
