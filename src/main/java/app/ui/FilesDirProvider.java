package app.ui;

import android.content.Context;

import java.io.File;

/** Gives a kit the app's files directory to keep its own files in. */
public final class FilesDirProvider {
    public final Context context;

    public FilesDirProvider(KitContext kitContext) {
        this.context = kitContext.context;
    }

    /** Creates the directory when missing; returns it, or null when it can't be made. */
    public static File prepareDirectory(File dir) {
        if (dir == null) {
            return null;
        }
        if (dir.exists() || dir.mkdirs()) {
            return dir;
        }
        Logger.warning("Fabric", "Couldn't create file");
        return null;
    }
}
