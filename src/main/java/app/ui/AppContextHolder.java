package app.ui;

import android.content.Context;

public abstract class AppContextHolder<T> {
    public Context context;
    
    /**
     * Keeps the Context exactly as passed; it is not swapped for the application context.
     */
    public AppContextHolder(Context context) {
        this.context = context;
    }

    /**
     * The application context, kept from the start of the application.
     */
    public static Context getContext() {
        return Bootstrapper.getContext();
    }
}
