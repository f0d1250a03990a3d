// Stand-in for Realm's io.realm.RealmCache (Realm's AAR is native-only): counts the open instances of each realm file.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public final class RealmCache {
    private static final Map<String, RealmCache> caches = new HashMap<>();

    public final RealmConfiguration configuration;
    private int globalCount;

    private RealmCache(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    /** Called with the number of instances of the realm that are open in the process. */
    public interface Callback {
        void onResult(int count);
    }

    public static RealmCache get(RealmConfiguration configuration) {
        synchronized (caches) {
            RealmCache cache = caches.get(configuration.getPath());
            if (cache == null) {
                cache = new RealmCache(configuration);
                caches.put(configuration.getPath(), cache);
            }
            return cache;
        }
    }

    public static void invokeWithGlobalRefCount(RealmConfiguration configuration, Callback callback) {
        RealmCache cache = get(configuration);
        synchronized (caches) {
            callback.onResult(cache.globalCount);
        }
    }

    public void acquire() {
        synchronized (caches) {
            globalCount++;
        }
    }

    public void release() {
        synchronized (caches) {
            globalCount--;
        }
    }
}
