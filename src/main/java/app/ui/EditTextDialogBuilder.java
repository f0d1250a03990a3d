/*
 * Themed builder for a dialog holding an EditText. It exposes the field and accepts an initializer
 * that receives it.
 */
package app.ui;

import android.widget.EditText;

public interface EditTextDialogBuilder extends ThemedDialogBuilder<EditTextDialogBuilder> {

  EditText getEditText();

  EditTextDialogBuilder setInitializer(final TextInitializer initializer);

  public interface TextInitializer {
    void initialize(final EditText editText);
  }
}
