// Stand-in for Realm's io.realm.internal.Row (Realm's AAR is native-only): access to the columns of one row.
package io.realm.internal;

public interface Row {
    Table getTable();

    long getIndex();

    boolean isAttached();

    String getString(long columnIndex);

    long getLong(long columnIndex);

    boolean getBoolean(long columnIndex);

    boolean isNull(long columnIndex);

    void setString(long columnIndex, String value);

    void setLong(long columnIndex, long value);

    void setBoolean(long columnIndex, boolean value);

    void setNull(long columnIndex);
}
