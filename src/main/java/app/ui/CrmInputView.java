/*
 * A CRM text field that differs only in reporting input flags 16.
 */
package app.ui;

import android.content.Context;

public final class CrmInputView extends CrmTextField {

  @Override
  protected final int getInputFlags() {
    return 16;
  }

  public CrmInputView(Context context) {
    super(context);
  }
}
