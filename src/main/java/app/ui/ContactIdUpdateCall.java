/*
 * Sends a call for a remote record. When the JSON reply carries an id, it writes that id onto the
 * local contact row and marks the row synced with the current time. The write goes through
 * ContactProvider's single-row URI, which updates that row and notifies observers of the contact
 * list.
 */
package app.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.evleno.crm.salesforce.api.AbstractSalesforceCall;

public final class ContactIdUpdateCall extends AbstractSalesforceCall {
    private final long localId;
    private final String remoteId;

    public ContactIdUpdateCall(long localId, String remoteId) {
        super(1);
        this.localId = localId;
        this.remoteId = remoteId;
    }

    @Override
    protected final String getApiPath() {
        return "sobjects/" + remoteId;
    }

    @Override
    public final Object parseResponse(Context c, ApiResponse r) {
        JsonObject response = (JsonObject) r.body;
        String id = JsonFields.getString(response, "id");
        // An empty or absent id leaves the local row unchanged, and the call returns null either
        // way.
        if (!TextUtils.isEmpty(id)) {
            ContentValues values = new ContentValues();
            values.put("crm_id", id);
            values.put("crm_synced", 1);
            values.put("crm_last_modified", System.currentTimeMillis());
            c.getContentResolver().update(ContentUris.withAppendedId(ContactProvider.contentUri, localId), values, null, null);
        }
        return null;
    }
}
