/*
 * Uploads each given local contact in turn. execute reads the contact from a CrmContactStore,
 * wraps it in a ContactRequest whose data parameter is toJson's output, and runs that request
 * through V3ApiClient. The returned id is written back to the contact's provider row inside the
 * request's response parsing, not after the loop.
 */
package app.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.evleno.api.exceptions.SPApiVolleyError;
import com.evleno.crm.model.CrmContact;
import com.evleno.volley.VolleyError;

import java.util.Map;

/**
 * Sends local contacts to the server (crm/contact) on the calling thread and stores the evleno id it
 * returns on each row, marking the row synced, so showcases can address them.
 */
public final class ContactShareTask {
    private final Context context;
    private final long[] contactIds;

    public ContactShareTask(Context context, long[] contactIds) {
        this.context = context;
        this.contactIds = contactIds;
    }

    /** Stops at the first failed request; contacts sent before it keep their ids. */
    public final void execute() throws VolleyError {
        // One store serves the whole loop, and the finally block closes it even when a request
        // throws.
        CrmContactStore store = new CrmContactStore(context);
        try {
            for (long contactId : contactIds) {
                CrmContact contact = store.getContact(contactId);
                // An id with no stored contact is skipped without sending a request.
                if (contact != null) {
                    V3ApiClient.getInstance().execute(new ContactRequest(contact));
                }
            }
        } finally {
            store.close();
        }
    }

    /** The contact as the server stores it: its ids, type, mapped names and field values. */
    static JsonObject toJson(CrmContact contact) {
        JsonObject json = new JsonObject();
        // "id" is sent only when the contact already has an evleno id; otherwise the property is
        // left out.
        if (!TextUtils.isEmpty(contact.getEvlenoId())) json.addProperty("id", contact.getEvlenoId());
        json.addProperty("type", contact.type);
        json.addProperty("crmId", contact.getCrmId());
        json.addProperty("email", contact.getEmail());
        json.addProperty("firstName", contact.getFirstName());
        json.addProperty("lastName", contact.getLastName());
        // "organisation" is filled from getDisplayName.
        json.addProperty("organisation", contact.getDisplayName());
        JsonObject fields = new JsonObject();
        // Each field value is flattened to its display string under its field name; with no
        // values, "fields" is an empty object.
        for (Map.Entry<String, FieldValue> entry : contact.getFieldValues().entrySet()) {
            fields.addProperty(entry.getKey(), entry.getValue().toDisplayString());
        }
        json.add("fields", fields);
        return json;
    }

    static final class ContactRequest extends JsonApiRequest {
        private final long contactId;

        ContactRequest(CrmContact contact) {
            super(1);
            // The row id is kept here because parseResponse only receives the response, not the
            // contact.
            this.contactId = contact.getId();
            this.params.put("sf_method", "PUT");
            this.params.put("data", toJson(contact).toString());
        }

        @Override protected final String getEndpoint() {
            return "crm/contact";
        }

        @Override public final Object parseResponse(@NonNull final Context context, @NonNull final ApiResponse response) throws VolleyError {
            final String evlenoId = JsonFields.getString((JsonObject) response.body, "id");
            // A missing or empty id throws SPApiVolleyError, and the row is left unchanged.
            if (TextUtils.isEmpty(evlenoId)) {
                throw new SPApiVolleyError();
            }
            ContentValues values = new ContentValues();
            values.put("evleno_id", evlenoId);
            values.put("synced", 1);
            // The row is addressed by appending contactId to ContactProvider.contentUri; the
            // selection is null, so only that row is updated.
            context.getContentResolver().update(ContentUris.withAppendedId(ContactProvider.contentUri, contactId), values, null, null);
            return evlenoId;
        }
    }
}
