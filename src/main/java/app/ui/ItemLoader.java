package app.ui;

import android.content.Context;

/**
 * Single-value counterpart of ListLoader: caches the last delivered value and redelivers it on
 * restart.
 */
public abstract class ItemLoader<T> extends AsyncLoader<T> {

    private T value;
    protected ForceLoadContentObserver observer = new ForceLoadContentObserver();

    public abstract T loadValue();

    public ItemLoader(Context context) {
        super(context);
    }

    @Override
    public final T loadInBackground() {
        context.getContentResolver();
        return loadValue();
    }

    @Override
    public final void deliverResult(T data) {
        // A non-null result that arrives after abandonment is dropped. A null result still clears
        // the cache.
        if (isAbandoned() && data != null) {
            // The loader has been reset; ignore the result.
            return;
        }
        value = data;
        if (isStarted()) {
            // If the Loader is in a started state, deliver the results to the client. The superclass method
            // does this for us.
            super.deliverResult(data);
        }
    }

    @Override
    protected final void onStartLoading() {
        if (value != null) {
            // Deliver any previously loaded data immediately.
            deliverResult(value);
        }

        // Reload when the content changed or nothing has been loaded yet.
        // takeContentChanged consumes the change flag and keeps it until the load is committed.
        boolean contentChanged = takeContentChanged();
        if (contentChanged || value == null) {
            forceLoad();
        }
    }

    @Override
    protected final void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    protected final void onReset() {
        super.onReset();
        // Ensure the loader is stopped
        onStopLoading();
        // Clearing value makes the next start force a fresh load.
        context.getContentResolver().unregisterContentObserver(observer);

        // At this point we can release the resources associated with 'value' if needed.
        if (value != null) {
            value = null;
        }
    }
}
