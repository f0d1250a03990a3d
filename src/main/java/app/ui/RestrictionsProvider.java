/*
 * Lazily builds one process-wide RestrictionsSource with double-checked locking on a volatile
 * field. Lollipop and later get a RestrictionsManagerSource, and older versions get the fixed
 * legacy source. load runs before the instance is published, so no thread sees an unloaded source,
 * and later calls ignore their context argument.
 */
package app.ui;

import android.content.Context;
import android.os.Build;

/**
 * RestrictionsManager is only available from Lollipop, so for lower version a dummy is needed instead.
 */
public final class RestrictionsProvider {
    private static volatile RestrictionsSource instance;

    public static RestrictionsSource getInstance(Context context) {
        if (instance == null) {
            synchronized (RestrictionsProvider.class) {
                if (instance == null) {
                    // Switched to the application context so the shared source keeps no Activity
                    // alive.
                    context = context.getApplicationContext();
                    RestrictionsSource source;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        source = new RestrictionsManagerSource(context);
                    } else {
                        source = new LegacyRestrictionsSource();
                    }
                    source.load();
                    instance = source;
                }
            }
        }
        return instance;
    }
}
