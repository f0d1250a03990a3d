// Stand-in for Realm's io.realm.internal.UncheckedRow (Realm's AAR is native-only): a row of an in-memory table; writes need a write transaction.
package io.realm.internal;

public class UncheckedRow implements Row {
    private final Table table;
    private final long index;

    UncheckedRow(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    /**
     * The context argument is ignored in this stub, and the row keeps only its table and index,
     * unlike Realm, which registers the native row with the context.
     */
    public static UncheckedRow getByRowIndex(NativeContext context, Table table, long rowIndex) {
        return new UncheckedRow(table, rowIndex);
    }

    @Override
    public Table getTable() {
        return table;
    }

    @Override
    public long getIndex() {
        return index;
    }

    @Override
    public boolean isAttached() {
        return table.isAttached(index);
    }

    @Override
    public String getString(long columnIndex) {
        return (String) table.getValue(columnIndex, index);
    }

    @Override
    public long getLong(long columnIndex) {
        Object value = table.getValue(columnIndex, index);
        return value == null ? 0 : (Long) value;
    }

    @Override
    public boolean getBoolean(long columnIndex) {
        Object value = table.getValue(columnIndex, index);
        return value != null && (Boolean) value;
    }

    @Override
    public boolean isNull(long columnIndex) {
        return table.getValue(columnIndex, index) == null;
    }

    private void checkWritable() {
        if (!table.sharedRealm.isInTransaction()) {
            Table.throwImmutable();
        }
    }

    @Override
    public void setString(long columnIndex, String value) {
        checkWritable();
        table.setValue(columnIndex, index, value);
    }

    @Override
    public void setLong(long columnIndex, long value) {
        checkWritable();
        table.setValue(columnIndex, index, value);
    }

    @Override
    public void setBoolean(long columnIndex, boolean value) {
        checkWritable();
        table.setValue(columnIndex, index, value);
    }

    @Override
    public void setNull(long columnIndex) {
        checkWritable();
        table.setValue(columnIndex, index, null);
    }
}
