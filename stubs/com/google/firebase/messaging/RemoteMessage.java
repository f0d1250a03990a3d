// Stand-in for Firebase Cloud Messaging's RemoteMessage (the app reads its data fields, which the served firebase-messaging keeps private): one received message, its extras and its data map.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

public final class RemoteMessage {
    /** The message's extras as delivered. */
    public final Bundle ˎ;
    /** The data map, built from the extras on first use. */
    public Map<String, String> ˊ;

    public RemoteMessage(Bundle extras) {
        this.ˎ = extras;
    }

    @Override
    public String toString() {
        return "RemoteMessage" + ˎ;
    }
}
