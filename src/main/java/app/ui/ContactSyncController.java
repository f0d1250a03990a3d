/*
 * Syncs locally changed contacts in two steps. First, rows the server lacks are handed to
 * ContactShareTask. Then, only when complete Salesforce auth exists, each edited type 2 or 3
 * contact becomes a Salesforce request built by salesforceCall from salesforceFields and
 * salesforceValue. A VolleyError from either step propagates and ends the sync.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.evleno.crm.model.CrmContact;
import com.evleno.crm.model.CrmField;
import com.evleno.crm.model.CrmSelectOption;
import com.evleno.crm.salesforce.SalesforceController;
import com.evleno.login.model.SalesforceAuthInfo;
import com.evleno.volley.Request;
import com.evleno.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Syncs contacts changed on this device: contacts the server doesn't know yet get an evleno id
 * (ContactShareTask), and CRM contacts and leads edited here are written to Salesforce. Runs on the
 * calling thread.
 */
public final class ContactSyncController {
    private final Context context;

    public ContactSyncController(Context context) {
        this.context = context;
    }

    public final void sync() throws VolleyError {
        // Matches undeleted rows with no evleno id, plus type 1 rows with synced=0 even when they
        // already have an id.
        long[] unshared = queryIds("deleted=0 AND (evleno_id IS NULL OR (type=1 AND synced=0))");
        if (unshared.length > 0) {
            new ContactShareTask(context, unshared).execute();
        }

        SalesforceAuthInfo authInfo = SessionManager.getInstance().getUserInfo().salesforceAuthInfo;
        // Without auth info, or with incomplete auth info, the sync ends here; the sharing step
        // above has still run.
        if (authInfo == null || authInfo.isIncomplete()) {
            return;
        }
        // Matches undeleted type 2 and 3 rows with crm_synced=0.
        long[] edited = queryIds("deleted=0 AND type IN (2,3) AND crm_synced=0");
        CrmContactStore store = new CrmContactStore(context);
        try {
            for (long contactId : edited) {
                CrmContact contact = store.getContact(contactId);
                if (contact != null) {
                    // A request that throws stops the loop, and the finally block still closes the
                    // store.
                    SalesforceController.Instances.instance.requestHelper.execute(salesforceCall(contact));
                }
            }
        } finally {
            store.close();
        }
    }

    /** Creates the record when it has no Salesforce id yet, else updates it. */
    static Request<?> salesforceCall(CrmContact contact) {
        // Type 3 maps to "Lead"; every other type maps to "Contact".
        String objectType = contact.type == 3 ? "Lead" : "Contact";
        Request<?> call = TextUtils.isEmpty(contact.getCrmId())
                ? new ContactIdUpdateCall(contact.getId(), objectType)
                : new MarkContactSyncedCall(contact.getId(), objectType, contact.getCrmId());
        call.addParams(salesforceFields(contact));
        return call;
    }

    /** The contact's values under their Salesforce field names, and the account of a contact. */
    static HashMap<String, Object> salesforceFields(CrmContact contact) {
        HashMap<String, Object> fields = new HashMap<>();
        for (CrmField field : contact.getDefinition().fields) {
            FieldValue value = contact.getFieldValue(field.getName());
            // A field is skipped when it has no original name or the contact has no value for it.
            if (!TextUtils.isEmpty(field.getOriginalName()) && value != null) {
                fields.put(field.getOriginalName(), salesforceValue(field, value));
            }
        }
        // AccountId is added only for type 2 contacts that have an account id.
        if (contact.type == 2 && !TextUtils.isEmpty(contact.getAccountId())) {
            fields.put("AccountId", contact.getAccountId());
        }
        return fields;
    }

    /** A value as Salesforce takes it: an option's value, options' values joined by ";", true/false for a checkbox, or text. */
    static String salesforceValue(CrmField field, FieldValue value) {
        // A single option takes precedence over a list of options.
        if (value.option != null) {
            return value.option.value;
        }
        if (value.options != null) {
            StringBuilder values = new StringBuilder();
            // For example, options with values "A" and "B" give "A;B"; an empty list gives "".
            for (CrmSelectOption option : value.options) {
                if (values.length() > 0) values.append(';');
                values.append(option.value);
            }
            return values.toString();
        }
        // Type 8 gives "true" or "false"; any other type gives the text, or "" when the text is
        // null.
        return field.getType() == 8 ? String.valueOf(value.booleanValue) : value.text != null ? value.text : "";
    }

    private long[] queryIds(String selection) {
        ArrayList<Long> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only _id is read, and selections are literal SQL, so the query passes no arguments.
            cursor = DatabaseManager.getHelper(context).getReadableDatabase()
                    .query("showpadcontacts", new String[] { "_id" }, selection, null, null, null, null);
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            // closeQuietly also copes with a null cursor when the query itself throws.
            CursorUtils.closeQuietly(cursor);
        }
        // The result is unboxed to long[]; it is empty when no row matches, and the callers then
        // send nothing.
        long[] result = new long[ids.size()];
        for (int i = 0; i < result.length; i++) result[i] = ids.get(i);
        return result;
    }
}
