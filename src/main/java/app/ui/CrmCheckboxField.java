/*
 * Wraps one CheckBox under a title. Each user toggle reaches the field listener through
 * notifyChanged, while setValue checks the box from code without notifying.
 */
package app.ui;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evleno.R;

/**
 * a simple field representing a single checkbox value
 */
public final class CrmCheckboxField extends CrmTitledField implements CompoundButton.OnCheckedChangeListener {

  public CheckBox checkBox;

  public CrmCheckboxField(Context context) {
    super(context);

    checkBox = (CheckBox) findViewById(R.id.checkbox_crm_contacts);
    checkBox.setOnCheckedChangeListener(this);
  }

  @Override
  public final int getLayoutId() {
    return R.layout.view_crm_checkbox;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    notifyChanged();
  }

  /**
   * setChecked fires onCheckedChanged only when the state changes. Either way, the flag makes
   * notifyChanged skip the listener.
   */
  public final void setValue(boolean checked) {
    suppressNotify = true;
    checkBox.setChecked(checked);
    suppressNotify = false;
  }
}
