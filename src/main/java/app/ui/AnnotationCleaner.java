/*
 * Deletes, one by one, every entry in the current session's temp path whose name starts with
 * "annotation". It fails fast through Preconditions when there is no session or path manager.
 */
package app.ui;

import com.evleno.storage.PathManager;

import java.io.File;

/**
 * Encapsulates annotation directory removing.
 */
public final class AnnotationCleaner implements Runnable {
    @Override
    public void run() {
        SessionSource session = SessionManager.getSession();
        Preconditions.checkNotNull(session, "SPSession.get()");

        PathManager pathManager = session.getPathManager();
        Preconditions.checkNotNull(pathManager, "SPSession.get().pathManager");

        File tempUserFolder = new File(String.valueOf(pathManager.tempPath));
        File[] files = tempUserFolder.listFiles(AnnotationFilter.INSTANCE);
        // A null array means the temp folder does not exist or could not be listed, so there is
        // nothing to delete.
        if (files == null) {
            return;
        }

        for(File it : files) {
            Preconditions.checkNotNull(it, "it");
            FileUtils.deleteFile(it.getPath());
        }
    }
}
