/*
 * Runs a query through the queryAll endpoint, turns each returned record into a contact and saves
 * the batch to the local contact store. The query text goes in the q parameter, and the request is
 * marked cacheable. The parsed result is always null; the call's effect is the stored contacts.
 */
package app.ui;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.crm.model.CrmContact;
import com.evleno.crm.salesforce.api.AbstractSalesforceCall;
import com.evleno.crm.salesforce.model.SalesforceRecord;

import java.util.ArrayList;

public final class QueryAllCall extends AbstractSalesforceCall {

    public QueryAllCall(String query) {
        super(0);
        super.cacheable = true;
        params.put("q", query);
    }

    @Override
    protected final String getApiPath() {
        return "queryAll";
    }

    @Override
    public final Void parseResponse(Context c, ApiResponse r) {
        return parseRecords(c, r);
    }

    private static Void parseRecords(final Context c, final ApiResponse<JsonElement> w) {
        final JsonObject r = (JsonObject) w.body;
        if (r.has("records")) {
            final JsonArray records = r.getAsJsonArray("records");
            ArrayList<CrmContact> crmContacts = new ArrayList<>(records.size());
            for (JsonElement e : records) {
                // A record that fails to convert is logged and skipped, so one bad row does not
                // stop the others from being saved.
                try {
                    crmContacts.add(new SalesforceRecord(e.getAsJsonObject()));
                } catch (Exception ex) {
                    Logger.warning("QueryCall", ex.getMessage(), ex);
                }
            }
            // The store is opened only when at least one record converted, and it is closed right
            // after saving.
            if (!crmContacts.isEmpty()) {
                final CrmContactStore cs = new CrmContactStore(c);
                cs.saveContacts(crmContacts);
                cs.close();
            }
        }
        return null;
    }
}
