/*
 * Wraps a tinted single-line EditText under a title and reports each edit to the field listener
 * through afterTextChanged. Subclasses change input behaviour by overriding getInputFlags, whose
 * value the constructor ORs into the EditText's existing input type.
 */
package app.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import com.evleno.R;

public class CrmTextField extends CrmTitledField implements TextWatcher {

  protected EditText editText;

  public CrmTextField(Context context) {
    super(context);

    editText = (EditText) findViewById(R.id.edittext_crm_contacts);

    ThemeTinter.tintDrawableWithColor(editText.getBackground(), ThemeTinter.getCurrentColor());

    editText.addTextChangedListener(this);
    editText.setSingleLine(true);
    // This call runs from the constructor, so overrides must not depend on subclass fields, which
    // are not yet initialised.
    editText.setInputType(editText.getInputType() | getInputFlags());
  }

  protected int getInputFlags() {
    return InputType.TYPE_TEXT_FLAG_CAP_WORDS;
  }

  @Override
  public final int getLayoutId() {
    return R.layout.view_crm_textfield;
  }

  @Override
  public void afterTextChanged(Editable s) {
    notifyChanged();
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // nothing
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // nothing
  }

  public final String getText() {
    return editText.getText().toString();
  }

  public void setValue(String text) {
    // setText triggers afterTextChanged, whose notifyChanged skips the listener and clears the
    // flag again.
    suppressNotify = true;
    editText.setText(text);
  }
}
