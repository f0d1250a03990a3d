// Stand-in for Realm's io.realm.exceptions.RealmException (Realm's AAR is native-only).
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    public RealmException(String message) {
        super(message);
    }

    public RealmException(String message, Throwable cause) {
        super(message, cause);
    }
}
