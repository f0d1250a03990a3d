package app.ui;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

/**
 * Delivers each lifecycle event to the matching callback of a {@link FullLifecycleObserver}.
 */
final class FullLifecycleObserverAdapter implements GenericLifecycleObserver {
    private final FullLifecycleObserver observer;

    FullLifecycleObserverAdapter(FullLifecycleObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
                observer.onCreate(source);
                break;
            case ON_START:
                observer.onStart(source);
                break;
            case ON_RESUME:
                observer.onResume(source);
                break;
            case ON_PAUSE:
                observer.onPause(source);
                break;
            case ON_STOP:
                observer.onStop(source);
                break;
            case ON_DESTROY:
                observer.onDestroy(source);
                break;
            default:
                throw new IllegalArgumentException("ON_ANY must not been send by anybody");
        }
    }
}
