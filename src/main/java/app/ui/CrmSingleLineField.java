/*
 * Adds nothing to CrmMultiLineField, so it keeps multi-line editing.
 */
package app.ui;

import android.content.Context;

public final class CrmSingleLineField extends CrmMultiLineField {
  public CrmSingleLineField(Context context) {
    super(context);
  }
}
