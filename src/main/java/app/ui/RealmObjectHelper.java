package app.ui;

/**
 * Base of the model classes a realm stores.
 */
public abstract class RealmObjectHelper implements RealmModel {

    /** An unmanaged object is always valid; a managed one while its realm is open and its row exists. */
    public static boolean isValid(RealmModel object) {
        if (object instanceof ManagedObjectProxy) {
            ProxyState<?> state = ((ManagedObjectProxy) object).realmGet$proxyState();
            return state.realm != null && !state.realm.isClosed() && state.row != null && state.row.isAttached();
        }
        return true;
    }
}
