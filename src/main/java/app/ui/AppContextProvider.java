package app.ui;

import android.content.Context;

/**
 * Hands out the application context of the context it was made with.
 */
public final class AppContextProvider {
    private final Context context;

    public AppContextProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
