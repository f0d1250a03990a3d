/*
 * Deletes downloaded content that the current offline snapshot no longer shows, on a background
 * thread. doInBackground converts its parameters to Contexts and calls removeDownloaded. That
 * method loads the session's snapshot, prunes the asset and personal content directories and
 * deletes the temp path, then clears the image cache and notifies AssetProvider observers. The
 * result is Boolean true only if every deletion succeeded and the snapshot loaded.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.evleno.deeplink.DeeplinkPresenter;
import com.evleno.exceptions.NoChannelsAssignedException;
import com.evleno.storage.PathManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashSet;

public final class RemoveDownloadedFilesTask extends AsyncTask implements FileFilter {
    /**
     * Passed to AssetHelper.shouldShow for each directory; only the byte constructor sets it to
     * true, and its byte value is ignored.
     */
    private boolean strictMode;

    public RemoveDownloadedFilesTask() {
        this.strictMode = false;
    }

    public RemoveDownloadedFilesTask(byte b) {
        this.strictMode = true;
    }

    private Boolean removeDownloaded(Context... contexts) {
        // With no context it returns false at once; otherwise only the first context is used.
        if (contexts.length <= 0) {
            return Boolean.FALSE;
        }
        Context context = contexts[0];
        boolean success = true;
        try {
            SessionSource session = SessionManager.getSession();
            DeeplinkPresenter.OfflineContentResolver profileLoader = new DeeplinkPresenter.OfflineContentResolver(session, false);
            profileLoader.load(true);
            UpdateSnapshot updateSnapshot = profileLoader.snapshot;
            HashSet<String> assetIds = updateSnapshot.assetIds;
            File[] assetDirectories = session.getPathManager().baseDir.listFiles(this);
            for (File file : assetDirectories == null ? new File[0] : assetDirectories) {
                String name = file.getName();
                Asset asset = updateSnapshot.assets.get(name);
                // A directory is removed when its name matches no asset in the snapshot or when
                // that asset should not be shown; a failed deletion marks the result false, but
                // the loop continues.
                if (asset == null || !AssetHelper.shouldShow(assetIds, asset, this.strictMode)) {
                    if (!FileUtils.deleteRecursively(file, false)) {
                        success = false;
                    }
                }
            }
            File[] personalDirectories = new File(session.getPathManager().personalContentPath).listFiles(new FileFilter() {
                @Override
                public final boolean accept(File file) {
                    return file.isDirectory();
                }
            });
            for (File directory : personalDirectories == null ? new File[0] : personalDirectories) {
                String directoryName = directory.getName();
                Asset directoryAsset = updateSnapshot.assets.get(directoryName);
                if (directoryAsset == null || !AssetHelper.shouldShow(assetIds, directoryAsset, this.strictMode)) {
                    if (!FileUtils.deleteRecursively(directory, false)) {
                        success = false;
                    }
                }
            }
            PathManager pathManager = session.getPathManager();
            if (!FileUtils.deleteRecursively(new File(new StringBuilder().append(pathManager.tempPath).toString()), true)) {
                success = false;
            }
        } catch (NoChannelsAssignedException | FileNotFoundException e) {
            Logger.warning("RemoveDownloadedFiles", "Cannot remove because json couldn't be parsed");
            success = false;
        }
        AppState.getInstance().getImageLoader().clearCache();
        context.getContentResolver().notifyChange(AssetProvider.contentUri, null);
        return Boolean.valueOf(success);
    }

    public final boolean accept(File file) {
        return file.isDirectory();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Copies the parameters into a Context array; a non-Context argument makes Arrays.copyOf
        // throw ArrayStoreException.
        return removeDownloaded(Arrays.copyOf(params, params.length, Context[].class));
    }
}
