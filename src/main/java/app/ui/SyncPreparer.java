package app.ui;

import android.content.Context;

import com.evleno.storage.PathManager;

import java.io.File;

/**
 * Readies the user's temp folder for a content update: it must exist, and the update files of an
 * earlier, unfinished run are deleted, so the update reads only the files this run downloads.
 */
public final class SyncPreparer {
    static final String[] UPDATE_FILES = {"JsonOrganisation.json", "JsonAssets.json", "JsonProfile.json",
            "JsonCrmFields.json", "JsonPersonalContent.json", "JsonBasicInfo.json"};

    /** The context is the caller's; the folder comes from the current session. */
    public SyncPreparer(Context context) {
    }

    public void prepare() {
        PathManager pathManager = SessionManager.getInstance().getPathManager();
        File tempFolder = new File(pathManager.tempPath);
        if (!tempFolder.exists() && !tempFolder.mkdirs()) {
            Logger.warning("SyncPreparer", "Could not create " + tempFolder);
        }
        for (String name : UPDATE_FILES) {
            FileUtils.deleteFile(pathManager.tempPath + File.separatorChar + name);
        }
    }
}
