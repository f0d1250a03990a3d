package app.ui;

import android.content.Context;

/**
 * Looks a value up from the package manager; PackageLookup caches what it finds.
 */
public interface PackageFinder<T> {
    T findInstallerPackage(Context context) throws Exception;
}
