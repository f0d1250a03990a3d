package app.ui;

import java.lang.ref.WeakReference;

/**
 * Clears the loading state of the given sections when the request finishes. The array is held
 * for as long as this callback is.
 */
public class WeakListenerGroup extends ResponseCallback {
    private final WeakReference<ListSection[]> listeners;
    private final ListSection[] sections;

    public WeakListenerGroup(ListSection... listeners) {
        this.listeners = new WeakReference<>(listeners);
        this.sections = listeners;
    }

    @Override
    public void onFinished(boolean success) {
        // If the array has been collected, nothing happens.
        ListSection[] array = listeners.get();
        if (array == null) return;
        for (ListSection listener : array)
            if (listener != null) listener.setLoading(false);
    }
}
