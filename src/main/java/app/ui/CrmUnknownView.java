/*
 * A CRM field view whose only behaviour beyond its base is using the view_crm_unknown layout.
 */
package app.ui;

import android.content.Context;

import com.evleno.R;

public final class CrmUnknownView extends CrmFieldBase {

  public CrmUnknownView(Context context) {
    super(context);
  }

  @Override
  public final int getLayoutId() {
    return R.layout.view_crm_unknown;
  }
}
