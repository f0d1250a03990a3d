/*
 * Runs a query, passed as the q parameter, on the query endpoint with caching enabled. It returns
 * the raw records array, or null when the reply has no records member.
 */
package app.ui;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evleno.crm.salesforce.api.AbstractSalesforceCall;

public final class QueryRecordsCall extends AbstractSalesforceCall {

    @Override
    public final JsonArray parseResponse(final Context c, final ApiResponse r) {
        final JsonObject response = (JsonObject) r.body;
        if (response.has("records")) return response.getAsJsonArray("records");
        return null;
    }

    public QueryRecordsCall(String query) {
        super(0);
        super.cacheable = true;
        params.put("q", query);
    }

    @Override
    protected final String getApiPath() {
        return "query";
    }
}
