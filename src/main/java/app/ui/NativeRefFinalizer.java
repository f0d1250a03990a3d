/*
 * Runs a loop that blocks on the reference queue and calls cleanup on each reference the garbage
 * collector enqueues, freeing Realm native resources. An interrupt ends the loop for good.
 */
package app.ui;

import io.realm.internal.NativeObjectReference;
import io.realm.log.RealmLog;

import java.lang.ref.ReferenceQueue;

//Handles the weak references to cleanup native resources
public final class NativeRefFinalizer implements Runnable{

    private ReferenceQueue<NativeResource> referenceQueue;

    public NativeRefFinalizer(ReferenceQueue<NativeResource> referenceQueue) {
        this.referenceQueue = referenceQueue;
    }

    public NativeRefFinalizer() {
    }

    @Override
    public void run() {
        try {
            while (true) {
                ((NativeObjectReference) (Object) referenceQueue.remove()).cleanup();
            }
        } catch (InterruptedException ex) {
            // Restores the interrupt flag, which the InterruptedException cleared, so the thread's
            // owner can still see it.
            Thread.currentThread().interrupt();
            RealmLog.warn("The FinalizerRunnable thread has been interrupted. Native resources cannot be freed anymore");
            return;
        }
    }

    public interface DialogCallback {

        void onCancel();
    }
}
