// Stand-in for Realm's io.realm.internal.OsObject (Realm's AAR is native-only): creates rows keyed by a primary key.
package io.realm.internal;

public final class OsObject {
    /** Adds a row holding the primary key; a key already in the table is refused. */
    public static long createRowWithPrimaryKey(Table table, long primaryKeyColumnIndex, Object primaryKeyValue) {
        if (!table.sharedRealm.isInTransaction()) {
            Table.throwImmutable();
        }
        if (primaryKeyValue != null && Table.nativeFindFirstString(table.nativePtr, primaryKeyColumnIndex, primaryKeyValue.toString()) != -1) {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        long rowIndex = table.addEmptyRow();
        table.setValue(primaryKeyColumnIndex, rowIndex, primaryKeyValue);
        return rowIndex;
    }

    private OsObject() {
    }
}
