/*
 * Serves showcase data (rows of personal_catalog) and what each showcase holds through content
 * URIs. A UriMatcher maps the root, a numeric id, that id's "items" and "contacts" sub-paths,
 * "contact/<id>" and "cleanup" to codes. Each operation switches on the code to choose tables,
 * joins and a where clause, and throws IllegalArgumentException for codes it does not handle.
 * Every branch calls ensureDatabase before it uses the database helper. Writes notify the URI they
 * were given, the same URI that query registers on its cursors, so observers of a URI reload after
 * a write to it.
 */
package app.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class ShowcaseProvider extends DatabaseContentProvider {
    private static final int ITEMS = 1;
    private static final int ITEM = 2;
    private static final int ITEM_ITEMS = 3;
    // Not registered with the matcher; only handled by insert, delete and update
    private static final int SESSION_ITEMS = 4;
    private static final int ITEM_CONTACTS = 5;
    private static final int CONTACT_ITEMS = 7;
    private static final int CLEANUP = 6;
    private static String authority = "evleno.showcase" + ".schneider.release";

    public static final Uri contentUri = Uri.parse("content://" + authority + "/");
    public static final Uri cleanupUri = Uri.withAppendedPath(contentUri, "cleanup");

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // "#" matches only a numeric segment, so ".../12" maps to ITEM and ".../contact/3" to
        // CONTACT_ITEMS, while a non-numeric id matches nothing.
        uriMatcher.addURI(authority, null, ITEMS);
        uriMatcher.addURI(authority, "#", ITEM);
        uriMatcher.addURI(authority, "#/items", ITEM_ITEMS);
        uriMatcher.addURI(authority, "#/contacts", ITEM_CONTACTS);
        uriMatcher.addURI(authority, "contact/#", CONTACT_ITEMS);
        uriMatcher.addURI(authority, "cleanup", CLEANUP);
    }

    public static final Uri getItemsUri(long showcaseId) {
        return Uri.withAppendedPath(ContentUris.withAppendedId(contentUri, showcaseId), "items");
    }
    
    public static final Uri getContactsUri(long showcaseId) {
        return Uri.withAppendedPath(ContentUris.withAppendedId(contentUri, showcaseId), "contacts");
    }
    
    public static final Uri getItemUri(long showcaseId) {
        return ContentUris.withAppendedId(contentUri, showcaseId);
    }
    
    /**
     * Collection URIs get a dir type and a single id gets an item type; CLEANUP has no type and
     * throws like an unknown URI.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case ITEMS:
            case ITEM_ITEMS:
            case ITEM_CONTACTS:
            case CONTACT_ITEMS:
                return "vnd.android.cursor.dir/" + authority;
            case ITEM:
                return "vnd.android.cursor.item/" + authority;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case ITEMS:
                sqb.setTables("personal_catalog");
                super.ensureDatabase();
                // All columns are returned here and in the ITEM branch, because the caller's
                // projection is not passed to the builder.
                cursor = sqb.query(database.getReadableDatabase(), null, selection, selectionArgs,
                        null, null, sortOrder, null);
                break;
            case ITEM:
                sqb.setTables("personal_catalog");
                // The matcher guarantees the first segment is digits, so parseLong does not fail
                // on it.
                long catalogId = Long.parseLong(uri.getPathSegments().get(0));
                sqb.appendWhere("_id=" + catalogId);
                super.ensureDatabase();
                cursor = sqb.query(database.getReadableDatabase(), null, selection, selectionArgs,
                        null, null, sortOrder, null);
                break;
            case ITEM_ITEMS:
                // The asset join accepts an exact id or the id followed by a dot and any suffix;
                // ci_asset_id "abc" matches the assets "abc" and "abc.pdf".
                sqb.setTables("contactsession_items ci JOIN personal_catalog pc ON ( pc._id=ci_catalog_id) " +
                  " LEFT JOIN assets a ON ( asset_id = ci_asset_id OR asset_id LIKE ci_asset_id || '.%') ");
                catalogId = Long.parseLong(uri.getPathSegments().get(0));
                sqb.appendWhere("ci_catalog_id=" + catalogId);
                super.ensureDatabase();
                // Columns are fixed to columns_ci and rows always come in ci_order, whatever
                // projection and sort order the caller passed.
                cursor = sqb.query(database.getReadableDatabase(), PersonalCatalogTable.columns_ci, selection, selectionArgs,
                        null, null, "ci_order", null);
                break;
            case ITEM_CONTACTS:
                // The left join keeps session contacts that have no matching contactview row, with
                // those columns null.
                sqb.setTables("contactsession_contact csc LEFT JOIN contactview cv ON ( cv._id=csc_contact_id) ");
                catalogId = Long.parseLong(uri.getPathSegments().get(0));
                sqb.appendWhere("csc_showcase_id=" + catalogId);
                super.ensureDatabase();
                cursor = sqb.query(database.getReadableDatabase(), ContactViewBuilder.columns, selection, selectionArgs,
                        null, null, sortOrder, null);
                break;
            case CONTACT_ITEMS:
                // Lists the showcases a contact belongs to; parseId reads the contact id from the
                // last segment.
                sqb.setTables("personal_catalog JOIN contactsession_contact ON _id=csc_showcase_id");
                long contactId = ContentUris.parseId(uri);
                sqb.appendWhere("csc_contact_id=" + String.valueOf(contactId));
                super.ensureDatabase();
                cursor = sqb.query(database.getReadableDatabase(), null, selection, selectionArgs, null, null, sortOrder, null);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        
        // Registers for changes on exactly this URI, which the write methods notify.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (uriMatcher.match(uri)) {
            case ITEMS:
                super.ensureDatabase();
                // A failed insert returns -1 and falls through to the "Unsupported URI" exception
                // below, not to an SQLiteException.
                long id = database.getWritableDatabase().insert("personal_catalog", null, values);
                if (id > -1) {
                    getContext().getContentResolver().notifyChange(uri, null);
                    return ContentUris.withAppendedId(contentUri, id);
                }
                break;
            case ITEM_ITEMS:
            // The values are inserted as given, so they must carry the catalog id themselves,
            // because the id in the URI is not applied; the same URI is returned instead of a row
            // URI.
            case SESSION_ITEMS:
                super.ensureDatabase();
                if (database.getWritableDatabase().insert("contactsession_items", null, values) <= -1) {
                    throw new SQLiteException("Something went wrong while inserting " + values);
                }
                getContext().getContentResolver().notifyChange(uri, null);
                return uri;
            case ITEM_CONTACTS:
                super.ensureDatabase();
                if (database.getWritableDatabase().insert("contactsession_contact", null, values) <= -1) {
                    throw new SQLiteException("Something went wrong while inserting " + values);
                }
                getContext().getContentResolver().notifyChange(uri, null);
                return uri;
            default:
                break;
        }
        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        switch (uriMatcher.match(uri)) {
            case ITEMS:
                super.ensureDatabase();
                count = database.getWritableDatabase().delete("personal_catalog", selection,
                        selectionArgs);
                break;
            case ITEM:
                super.ensureDatabase();
                // Deletes exactly this row; the caller's selection is ignored.
                long itemId = Long.parseLong(uri.getPathSegments().get(0));
                count = database.getWritableDatabase().delete("personal_catalog",
                        "_id=" + itemId, null);
                break;
            case ITEM_ITEMS:
                super.ensureDatabase();
                // Removes every item of this catalog, again ignoring the caller's selection.
                long catalogId = Long.parseLong(uri.getPathSegments().get(0));
                count = database.getWritableDatabase().delete("contactsession_items", 
                        "ci_catalog_id=" + catalogId, null); 
                break;
            case SESSION_ITEMS:
                super.ensureDatabase();
                count = database.getWritableDatabase().delete("contactsession_items", selection, selectionArgs);
                break;
            case CLEANUP:
                // The same selection is applied to contact, item and catalog rows in that order
                // and the counts are summed, so its columns must exist in all three tables. With a
                // null selection all three tables are emptied.
                super.ensureDatabase();
                count = 0;
                    count += database.getWritableDatabase().delete("contactsession_contact", selection, selectionArgs);
                super.ensureDatabase();
                    count += database.getWritableDatabase().delete("contactsession_items", selection, selectionArgs);
                super.ensureDatabase();
                count += database.getWritableDatabase().delete("personal_catalog", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // Observers are told only when rows actually changed.
        if (count > 0)
            getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count;

        switch (uriMatcher.match(uri)) {
            case ITEM:
                super.ensureDatabase();
                // Updates only this row; the caller's selection is ignored, though its arguments
                // are still passed on.
                long openId = Long.parseLong(uri.getPathSegments().get(0));
                count = database.getWritableDatabase().update("personal_catalog", values,
                        "_id=" + openId, selectionArgs);
                break;
            case ITEM_ITEMS:
                super.ensureDatabase();
                // Both item codes update contactsession_items with the caller's selection; the
                // catalog id in an ITEM_ITEMS URI is not applied.
                count = database.getWritableDatabase().update("contactsession_items", values, selection, selectionArgs);
                break;
            case SESSION_ITEMS:
                super.ensureDatabase();
                count = database.getWritableDatabase().update("contactsession_items", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        if (count > 0)
            getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
