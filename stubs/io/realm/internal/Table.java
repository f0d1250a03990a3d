// Stand-in for Realm's io.realm.internal.Table (Realm's AAR is native-only): a table of rows kept in memory; deleted rows stay as empty slots so row indices never move.
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.List;

public class Table {
    public final long nativePtr;
    public final SharedRealm sharedRealm;
    public final NativeContext context = new NativeContext();

    private final String name;
    private final OsObjectSchemaInfo schema;

    Table(SharedRealm sharedRealm, String name, OsObjectSchemaInfo schema) {
        this.sharedRealm = sharedRealm;
        this.name = name;
        this.schema = schema;
        this.nativePtr = NativeHandles.register(this);
    }

    /** Thrown for a change outside a write transaction. */
    public static void throwImmutable() {
        throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    /** Thrown when a new row would repeat an existing primary key. */
    public static void throwDuplicatePrimaryKeyException(Object primaryKey) {
        throw new io.realm.exceptions.RealmException("Primary key value already exists: " + primaryKey + " .");
    }

    public long getNativePtr() {
        return nativePtr;
    }

    public String getName() {
        return name;
    }

    public static String nativeGetName(long nativePtr) {
        return NativeHandles.<Table>get(nativePtr).name;
    }

    public long getColumnCount() {
        return schema.properties.size();
    }

    public String getColumnName(long columnIndex) {
        return schema.properties.get((int) columnIndex).name;
    }

    public RealmFieldType getColumnType(long columnIndex) {
        return schema.properties.get((int) columnIndex).type;
    }

    /** Returns the index of the named column, or -1. */
    public long getColumnIndex(String columnName) {
        for (Property property : schema.properties) {
            if (property.name.equals(columnName)) {
                return property.columnIndex;
            }
        }
        return -1;
    }

    public long getPrimaryKey() {
        for (Property property : schema.properties) {
            if (property.primaryKey) {
                return property.columnIndex;
            }
        }
        return -1;
    }

    List<Object[]> rows() {
        return sharedRealm.rows(name);
    }

    /** Number of row slots, deleted ones included. */
    public long size() {
        synchronized (sharedRealm.store) {
            return rows().size();
        }
    }

    public boolean isAttached(long rowIndex) {
        synchronized (sharedRealm.store) {
            return rowIndex >= 0 && rowIndex < rows().size() && rows().get((int) rowIndex) != null;
        }
    }

    public Object getValue(long columnIndex, long rowIndex) {
        synchronized (sharedRealm.store) {
            Object[] row = rows().get((int) rowIndex);
            if (row == null) {
                throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
            }
            return row[(int) columnIndex];
        }
    }

    void setValue(long columnIndex, long rowIndex, Object value) {
        synchronized (sharedRealm.store) {
            Object[] row = rows().get((int) rowIndex);
            if (row == null) {
                throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
            }
            Property property = schema.properties.get((int) columnIndex);
            if (value == null && property.required) {
                throw new IllegalArgumentException("Trying to set non-nullable field '" + property.name + "' to null.");
            }
            row[(int) columnIndex] = value;
        }
    }

    /** Adds a row with each column at its default (0, false, or null where the column may be null). */
    long addEmptyRow() {
        synchronized (sharedRealm.store) {
            Object[] row = new Object[schema.properties.size()];
            for (Property property : schema.properties) {
                if (property.required && property.type == RealmFieldType.INTEGER) {
                    row[(int) property.columnIndex] = 0L;
                } else if (property.required && property.type == RealmFieldType.BOOLEAN) {
                    row[(int) property.columnIndex] = false;
                }
            }
            rows().add(row);
            return rows().size() - 1;
        }
    }

    /**
     * Unlike Realm, which moves the last row into the freed slot, this stub only nulls the slot,
     * so size() still counts it and the other rows keep their indices.
     */
    public void moveLastOver(long rowIndex) {
        if (!sharedRealm.isInTransaction()) {
            throwImmutable();
        }
        synchronized (sharedRealm.store) {
            rows().set((int) rowIndex, null);
        }
    }

    public void setString(long columnIndex, long rowIndex, String value) {
        if (!sharedRealm.isInTransaction()) {
            throwImmutable();
        }
        setValue(columnIndex, rowIndex, value);
    }

    /**
     * The isDefault flag is ignored in this stub, and no write-transaction check is made before
     * setValue, unlike setString.
     */
    public static void nativeSetLong(long nativePtr, long columnIndex, long rowIndex, long value, boolean isDefault) {
        NativeHandles.<Table>get(nativePtr).setValue(columnIndex, rowIndex, value);
    }

    public static void nativeSetString(long nativePtr, long columnIndex, long rowIndex, String value, boolean isDefault) {
        NativeHandles.<Table>get(nativePtr).setValue(columnIndex, rowIndex, value);
    }

    public static void nativeSetBoolean(long nativePtr, long columnIndex, long rowIndex, boolean value, boolean isDefault) {
        NativeHandles.<Table>get(nativePtr).setValue(columnIndex, rowIndex, value);
    }

    public static void nativeSetNull(long nativePtr, long columnIndex, long rowIndex, boolean isDefault) {
        NativeHandles.<Table>get(nativePtr).setValue(columnIndex, rowIndex, null);
    }

    /** Returns the index of the first row holding the value in the column, or -1. */
    public static long nativeFindFirstString(long nativePtr, long columnIndex, String value) {
        Table table = NativeHandles.get(nativePtr);
        synchronized (table.sharedRealm.store) {
            List<Object[]> rows = table.rows();
            for (int i = 0; i < rows.size(); i++) {
                Object[] row = rows.get(i);
                if (row != null && value.equals(row[(int) columnIndex])) {
                    return i;
                }
            }
        }
        return -1;
    }
}
