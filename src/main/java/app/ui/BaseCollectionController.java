/*
 * Shared base for the collection controllers that reads and writes the collection and
 * collection_item tables. Single collections and item lists are read through the content resolver
 * and mapped with the mapper classes. Writes, counts and position queries use dbHelper's writable
 * database directly, so subclasses can run them inside their own transactions. notifyChange lets
 * subclasses tell observers after a write. Removed rows stay in the tables with a 'removed'
 * status, and the count, max-position and renumbering queries skip them.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evleno.content.collections.model.Collection;
import com.evleno.content.collections.model.CollectionItem;

import java.util.ArrayList;

public abstract class BaseCollectionController extends FragmentManagerHost.DatabaseAccess {
    public BaseCollectionController(Context context) {
        super(context);
    }

    /** Tells the observers of uri (loaders, lists) that its data changed. */
    protected final void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Returns the first row at the collection's URI mapped into a new Collection, or null when the
     * query finds no row; the cursor is closed on both paths.
     */
    public Collection getCollection(long collectionId) {
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(CollectionProvider.getCollectionUri(collectionId), null, null, null, null);
            if (cursor.moveToNext()) {
                Collection collection = new Collection();
                CollectionMapper.fromCursor(collection, cursor);
                return collection;
            }
            return null;
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * Counts collections whose status is not 'removed'. COUNT(*) yields one row even for an empty
     * table, so the 0 fallback only covers an empty cursor.
     */
    protected static int countCollections(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query("collection", new String[]{"COUNT(*)"}, "col_status<>'removed'", null, null, null, null);

            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * Returns the number of rows changed, which is 0 when no collection has that id.
     */
    protected final int updateCollection(long collectionId, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.update("collection", values, "_id=?", new String[]{String.valueOf(collectionId)});
    }

    /**
     * Stamps the collection as having updated items. Callers run it inside their transaction, so
     * the stamp commits or rolls back together with the item changes.
     */
    protected final void markCollectionUpdated(long collectionId) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("col_items_status", "updated");
        contentValues.put("col_items_updated_at", System.currentTimeMillis());
        contentValues.put("col_updated_at", System.currentTimeMillis());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update("collection", contentValues, "_id=?", new String[]{String.valueOf(collectionId)});

    }

    /**
     * Items come back sorted by coli_position. With includeRemoved false, soft-deleted rows are
     * filtered out in the query itself; clearCollectionItems and duplicateCollection both pass
     * false.
     */
    public final ArrayList<CollectionItem> getCollectionItems(long collectionId, boolean includeRemoved) {

        ArrayList<CollectionItem> items = new ArrayList<>();
        String where = null;
        if (!includeRemoved) {
            where = "coli_status<>'removed'";
        }
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(CollectionProvider.getCollectionItemsUri(collectionId), null, where, null, "coli_position");
            // The same cursor is wrapped and handed to the mapper alongside it; only the
            // underlying cursor is closed in finally.
            AssetCursor assetCursor = new AssetCursor(cursor);
            while (cursor.moveToNext()) {
                CollectionItem item = new CollectionItem();
                CollectionItemMapper.fromCursor(item, cursor, assetCursor);
                items.add(item);
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        return items;
    }

    /**
     * Highest position among the collection's non-removed items; replaceItems starts appending one
     * past it.
     */
    protected static int getMaxPosition(SQLiteDatabase db, long collectionId) {
        Cursor cursor = null;
        try {
            cursor = db.query("collection_item",
                    new String[]{"MAX(coli_position)"},
                    "coli_collection_id=? AND coli_status<>'removed'",
                    new String[]{String.valueOf(collectionId)}, null, null, null);

            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * Updates one item row by _id and returns the count of rows changed.
     */
    protected final int updateCollectionItem(long itemId, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where = "_id=?";
        String[] selectionArgs = {String.valueOf(itemId)};
        return db.update("collection_item", values, where, selectionArgs);
    }

    // Makes the item positions of every collection contiguous again, skipping removed items.
    public static void renumberPositions(SQLiteDatabase db) {
        Cursor info = null;
        try {
            info = db.query("collection", new String[]{"_id"}, null, null, null, null, null);
            while (info.moveToNext()) {
                long id = info.getLong(0);
                // Each item's new position is the number of non-removed items in the same
                // collection with a smaller position, which gives 0-based ranks; for example
                // positions 0, 1, 4 become 0, 1, 2. Multiplying by 1.0 makes SQLite compare the
                // values as numbers. Items with equal positions get the same rank. Removed items
                // are renumbered too, each by the count of live items before it.
                String sql = "UPDATE collection_item SET coli_position = (  SELECT COUNT(*) FROM collection_item cii WHERE cii.coli_collection_id=?  AND cii.coli_status<> 'removed' AND (cii.coli_position*1.0) < (collection_item.coli_position*1.0)  ) WHERE coli_collection_id=?";
                db.execSQL(sql, new Object[]{id, id});
            }
        } finally {
            CursorUtils.closeQuietly(info);
        }
    }
}
