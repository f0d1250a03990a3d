package app.ui;

/**
 * A model object bound to a row of a realm.
 */
public interface ManagedObjectProxy extends RealmModel {

    /** Binds the proxy to the row of the calling thread's object context. */
    void initialize();

    ProxyState<?> ˎ();

    /** An unmanaged copy and the smallest depth it was copied at. */
    final class if_<E extends RealmModel> {
        public int ˎ;
        public final E ˋ;

        public if_(int minDepth, E object) {
            this.ˎ = minDepth;
            this.ˋ = object;
        }
    }
}
