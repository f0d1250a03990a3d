/*
 * Adds a title to CRM fields. The title comes from the field description's label, and mandatory
 * fields get a coloured marker.
 */
package app.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.TextView;

import com.evleno.R;
import com.evleno.crm.model.CrmField;

public abstract class CrmTitledField extends CrmFieldBase {

  private TextView titleView;

  /**
   * Field wrapper used for displaying fields title
   */
  public CrmTitledField(Context context) {
    super(context);
    titleView = (TextView) findViewById(R.id.textview_crm_contact_title);
    // START aligns the title to the leading edge in both left-to-right and right-to-left layouts.
    titleView.setGravity(Gravity.START);
  }

  @Override
  public void setFieldInformation(CrmField crmField) {
    super.setFieldInformation(crmField);
    setTitle(crmField.getLabel(), crmField.mandatory);
  }

  public void setTitle(String title, boolean isMandatory) {
    if (isMandatory) {
      // For "Name" this builds "Name *" and colours only the last character, the asterisk, with
      // the error colour.
      SpannableStringBuilder sbb = new SpannableStringBuilder(title).append(" ").append("*");
      sbb.setSpan(new ForegroundColorSpan(
        DrawableLoader.resolveColor(getContext(), R.color.evleno_text_error))
        , sbb.length() - 1, sbb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      titleView.setText(sbb);
    } else {
      titleView.setText(title);
    }
  }
}
