// Stand-in for Realm's io.realm.internal.OsObjectStore (Realm's AAR is native-only): the schema version of a realm (-1 while unversioned).
package io.realm.internal;

public final class OsObjectStore {
    public static long getSchemaVersion(SharedRealm sharedRealm) {
        synchronized (sharedRealm.store) {
            return sharedRealm.store.schemaVersion;
        }
    }

    /** Marks an unversioned realm as version 0; needs a write transaction. */
    public static void setSchemaVersionToZero(SharedRealm sharedRealm) {
        if (!sharedRealm.isInTransaction()) {
            Table.throwImmutable();
        }
        synchronized (sharedRealm.store) {
            sharedRealm.store.schemaVersion = 0;
        }
    }

    private OsObjectStore() {
    }
}
