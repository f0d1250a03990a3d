package app.ui;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

/**
 * Delivers lifecycle events through one generated adapter: first the event's own methods, then
 * the ON_ANY ones.
 */
final class SingleGeneratedAdapterObserver implements GenericLifecycleObserver {
    private final GeneratedAdapter adapter;

    SingleGeneratedAdapterObserver(GeneratedAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        adapter.callMethods(source, event, false, null);
        adapter.callMethods(source, event, true, null);
    }
}
