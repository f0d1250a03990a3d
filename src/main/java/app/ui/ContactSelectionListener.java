package app.ui;

import com.evleno.crm.model.CrmSimpleContact;

/**
 * A listener for receiving notifications of selected contact.
 *
 */
public interface ContactSelectionListener {
    /**
     * Called with the contact the user picked from the list.
     */
    void onContactSelected(final CrmSimpleContact crmSimpleContact);
}
