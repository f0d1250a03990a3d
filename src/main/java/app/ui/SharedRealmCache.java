/*
 * Realm wrapper created through the static factory. On construction it registers a callback with
 * the global reference count that may set the schema version, then exposes an UnmanagedRealmCache
 * as its schema cache.
 */
package app.ui;

import io.realm.RealmCache;
import io.realm.internal.OsObjectStore;

public class SharedRealmCache extends BaseRealm {
    private final RealmSchema internalCache;

    private SharedRealmCache(RealmCache realmCache) {
        super(realmCache, null);
        final SharedRealmCache self = this;
        // Once no other instance holds the realm, mark an unversioned realm's schema version.
        RealmCache.invokeWithGlobalRefCount(realmCache.configuration, new RealmCache.Callback() {
            @Override
            public final void onResult(int asyncTaskCount) {
                // Returns early if async tasks are pending or a version is already stored, so no
                // transaction is opened needlessly.
                if (asyncTaskCount > 0 || OsObjectStore.getSchemaVersion(self.realm) != -1) {
                    return;
                }
                self.realm.beginTransaction();
                // The version is checked again inside the transaction, so a version set between
                // the first check and beginTransaction is left untouched.
                if (OsObjectStore.getSchemaVersion(self.realm) == -1) {
                    OsObjectStore.setSchemaVersionToZero(self.realm);
                }
                self.realm.commitTransaction();
            }
        });
        // Created once in the constructor, so getCache returns the same instance on every call.
        this.internalCache = new UnmanagedRealmCache(this);
    }

    public static SharedRealmCache create(RealmCache realmCache) {
        return new SharedRealmCache(realmCache);
    }

    @Override
    public final RealmSchema getCache() {
        return this.internalCache;
    }
}
