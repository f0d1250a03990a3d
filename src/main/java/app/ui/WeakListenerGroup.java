package app.ui;

import java.lang.ref.WeakReference;

/**
 * Clears the loading state of the given sections when the request finishes. The array is held
 * weakly.
 */
public class WeakListenerGroup extends ResponseCallback {
    private final WeakReference<ListSection[]> listeners;

    public WeakListenerGroup(ListSection... listeners) {
        this.listeners = new WeakReference<>(listeners);
    }

    @Override
    public void onFinished(boolean success) {
        // If the array has been collected, nothing happens.
        if (listeners.get() == null) return;
        for (ListSection listener : listeners.get())
            if (listener != null) listener.setLoading(false);
    }
}
