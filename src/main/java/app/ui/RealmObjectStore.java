/*
 * Bundles what one model class's store works with: its realm, the schema, its table and its column
 * indices, all fixed at construction. TableInfo builds the indices by reading the columns of an
 * existing table.
 */
package app.ui;

import io.realm.internal.Table;

/**
 * The schema of one class of a realm, over its table.
 */
public class RealmObjectStore {

    /** Column indices read from the table itself. */
    public static final class TableInfo extends ColumnInfo {
        public TableInfo(Table table) {
            // Every column is visited in table order and mapped by name to its index and type.
            // Indices are long because the table counts columns in long.
            for (long i = 0; i < table.getColumnCount(); i++) {
                indicesMap.put(table.getColumnName(i), new ColumnInfo.ColumnDetails(i, table.getColumnType(i)));
            }
        }

        @Override
        protected void copy(ColumnInfo src, ColumnInfo dst) {
            // Clearing first means dst ends with exactly src's columns, with no stale entries left
            // behind.
            dst.indicesMap.clear();
            dst.indicesMap.putAll(src.indicesMap);
        }
    }

    protected final BaseRealm realm;
    protected final RealmSchema schema;
    protected final Table table;
    protected final ColumnInfo columnInfo;

    RealmObjectStore(BaseRealm realm, RealmSchema schema, Table table, ColumnInfo columnInfo) {
        this.realm = realm;
        this.schema = schema;
        this.table = table;
        this.columnInfo = columnInfo;
    }
}
