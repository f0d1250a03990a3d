package app.ui;

import android.app.Application;
import android.content.Context;

/**
 * First start-up step: keeps the application context for code that runs before
 * MainApplication.getInstance() is set.
 */
public final class Bootstrapper {
    private static Context context;

    public interface Callback {
        void call();
    }

    public static void start(Application application) {
        context = application.getApplicationContext() != null ? application.getApplicationContext() : application;
    }

    public static Context getContext() {
        return context;
    }
}
