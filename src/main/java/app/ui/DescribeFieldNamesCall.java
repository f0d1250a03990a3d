/*
 * Requests the same describe endpoint as DescribeCall but reduces the reply to the set of field
 * names, read from the name member of each entry in the fields array.
 */
package app.ui;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.crm.salesforce.api.AbstractSalesforceCall;

import java.util.AbstractCollection;
import java.util.HashSet;

public final class DescribeFieldNamesCall extends AbstractSalesforceCall {
    private String objectName;

    public DescribeFieldNamesCall(final String objectName) {
        super(0);
        this.objectName = objectName;
    }

    @Override
    protected final String getApiPath() {
        return "sobjects/" + objectName + "/describe";
    }

    @Override
    public final AbstractCollection<String> parseResponse(final Context c, final ApiResponse r) {
        final JsonObject d = ((JsonElement) r.body).getAsJsonObject();
        final JsonArray fields = d.getAsJsonArray("fields");
        // The HashSet drops duplicate names and keeps no order, so callers can test membership but
        // should not rely on the describe order.
        final AbstractCollection<String> names = new HashSet<>();
        for (JsonElement e : fields) {
            final JsonObject field = e.getAsJsonObject();
            names.add(field.getAsJsonPrimitive("name").getAsString());
        }
        return names;
    }
}
