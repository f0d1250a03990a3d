// Stand-in for Firebase's FirebaseInstanceId (the served firebase-iid needs an initialized FirebaseApp): the push registration token of this app instance, made here once per process since no Firebase server is reachable.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The registration token. */
    public String getToken() {
        return token;
    }
}
