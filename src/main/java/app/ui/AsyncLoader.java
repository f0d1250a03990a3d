package app.ui;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Base of the app's loaders: an AsyncTaskLoader that keeps its (application) context at hand.
 */
public abstract class AsyncLoader<D> extends AsyncTaskLoader<D> {
    protected final Context context;

    public AsyncLoader(Context context) {
        super(context);
        this.context = getContext();
    }
}
