/*
 * Object store over a Realm table; the public constructor builds its column info from the table,
 * the package-private one takes ready ColumnInfo.
 */
package app.ui;

import io.realm.internal.Table;

public final class TableRealmObjectStore extends RealmObjectStore {

    TableRealmObjectStore(BaseRealm baseRealm, RealmSchema realmSchema, Table table, ColumnInfo columnInfo) {
        super(baseRealm, realmSchema, table, columnInfo);
    }

    public TableRealmObjectStore(BaseRealm baseRealm, RealmSchema realmSchema, Table table) {
        super(baseRealm, realmSchema, table, new RealmObjectStore.TableInfo(table));
    }
}
