/*
 * Deletes, on a background thread, the folders in the app's internal files directory that a
 * SiblingFolderFilter accepts. The filter is built from a root folder name for the current
 * session's environment and from the signed-in user's key, which is passed as the user to keep.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import java.io.File;

/**
 * Encapsulates folder removing.
 */
public final class AccountDataCleaner extends AsyncTask<Context, Void, Void> {
    @Nullable
    @Override
    protected Void doInBackground(Context[] contexts) {
        // Only the first context is used; an empty array makes the task do nothing.
        if (contexts.length <= 0) {
            return null;
        }
        final Context currentContext = contexts[0];

        final SessionSource session = SessionManager.getSession();
        final String rootFolder = "AccountData-" + session.getUserInfo().environment.getKey();
        final String keepUser = Scene.buildUserKey(session.getUserInfo());
        // File.listFiles returns null when the files directory cannot be listed, so the loop is
        // guarded rather than assuming an array.
        File[] foldersToDelete = currentContext.getFilesDir().listFiles(new SiblingFolderFilter(rootFolder, keepUser));
        if (foldersToDelete != null) {
            for (File folder : foldersToDelete) {
                Logger.debug("FileManager", "Deleting folder: " + folder.getPath());
                FileUtils.deleteRecursively(folder, false);
            }
        }
        return null;
    }
}
