package app.ui;

/**
 * A model object bound to a row of a realm.
 */
public interface ManagedObjectProxy extends RealmModel {

    /** Binds the proxy to the row of the calling thread's object context. */
    void initialize();

    ProxyState<?> realmGet$proxyState();

    /** An unmanaged copy and the smallest depth it was copied at. */
    final class CacheData<E extends RealmModel> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
