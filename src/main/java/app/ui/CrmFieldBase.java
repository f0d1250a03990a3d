/*
 * Base for CRM form fields: it inflates the subclass layout into a themed LinearLayout and holds
 * the field description that controls visibility and enabled state. It also relays value changes
 * to one listener. Subclasses call notifyChanged on user input and set suppressNotify around
 * updates made from code.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evleno.R;
import com.evleno.crm.model.CrmField;

/**
 * The base class for all CRM fields that can appear in a CRM contact form.
 */
public abstract class CrmFieldBase extends LinearLayout {

  /**
   * Set by subclasses before updates made from code; notifyChanged clears it again after one call.
   */
  boolean suppressNotify;

  private CrmField fieldInfo;
  private FieldCallback fieldUpdateListener;

  public CrmFieldBase(Context context) {
    super(new ContextThemeWrapper(context, R.style.SP_Crm_Fields_Wrapper));
    LayoutInflater.from(getContext()).inflate(getLayoutId(), this);

    Resources resources = context.getResources();
    // A smallest width of 600dp or more lays children out horizontally: 720 gives HORIZONTAL and
    // 360 gives VERTICAL.
    boolean isTablet = resources.getConfiguration().smallestScreenWidthDp >= 600;

    if (isTablet) {
      setOrientation(HORIZONTAL);
    } else {
      setOrientation(VERTICAL);
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Requires setFieldInformation to have run first. A field whose description is disabled stays
    // disabled even when enabled is true.
    boolean actualEnabled = fieldInfo.isEnabled() && enabled;
    super.setEnabled(actualEnabled);
    setChildrenEnabled(this, actualEnabled);
  }

  private void setChildrenEnabled(ViewGroup parentView, boolean enabled) {
    for (int i = parentView.getChildCount() - 1; i >= 0; i--) {
      View child = parentView.getChildAt(i);
      child.setEnabled(enabled);
      if (child instanceof ViewGroup) {
        setChildrenEnabled((ViewGroup) child, enabled);
      }
    }
  }

  /**
   * The given callback will be informed whenever the field's value change due to user input.
   */
  public void setCrmFieldViewUpdatedListener(FieldCallback fieldUpdateListener) {
    this.fieldUpdateListener = fieldUpdateListener;
  }

  protected final void notifyChanged() {
    if (!suppressNotify && fieldUpdateListener != null) {
      fieldUpdateListener.onField(fieldInfo, this);
    }
    // The flag is cleared even when the listener was skipped, so one suppression blocks only one
    // notification.
    suppressNotify = false;
  }

  public abstract int getLayoutId();

  public void setFieldInformation(CrmField crmField) {
    fieldInfo = crmField;

    int visibility = fieldInfo.visible ? VISIBLE : GONE;
    if (getVisibility() != visibility) {
      setVisibility(visibility);
    }
  }
}
