/*
 * Sends a call with an empty API path and returns the reply body as an unparsed JSON element.
 */
package app.ui;

import android.content.Context;

import com.google.gson.JsonElement;
import com.evleno.crm.salesforce.api.AbstractSalesforceCall;

public final class RawJsonCall extends AbstractSalesforceCall {

    public RawJsonCall() {
        super(0);
    }

    @Override
    protected final String getApiPath() {
        return "";
    }

    @Override
    public final JsonElement parseResponse(final Context c, final ApiResponse r) {
        return (JsonElement) r.body;
    }
}
