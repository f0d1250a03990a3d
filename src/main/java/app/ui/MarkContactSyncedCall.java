/*
 * A CRM API call that sends a PATCH for one sobject, named by its type and id. When the response
 * body is a JSON null, it marks the matching local contact row as synced and stamps it with the
 * current time through the content resolver. The parse result is always null.
 */
package app.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;

import com.google.gson.JsonElement;
import com.evleno.crm.salesforce.api.AbstractSalesforceCall;

public final class MarkContactSyncedCall extends AbstractSalesforceCall {

    private final String sobjectType;
    private final String sobjectId;
    private final long localContactId;

    public MarkContactSyncedCall(long localContactId, String sobjectType, String sobjectId) {
        super(1);
        this.sobjectType = sobjectType;
        this.sobjectId = sobjectId;
        this.localContactId = localContactId;
    }

    @Override
    protected String getApiPath() {
        // For example, type "Contact" and id "abc" give "sobjects/Contact/abc?_HttpMethod=PATCH";
        // neither part is escaped.
        return "sobjects/" + sobjectType + "/" + sobjectId + "?_HttpMethod=PATCH";
    }

    @Override
    public Object parseResponse(Context context, ApiResponse response) {
        final JsonElement wrapper = (JsonElement) response.body;
        // Only a JSON-null body leads to the local update; any other body leaves the row
        // untouched.
        if (wrapper.isJsonNull()) {
            // nothing to parse on update call
            final ContentValues cv = new ContentValues();
            cv.put("crm_synced", 1);
            cv.put("crm_last_modified", System.currentTimeMillis());

            // The URI names the single row by appending the local id to the provider's content
            // URI, so no selection is needed.
            context.getContentResolver().update(
                    ContentUris.withAppendedId(ContactProvider.contentUri, localContactId),
                    cv, null, null);
        }

        return null;
    }

}
