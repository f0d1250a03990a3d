/*
 * Stores CRM contacts in a local SQLite database: contact rows live in showpadcontacts and their
 * per-field values in keyvalue rows keyed by contact_id. Reads build a CrmContact from one contact
 * row plus its keyvalue rows. Every save goes through upsertContact, which updates by local id,
 * merges by crm_id when the incoming copy is newer, or inserts, and then writes the field values
 * and evicts the contact from ContactCache. Deletion only sets deleted=1 and then cleans up the
 * session links. Successful writes notify observers of ContactProvider.contentUri. All public
 * methods are synchronized on the store instance, so calls through one store never overlap.
 */
package app.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.evleno.crm.model.CrmContact;
import com.evleno.crm.model.CrmDefinition;
import com.evleno.crm.model.CrmField;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Map;

public final class CrmContactStore extends BackStack.DatabaseAccessor implements Closeable {
    private static final String TAG = "CRMDBH";
    /**
     * Only the two columns upsertContact needs in order to match an incoming contact by crm_id and
     * compare modification times.
     */
    private static final String[] CONTACT_COLUMNS = new String[] { "_id", "crm_last_modified" };

    public CrmContactStore(Context context) {
        super(context);
    }

    /**
     * Returns the contact with local id contactId, or null when no row matches or a query throws
     * (the exception is logged). The contact row sets the type and base fields, then the keyvalue
     * rows for the same id fill in the field values.
     */
    public final synchronized CrmContact getContact(long contactId) {
        Cursor cursor = null;
        try {
            cursor = databaseHelper.getReadableDatabase().query(
                    "showpadcontacts",
                    null,
                    "_id=" + contactId,
                    null,
                    null,
                    null,
                    null);

            if (cursor.moveToFirst()) {
                // The stored type goes through CodeTable.normalize before it picks the CrmContact
                // type.
                int typeInt = CodeTable.normalize(CursorUtils.getInt(cursor, "type"));
                CrmContact contact = new CrmContact(typeInt, contactId);
                contact.loadFromCursor(cursor, null);
                // The first cursor is closed before the variable is reused, so the finally block
                // only has the keyvalue cursor left to close.
                CursorUtils.closeQuietly(cursor);
                cursor = databaseHelper.getReadableDatabase().query(
                        "keyvalue",
                        null,
                        "contact_id=" + contactId,
                        null,
                        null,
                        null,
                        null);
                contact.loadFieldValues(cursor);
                return contact;
            }
        } catch (Exception e) {
            Logger.warning(TAG, e.getMessage(), e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Rewrites an existing contact as type newType under the same id, inside one transaction.
     * Contacts already of type 2 or 3 are refused. Converting to 2 needs both accountId and
     * accountName, converting to 3 needs neither, and any other target is refused. Each refusal is
     * logged and returns false. For example, newType 3 with a non-empty accountName returns false
     * before the database is opened.
     */
    public final synchronized boolean convertContact(CrmContact contact, int newType, String accountId, String accountName) {
        // Type 2 is a service contact, type 3 a service lead.
        switch(contact.type) {
            case 2:
                Logger.warning(TAG, "Converting a non-Evleno contact is not possible. currentType = serviceContact");
                return false;
            case 3:
                Logger.warning(TAG, "Converting a non-Evleno contact is not possible. currentType = serviceLead");
                return false;
        }

        switch (newType) {
            case 2:
                if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(accountName)) {
                    Logger.warning(TAG, "Cannot convert to contact without accountId or accountName");
                    return false;
                }
                break;
            case 3:
                if (!TextUtils.isEmpty(accountId) || !TextUtils.isEmpty(accountName)) {
                    Logger.warning(TAG, "Trying to convert to lead with an accountId??");
                    return false;
                }
                break;
            default:
                Logger.warning(TAG, "Converting to type:  " + newType + "  is not possible.");
                return false;
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            CrmDefinition currentDefinition = contact.getDefinition();
            CrmDefinition newDefinition = SessionManager.getInstance().getDialogTinter().getDefinition(newType);

            // Deleting old values, not needed anymore
            db.delete("keyvalue", "contact_id=" + contact.getId(), null);

            // Returning here without setTransactionSuccessful makes endTransaction roll back the
            // keyvalue delete above, so the old field values stay in place.
            if (currentDefinition == null || newDefinition == null) {
                Logger.warning(TAG, "Old or New definitions are null");
                return false;
            }

            // Create a contact of the new type with the same id, copying names, e-mail and the account fields.
            String oldEmail = contact.getEmail();
            String oldOrganisationName = contact.getDisplayName();
            String oldFirstName = contact.getFirstName();
            String oldLastName = contact.getLastName();
            // Only the e-mail, the first and last names, the display name (stored as organisation)
            // and the two account fields carry over; the old contact's other field values are not
            // copied.
            CrmContact newContact = new CrmContact(newType, contact.getId());
            newContact.setEmail(oldEmail);
            newContact.setFirstName(oldFirstName);
            newContact.setOrganisation(oldOrganisationName);
            newContact.setLastName(oldLastName);
            newContact.setAccountId(accountId);
            newContact.setAccountName(accountName);

            // When the id is not -1, upsertContact takes its update-by-id path with
            // updateNonEmptyFields true, then writes whatever field values the new contact holds.
            upsertContact(db, newContact, true);
            db.setTransactionSuccessful();
            context.getContentResolver().notifyChange(ContactProvider.contentUri, null);
            return true;
        } catch (Exception e) {
            // Any exception, including the one upsertContact throws when an insert fails, leaves
            // the transaction unmarked, so the whole conversion rolls back.
            Logger.warning(TAG, e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Soft-deletes a stored contact by setting deleted=1 instead of removing the row. A contact
     * whose id is -1 has no stored row, so the method returns false. Observers are notified only
     * after both the flag update and the orphan cleanup have run.
     */
    public final synchronized boolean deleteContact(CrmContact contact) {
        long contactId = contact.getId();

        if (contactId != -1) {
            try {
                ContentValues args = new ContentValues();
                args.put("deleted", 1);

                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                db.update("showpadcontacts", args, "_id=" + String.valueOf(contactId), null);

                // The update above runs outside any transaction, so the deleted flag stays even if
                // this cleanup rolls back.
                removeOrphanedRows(db);

                context.getContentResolver().notifyChange(ContactProvider.contentUri, null);

                return true;
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage(), e);
                return false;
            }
        }

        return false;
    }

    /**
     * Removes session data that has no live contacts left, in one transaction; deleteContact calls
     * it after flagging a contact.
     */
    private synchronized void removeOrphanedRows(SQLiteDatabase db) {
        try {
            // The HAVING test below matches a session when COUNT equals SUM(deleted). With three
            // linked contacts all at deleted=1 that is 3 = 3; with one still live the sum is 2 and
            // the session is kept.
            db.beginTransaction();

            // If all contacts in contactSession equal deleted remove selected collection and associated items.
            db.execSQL("DELETE FROM personal_catalog WHERE personal_catalog._id IN ( " +
                    "SELECT csc_showcase_id FROM contactsession_contact JOIN contactview on csc_contact_id = contactview._id " +
                    "GROUP BY csc_showcase_id HAVING COUNT(csc_contact_id) = SUM(deleted) " +
                    ")", new String[]{});

            // remove items for first query.
            db.execSQL("DELETE FROM contactsession_items WHERE contactsession_items.ci_catalog_id IN ( " +
                    "SELECT csc_showcase_id FROM contactsession_contact JOIN contactview on csc_contact_id = contactview._id " +
                    "GROUP BY csc_showcase_id HAVING COUNT(csc_contact_id) = SUM(deleted) " +
                    ")", new String[]{});

            // The links to deleted contacts go last because both queries above group
            // contactsession_contact rows to find fully deleted sessions; deleting the links first
            // would hide those sessions from them.
            db.execSQL("DELETE FROM contactsession_contact WHERE contactsession_contact.csc_contact_id IN " +
                    "( SELECT _id FROM showpadcontacts WHERE deleted=1 )", new String[]{});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Failures are ignored; the transaction is rolled back.
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes every contact of type 2 or 3 with their keyvalue rows, without a transaction; errors
     * are logged and not reported to the caller. The keyvalue delete comes first because its
     * subquery finds ids in showpadcontacts, which the second statement empties.
     */
    public final synchronized void deleteServiceContacts() {
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();

            db.execSQL("DELETE FROM keyvalue WHERE keyvalue.contact_id IN (" +
                    "SELECT _id FROM showpadcontacts WHERE type " +
                    "IN (2, 3))", new String[]{});
            db.delete("showpadcontacts", "type IN (?, ?)", new String[] { Integer.toString(2), Integer.toString(3) });
            context.getContentResolver().notifyChange(ContactProvider.contentUri, null);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
        }
    }

    /**
     * Upserts every contact in one transaction, so a single failure rolls back the whole batch and
     * returns false. updateNonEmptyFields is false here, unlike in saveContact and convertContact.
     * An empty list still commits and notifies observers.
     */
    public final synchronized boolean saveContacts(ArrayList<CrmContact> contacts) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (CrmContact contact : contacts) {
                upsertContact(db, contact, false);
            }
            db.setTransactionSuccessful();
            context.getContentResolver().notifyChange(ContactProvider.contentUri, null);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes one contact and its field values; the caller supplies the transaction. A local id
     * other than -1 updates that row. Otherwise a non-empty crm_id is looked up, and a stored row
     * with an older crm_last_modified is updated and its id adopted. Every remaining case,
     * including an empty crm_id, inserts a new row.
     */
    private static void upsertContact(SQLiteDatabase database, CrmContact contact, boolean updateNonEmptyFields) {
        contact.reset();

        long contactId = 0;
        boolean insertContact = true;
        if (contact.getId() != -1) {
            contactId = contact.getId();
            insertContact = false;

            database.update("showpadcontacts", contact.toContentValues(updateNonEmptyFields),
                    "_id=" + String.valueOf(contactId), null);
        } else if (!TextUtils.isEmpty(contact.getCrmId())) {
            Cursor crmId = null;
            try {
                crmId = database.query("showpadcontacts", CONTACT_COLUMNS, "crm_id=?",
                        new String[]{contact.getCrmId()}, null, null, null);
                // When no row has this crm_id, insertContact stays true and the contact is
                // inserted below.
                if (crmId.moveToNext()) {
                    contactId = CursorUtils.getLong(crmId, "_id");
                    long lastModified = CursorUtils.getLong(crmId, "crm_last_modified");
                    // Only a strictly newer incoming copy replaces the stored one. With stored 500
                    // and incoming 500 the method returns early, writing no field values and
                    // keeping the cache entry.
                    if (lastModified < contact.getLastModified()) {
                        contact.setRecordId(contactId);
                        insertContact = false;

                        database.update("showpadcontacts", contact.toContentValues(updateNonEmptyFields),
                                "_id=" + String.valueOf(contactId), null);
                    } else {
                        // The stored contact is at least as recent; leave it untouched.
                        return;
                    }
                }
            } finally {
                CursorUtils.closeQuietly(crmId);
            }
        }

        if (insertContact) {
            // CONFLICT_IGNORE makes insertWithOnConflict return -1 instead of throwing when a
            // constraint blocks the row. The check below turns that into an exception so the
            // caller's transaction rolls back.
            contactId = database.insertWithOnConflict("showpadcontacts", null,
                contact.toContentValues(updateNonEmptyFields),
                SQLiteDatabase.CONFLICT_IGNORE);

            if (contactId < 0)
                throw new RuntimeException("Could not insert contact");
            // The new row id is recorded on the contact, and the loop below writes it into every
            // keyvalue row.
            contact.setRecordId(contactId);
        }

        // Field values are written only for keys the contact's definition knows and has enabled;
        // other keys are skipped. Each row binds contact_id, the internal key and the field's
        // original name as external_key, and then the value binds its own columns.
        StatementBinder binder = new StatementBinder(database, "keyvalue");
        CrmDefinition definition = contact.getDefinition();
        for (Map.Entry<String, FieldValue> entry : contact.getFieldValues().entrySet()) {
            String internalKey = entry.getKey();
            CrmField field = definition.fields.getByKey(internalKey);
            if (field != null && field.isEnabled()) {
                binder.statement = binder.getStatement(true);
                binder.statement.clearBindings();
                binder.statement.bindLong(binder.indexOf("contact_id"), contactId);
                String key = entry.getKey();
                if (key == null) {
                    binder.statement.bindNull(binder.indexOf("key"));
                } else {
                    binder.statement.bindString(binder.indexOf("key"), key);
                }
                String externalKey = field.getOriginalName();
                if (externalKey == null) {
                    binder.statement.bindNull(binder.indexOf("external_key"));
                } else {
                    binder.statement.bindString(binder.indexOf("external_key"), externalKey);
                }
                entry.getValue().bindTo(binder);
                binder.execute();
            }
        }

        // The cached copy for this id is dropped, so later reads see the rows just written.
        ContactCache.SingletonHolder.INSTANCE.cache.remove(contact.getId());
    }

    /**
     * Upserts one contact in its own transaction, then notifies both the contact list URI and the
     * URI for this contact's id. The id is read only after the upsert has run.
     */
    public final synchronized boolean saveContact(CrmContact contact) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            upsertContact(db, contact, true);
            db.setTransactionSuccessful();
            context.getContentResolver().notifyChange(
                    ContactProvider.contentUri,
                    null);

            Uri itemsUri = ContentUris.withAppendedId(
                    ContactProvider.contentUri,
                    contact.getId());

            context.getContentResolver().notifyChange(itemsUri, null);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }
    }
}
