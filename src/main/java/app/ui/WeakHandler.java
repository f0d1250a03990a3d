/*
 * Handler that holds its target weakly, so pending messages don't keep it reachable.
 */
package app.ui;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakHandler<T> extends Handler {
    protected WeakReference<T> reference;

    public WeakHandler(T t) {
        this.reference = new WeakReference<>(t);
    }
}
