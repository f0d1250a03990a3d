/*
 * Fetches the describe metadata for the named object from sobjects/<name>/describe and returns the
 * JSON body unchanged, leaving all parsing to the caller.
 */
package app.ui;

import android.content.Context;

import com.google.gson.JsonElement;
import com.evleno.crm.salesforce.api.AbstractSalesforceCall;

public final class DescribeCall extends AbstractSalesforceCall {
    private String objectName;

    public DescribeCall(String objectName) {
        super(0);
        this.objectName = objectName;
    }

    @Override
    protected final String getApiPath() {
        return "sobjects/" + objectName + "/describe";
    }

    @Override
    public final JsonElement parseResponse(final Context c, final ApiResponse r) {
        return (JsonElement) r.body;
    }
}
