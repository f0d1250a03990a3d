package app.ui;

import android.content.Context;

/**
 * Keeps the first value a PackageFinder finds, so the package manager is asked only once.
 */
public final class PackageLookup<T> {
    private T value;

    public synchronized T lookup(Context context, PackageFinder<T> finder) throws Exception {
        if (value == null) {
            value = finder.findInstallerPackage(context);
        }
        return value;
    }
}
