/*
 * Schema subclass; the one-argument constructor passes a null SchemaCache.
 */
package app.ui;

final class UnmanagedRealmCache extends RealmSchema {

    UnmanagedRealmCache(BaseRealm baseRealm) {
        super(baseRealm, null);
    }

    UnmanagedRealmCache(BaseRealm baseRealm, SchemaCache schemaCache) {
        super(baseRealm, schemaCache);
    }
}
