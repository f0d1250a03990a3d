/*
 * Loads a native library by name. loadLibrary first hands the name to LibraryStore.addLoaded; if
 * that throws UnsatisfiedLinkError, it falls back to a file located from the name and version,
 * which is prepared on demand and passed to markLoaded. A LibraryMapper built on each call
 * supplies the store, the listener and the loadedLibraries set used to skip repeats and record
 * success.
 */
package app.ui;

import android.content.Context;
import android.util.Log;
import android.widget.ListView;

import java.io.File;

public final class LibraryLoader {
    public String setEvent = "_exp_set";
    public String activateEvent = "_exp_activate";
    public String timeoutEvent = "_exp_timeout";
    public String expireEvent = "_exp_expire";
    public String clearEvent = "_exp_clear";

    public static void loadLibrary(Context context, String libraryName, String version) {
        File file;
        LibraryMapper libraryMapper = new LibraryMapper();
        // A null context, or a null or empty name, is rejected with IllegalArgumentException
        // before any lookup.
        if (context == null) {
            throw new IllegalArgumentException("Given context is null");
        }
        if (libraryName == null || libraryName.length() == 0) {
            throw new IllegalArgumentException("Given library is either null or empty");
        }
        (new Object[1])[0] = libraryName;
        if (libraryMapper.loadedLibraries.contains(libraryName)) {
            (new Object[1])[0] = libraryName;
            return;
        }
        // Only UnsatisfiedLinkError triggers the fallback; any other throwable from addLoaded
        // propagates to the caller with nothing recorded.
        try {
            libraryMapper.libraryStore.addLoaded(libraryName);
            libraryMapper.loadedLibraries.add(libraryName);
            Object[] logArgs = {libraryName, version};
            return;
        }
        catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            // Fall back to loading the library from an extracted file
            (new Object[1])[0] = Log.getStackTraceString(unsatisfiedLinkError);
            Object[] logArgs = {libraryName, version};
            // The file is prepared and reported to the listener only when it does not exist yet;
            // an existing file goes straight to markLoaded by its absolute path.
            file = libraryMapper.getLibraryFile(context, libraryName, version);
            if (!file.exists()) {
                libraryMapper.prepareLibraryFile(context, libraryName, version);
                libraryMapper.extractListener.onLibraryExtracted(context, libraryMapper.libraryStore.getLoadedLibraries(), libraryMapper.libraryStore.getLibraryPath(libraryName), file);
            }
            libraryMapper.libraryStore.markLoaded(file.getAbsolutePath());
        }
        libraryMapper.loadedLibraries.add(libraryName);
        Object[] loadedArgs = {libraryName, version};
    }

    public static interface ListController {
        public boolean isReady();

        public void reset();

        public ListView getListView();

        public void show();
    }

    /**
     * Called by loadLibrary only after a missing file has been prepared, with the store's library
     * list, the library's path and the destination file.
     */
    public static interface LibraryExtractListener {
        public void onLibraryExtracted(Context context, String[] libraries, String libraryPath, File destination);
    }

    public static interface LibraryStore {
        public void markLoaded(String path);

        public String[] getLoadedLibraries();

        public void addLoaded(String libraryName);

        public String getLibraryPath(String libraryName);
    }
}
