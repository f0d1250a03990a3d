// Stand-in for Realm's native object handles (Realm's AAR is native-only): maps the long "pointers" the generated code passes around to in-memory objects.
package io.realm.internal;

import java.util.HashMap;
import java.util.Map;

final class NativeHandles {
    private static final Map<Long, Object> objects = new HashMap<>();
    private static long next = 1;

    static synchronized long register(Object object) {
        long handle = next++;
        objects.put(handle, object);
        return handle;
    }

    @SuppressWarnings("unchecked")
    static synchronized <T> T get(long handle) {
        Object object = objects.get(handle);
        if (object == null) {
            throw new IllegalStateException("Invalid native handle " + handle);
        }
        return (T) object;
    }

    private NativeHandles() {
    }
}
