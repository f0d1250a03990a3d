/*
 * Runs every generated adapter for each lifecycle event in two passes over the same adapters. All
 * adapters share one MethodCallsLogger, so a method one adapter has already called is skipped by
 * the others.
 */
package app.ui;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

/**
 * Delivers lifecycle events through several generated adapters, calling each method once even
 * when more than one adapter declares it.
 */
final class CompositeGeneratedAdaptersObserver implements GenericLifecycleObserver {
    private final GeneratedAdapter[] adapters;

    CompositeGeneratedAdaptersObserver(GeneratedAdapter[] adapters) {
        this.adapters = adapters;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // One logger for both passes and all adapters is what keeps a method declared by several
        // adapters from running twice.
        MethodCallsLogger logger = new MethodCallsLogger();
        for (GeneratedAdapter adapter : adapters) {
            adapter.callMethods(source, event, false, logger);
        }
        // The second pass, with true, comes only after every adapter has had its first pass with
        // false.
        for (GeneratedAdapter adapter : adapters) {
            adapter.callMethods(source, event, true, logger);
        }
    }
}
