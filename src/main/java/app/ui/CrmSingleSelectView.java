/*
 * Shows a CRM field's options in a spinner and reports user choices to the field base through
 * notifyChanged. setFieldInformation loads the options into the adapter, and setValue moves the
 * spinner without reporting. onItemSelected uses programmaticPosition to tell the two kinds of
 * selection apart.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.evleno.R;
import com.evleno.crm.model.CrmField;
import com.evleno.crm.model.CrmSelectOption;

import java.util.ArrayList;

public final class CrmSingleSelectView extends CrmTitledField implements AdapterView.OnItemSelectedListener {

  public Spinner spinner;

  public CrmSelectOptionAdapter adapter = new CrmSelectOptionAdapter();

  // Position chosen by setValue whose deferred selection callback is still expected.
  private int programmaticPosition = AdapterView.INVALID_POSITION;

  @Override
  public final int getLayoutId() {
    return R.layout.view_crm_single_select;
  }

  public CrmSingleSelectView(Context context) {
    super(context);

    spinner = (Spinner) findViewById(R.id.spinner_crm_contacts);
    spinner.setAdapter(adapter);
    spinner.setOnItemSelectedListener(this);
  }

  @Override
  public final void setFieldInformation(CrmField information) {
    super.setFieldInformation(information);

    CrmSelectOptionAdapter optionAdapter = adapter;
    ArrayList<CrmSelectOption> options = information.options;
    // A field without options shows an empty spinner instead of leaving the adapter with a null
    // list.
    optionAdapter.options = options != null ? options : new ArrayList<>();
    optionAdapter.notifyDataSetChanged();
  }

  @Override
  public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // Every user selection change reports the field as changed; the callback for a
    // selection made by setValue is consumed here without reporting.
    if (position == programmaticPosition) {
      programmaticPosition = AdapterView.INVALID_POSITION;
      return;
    }
    programmaticPosition = AdapterView.INVALID_POSITION;
    notifyChanged();
  }

  @Override
  public final void onNothingSelected(AdapterView<?> parent) {

  }

  public final void setValue(CrmSelectOption option) {
    suppressNotify = true;
    // A null option changes nothing.
    if (option != null) {
      // option.index is used directly as the spinner position, so it must match the option's place
      // in the adapter list. Example: setValue with index 2 stores 2, the later callback for
      // position 2 is swallowed, and a user pick of 3 then calls notifyChanged.
      programmaticPosition = option.index;
      spinner.setSelection(option.index);
    }
    suppressNotify = false;
  }
}
