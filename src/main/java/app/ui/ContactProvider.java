/*
 * Exposes the contact database to content resolvers as read-only views plus a single-row update.
 * Each URI maps to one of four cases: the root lists contactview rows, root/<id> returns one of
 * those rows, items/<id> returns a contact's keyvalue rows, and accounts returns one
 * showpadcontacts row per account. Every query cursor is registered on its URI for change
 * notification. Update accepts only root/<id> and notifies the root URI. Insert is not supported,
 * and delete empties both stored tables.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class ContactProvider extends DatabaseContentProvider {
    private static String authority = "evleno.crm.contacts" + ".schneider.release";
    public static final Uri contentUri             = Uri.parse("content://" + authority + "/");
    public static final Uri itemsUri               = Uri.parse("content://" + authority + "/items");
    public static final Uri accountsUri            = Uri.parse("content://" + authority + "/accounts");

    private static final UriMatcher uriMatcher;

    static {
        // getType, query and update share these codes: 1 is the root, 2 the root plus a numeric
        // id, 3 items plus a numeric id, and 4 accounts. Any other URI becomes NO_MATCH and is
        // rejected with IllegalArgumentException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, null,         1);
        uriMatcher.addURI(authority, "#",          2);
        uriMatcher.addURI(authority, "items/#",    3);
        uriMatcher.addURI(authority, "accounts",   4);
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + authority;
            case 2:
                // Only the single-contact URI reports an item type; the keyvalue and account lists
                // report directory types.
                return ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + authority;
            case 3:
                return ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + authority;
            case 4:
                return ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + authority;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor cursor;

        switch (uriMatcher.match(uri)) {
            case 1:
                qb.setTables("contactview");
                ensureDatabase();
                cursor = qb.query(database.getReadableDatabase(), projection, selection,
                        selectionArgs, null, null, sortOrder, null);
                break;
            case 2:
                qb.setTables("contactview");
                ensureDatabase();
                cursor = qb.query(database.getReadableDatabase(),
                        projection,
                        "_id=" + ContentUris.parseId(uri), null, null, null, null, "1");
                break;
            case 3:
                qb.setTables("keyvalue");
                ensureDatabase();
                cursor = qb.query(database.getReadableDatabase(),
                        null,
                        "contact_id=" + ContentUris.parseId(uri), null, null, null, null, null);
                break;
            case 4:
                qb.setTables("showpadcontacts");
                // SQLiteQueryBuilder ANDs this condition with any caller selection, and grouping
                // by crm_account_id yields one row per account.
                qb.appendWhere("crm_account_name IS NOT NULL ");
                ensureDatabase();
                cursor = qb.query(database.getReadableDatabase(),
                        projection, selection, selectionArgs, "crm_account_id", null, sortOrder, null);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // Registering the cursor on its URI lets loaders re-query when a change is announced for
        // that URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new NoSuchMethodError();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ensureDatabase();
        // Every row of both tables is removed, regardless of the URI or selection passed in.
        database.getWritableDatabase().delete("showpadcontacts", null, null);
        ensureDatabase();
        database.getWritableDatabase().delete("keyvalue", null, null);
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case 2:
                String where = "_id=" + ContentUris.parseId(uri);
                int num;
                ensureDatabase();
                // A notification goes out only when at least one row changed; an id with no
                // matching row returns 0 and notifies nobody.
                if ((num = database.getWritableDatabase().update("showpadcontacts", values, where, null)) > 0) {
                    getContext().getContentResolver().notifyChange(contentUri, null);
                }
                return num;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }
}
