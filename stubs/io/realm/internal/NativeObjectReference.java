// Stand-in for Realm's io.realm.internal.NativeObjectReference (Realm's AAR is native-only): a phantom reference that frees a native resource.
package io.realm.internal;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;

public final class NativeObjectReference extends PhantomReference<Object> {
    private final long handle;

    public NativeObjectReference(Object referent, long handle, ReferenceQueue<Object> queue) {
        super(referent, queue);
        this.handle = handle;
    }

    /** In-memory objects are freed by the garbage collector; nothing native is left to release. */
    public void cleanup() {
        clear();
    }
}
