/*
 * Shows one checkbox per option in the field description and keeps selectedOptions in step with
 * the boxes. User toggles add or remove the matching option and notify the listener. setValues
 * replaces the selection and redraws the boxes while suppressNotify makes the change handler
 * ignore them.
 */
package app.ui;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.evleno.R;
import com.evleno.crm.model.CrmField;
import com.evleno.crm.model.CrmSelectOption;

import java.util.ArrayList;

/**
 * a CRM field type that displays a number of checkboxes from which users can select. can be multi- or single-select
 */
public final class CrmMultiSelectField extends CrmTitledField implements CompoundButton.OnCheckedChangeListener {

  private LinearLayout checkboxContainer;

  private ArrayList<CrmSelectOption> options = new ArrayList<>(0);

  public ArrayList<CrmSelectOption> selectedOptions = new ArrayList<>();

  public CrmMultiSelectField(Context context) {
    super(context);

    checkboxContainer = (LinearLayout) findViewById(R.id.wrapper_crm_checkboxes);
    checkboxContainer.setOrientation(LinearLayout.VERTICAL);
  }

  @Override
  public final int getLayoutId() {
    return R.layout.view_crm_multi_select;
  }

  @Override
  public final void setFieldInformation(CrmField crmField) {
    super.setFieldInformation(crmField);
    options = crmField.options;

    checkboxContainer.removeAllViews();

    for (CrmSelectOption option : options) {
      CheckBox checkBox = new CheckBox(getContext());
      checkBox.setText(option.label);
      // The tag holds the option's index, which is later used as a position in options, so each
      // option's index must equal its list position.
      checkBox.setTag(option.index);
      checkBox.setOnCheckedChangeListener(this);
      // New boxes take the field's current enabled state, because setEnabled only reaches children
      // that already exist when it runs.
      checkBox.setEnabled(isEnabled());
      checkboxContainer.addView(checkBox);
    }
  }

  /**
   * Clears every box, then checks each selected option's box by its index, which relies on the
   * same index-to-position rule.
   */
  private void updateCheckStates() {
    for (int i = checkboxContainer.getChildCount() - 1; i >= 0; i--) {
      ((Checkable) checkboxContainer.getChildAt(i)).setChecked(false);
    }
    for (CrmSelectOption cso : selectedOptions) {
      ((Checkable) checkboxContainer.getChildAt(cso.index)).setChecked(true);
    }
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Ignored while suppressed, so updateCheckStates does not change selectedOptions while it
    // iterates over it.
    if (buttonView.getTag() instanceof Integer && !suppressNotify) {
      int tag = (Integer) buttonView.getTag();

      if (isChecked) {
        selectedOptions.add(options.get(tag));
      } else {
        selectedOptions.remove(options.get(tag));
      }

      notifyChanged();
    }
  }

  public final void setValues(ArrayList<CrmSelectOption> selectedOptions) {
    suppressNotify = true;
    // Null means no selection; otherwise the given list itself is kept.
    this.selectedOptions = selectedOptions != null ? selectedOptions : new ArrayList<>();
    updateCheckStates();
    suppressNotify = false;
  }
}
