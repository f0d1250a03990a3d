// Stand-in for Realm's io.realm.log.RealmLog (Realm's AAR is native-only): Realm's logger, written to Android's log.
package io.realm.log;

import android.util.Log;

public final class RealmLog {
    public static void warn(String message) {
        Log.w("REALM_JAVA", message);
    }

    private RealmLog() {
    }
}
