/*
 * Maps model classes to their tables and column indices. Both are reached through static methods
 * on each class's proxy, called by name through RealmProxyMediator.invoke. Tables are cached per
 * RealmSchema in a plain HashMap. Column info is cached in a SchemaCache that is passed in, and
 * its lookup is synchronized.
 */
package app.ui;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Table;

/**
 * The model classes of a realm: their tables and column indices.
 */
public class RealmSchema {

    /** Column indices of each model class, resolved once from its expected schema. */
    public static final class SchemaCache {
        private final Map<Class<?>, ColumnInfo> columnInfos = new HashMap<>();

        /**
         * Because the lookup is synchronized, the check and the put happen as one step: concurrent
         * callers create each class's column info only once.
         */
        public synchronized ColumnInfo getColumnInfo(Class<?> clazz) {
            ColumnInfo info = columnInfos.get(clazz);
            if (info == null) {
                // Only this class's expected schema is wrapped, so createColumnInfo resolves this
                // class's columns alone.
                OsSchemaInfo schemaInfo = new OsSchemaInfo(Collections.singletonList(expectedSchema(clazz)));
                // The method is named as a string. If it is renamed on the proxy, this fails only
                // at runtime.
                info = (ColumnInfo) RealmProxyMediator.invoke(clazz, "createColumnInfo", schemaInfo);
                columnInfos.put(clazz, info);
            }
            return info;
        }
    }

    protected final BaseRealm baseRealm;
    public final SchemaCache schemaCache;
    private final Map<Class<?>, Table> tables = new HashMap<>();

    public RealmSchema(BaseRealm baseRealm, SchemaCache schemaCache) {
        this.baseRealm = baseRealm;
        this.schemaCache = schemaCache;
    }

    static OsObjectSchemaInfo expectedSchema(Class<?> clazz) {
        return (OsObjectSchemaInfo) RealmProxyMediator.invoke(clazz, "getExpectedObjectSchemaInfo");
    }

    /** The table of a model class, created on first use. */
    public Table getTable(Class<?> clazz) {
        Table table = tables.get(clazz);
        if (table == null) {
            // Only the first request for a class asks the underlying realm for its table. Later
            // calls return the cached Table.
            table = baseRealm.realm.getTable(expectedSchema(clazz));
            tables.put(clazz, table);
        }
        return table;
    }
}
