package app.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a fresh ArrayList on a background thread and caches the last delivered list, so a restart
 * redelivers it without reloading.
 */
public abstract class ListLoader<T> extends AsyncLoader {

    private List<T> items;
    protected ForceLoadContentObserver observer = new ForceLoadContentObserver();

    public ListLoader(Context context) {
        super(context);
    }

    public abstract void loadItems(Context context, List<T> items);

    @Override
    @SuppressWarnings("unchecked")
    public final void deliverResult(Object data) {
        List<T> list = (List<T>) data;
        // A non-null result that arrives after abandonment is dropped. A null result still clears
        // the cache.
        if (isAbandoned() && list != null) {
            // The loader has been reset; ignore the result.
            return;
        }
        items = list;
        if (isStarted()) {
            // If the Loader is in a started state, deliver the results to the client. The superclass method
            // does this for us.
            super.deliverResult(list);
        }
    }

    @Override
    public final Object loadInBackground() {
        ArrayList<T> list = new ArrayList<>();
        loadItems(context, list);
        return list;
    }

    @Override
    protected final void onStartLoading() {
        if (items != null) {
            // Deliver any previously loaded data immediately.
            deliverResult(items);
        }

        // Reload when the content changed or nothing has been loaded yet.
        // takeContentChanged consumes the change flag and keeps it until the load is committed.
        boolean contentChanged = takeContentChanged();
        if (contentChanged || items == null) {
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
        // Clearing items makes the next start force a fresh load.
        context.getContentResolver().unregisterContentObserver(observer);

        // At this point we can release the resources associated with 'items' if needed.
        if (items != null) {
            items = null;
        }
    }
}
