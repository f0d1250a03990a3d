/*
 * Adapts any object to the lifecycle observer interface. Each state change is passed, together
 * with the wrapped object, to ObserverMethodsCache.instance.invokeCallbacks. This class holds no
 * state apart from the wrapped object.
 */
package app.ui;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

/**
 * Delivers lifecycle events to an observer's {@link android.arch.lifecycle.OnLifecycleEvent}
 * methods.
 */
final class ReflectiveGenericLifecycleObserver implements GenericLifecycleObserver {
    private final Object wrapped;

    ReflectiveGenericLifecycleObserver(Object wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        ObserverMethodsCache.instance.invokeCallbacks(wrapped, source, event);
    }
}
