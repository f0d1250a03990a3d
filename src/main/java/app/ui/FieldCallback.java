/*
 * Callback that receives a CRM field together with the view bound to it.
 */
package app.ui;

import com.evleno.crm.model.CrmField;

public interface FieldCallback {
    void onField(CrmField field, CrmFieldBase view);
}
