package app.ui;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.evleno.crm.model.CrmContact;
import com.evleno.crm.salesforce.SalesforceController;
import com.evleno.crm.salesforce.api.AbstractSalesforceCall;
import com.evleno.crm.salesforce.model.SalesforceRecord;

import java.util.ArrayList;

/**
 * Calls the Salesforce CRM and stores returned contacts.
 */
public final class SalesforceSearchCall extends AbstractSalesforceCall {

    private final String searchKey;

    public SalesforceSearchCall(final String searchKey, final String query) {
        super(0);
        this.searchKey = searchKey;
        params.put("q", query);
        cacheable = true;
    }

    @Override
    protected final String getApiPath() {
        return "search";
    }

    @Override
    public final Object parseResponse(Context context, ApiResponse response) {
        return storeResults(context, response);
    }

    /** Map the response data to a list of {@link com.evleno.crm.model.CrmContact} and store it. */
    private Void storeResults(Context context, ApiResponse<JsonElement> response) {
        // response.body must be a JSON array. Any other shape throws ClassCastException before
        // anything is stored.
        JsonArray contactsArray = (JsonArray) response.body;
        ArrayList<CrmContact> contacts = new ArrayList<>(contactsArray.size());
        for (JsonElement element : contactsArray) {
            // A record that fails to parse is logged and skipped, and the remaining records are
            // still saved.
            try {
                contacts.add(new SalesforceRecord(element.getAsJsonObject()));
            } catch (Exception e) {
                Logger.warning("SearchCall", e.getMessage(), e);
            }
        }

        // No store is opened when nothing parsed.
        if (!contacts.isEmpty()) {
            CrmContactStore store = new CrmContactStore(context);
            store.saveContacts(contacts);
            store.close();
        }

        // Remember when this search was last run
        SalesforceController controller = SalesforceController.Instances.instance;
        // The time is recorded even when no contact was parsed or saved, so an empty result still
        // counts as a completed search.
        controller.lastFetchTimes.put(searchKey, System.currentTimeMillis());
        return null;
    }
}
