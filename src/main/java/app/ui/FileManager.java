/*
 * Static file helpers for free space, temp-file deletion and moves, folder creation and opening
 * readers, next to an instance that only carries a mode, store and config. The temp and account
 * folders come from a PathManager, and a file keeps its uuid as its name when moved between them.
 */
package app.ui;

import android.content.Context;
import android.os.StatFs;

import com.evleno.storage.PathManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;

public final class FileManager {

    /**
     * The two-argument constructor sets this to 0.
     */
    public int mode;
    public FileStore store;
    public FileConfig config;

    /**
     * Leaves store and config null and mode 0.
     */
    public FileManager() {
    }

    public FileManager(FileStore store, FileConfig config) {
        this(0, store, config);
    }

    public FileManager(int mode, FileStore store, FileConfig config) {
        this.mode = mode;
        this.store = store;
        this.config = config;
    }


    /**
     * Keeps a 5% margin: 1000 free blocks of 4096 bytes give 4,096,000 × 0.95 = 3,891,200 bytes;
     * any failure returns -1.
     */
    public static final long getAvailableSpace(Context context) {
        long freeSpace = -1;
        try {
            StatFs statFs = new StatFs(context.getFilesDir().getPath());
            long availableBlocks = statFs.getAvailableBlocksLong();
            long blockSize = statFs.getBlockSizeLong();
            freeSpace = (long) (availableBlocks * blockSize * 0.95);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return freeSpace;
    }

    /**
     * Returns false both when the file is absent and when deletion fails.
     */
    public static final boolean deleteFile(PathManager pathManager, String fileUuid) {
        File temp = new File(pathManager.tempPath + File.separatorChar + fileUuid);
        if (temp.exists())
            return temp.delete();
        return false;
    }

    /**
     * Returns the path even when mkdirs fails, so callers cannot tell whether the folder exists.
     */
    public static final String createFolderPath(File parent, String child) {
        String filePath;
        File contentFolder = new File(parent, child);
        if (!contentFolder.exists()) {
            if (contentFolder.mkdirs()) {
                Logger.debug("FileManager", "Created folder : " + contentFolder.getPath());
            }
        }
        filePath = contentFolder.getPath();
        return filePath;
    }

    /**
     * Same as createFolderPath, but rooted in the app's files directory and returning the File.
     */
    public static final File createContentFolder(Context context, String cacheKey) {
        File contentFolder = new File(context.getFilesDir(), cacheKey);
        if (!contentFolder.exists() && contentFolder.mkdirs()) {
            Logger.debug("FileManager", "Created contentfolder : " + contentFolder.getPath());
        }
        return contentFolder;
    }

    /**
     * Moves the file under the same uuid name; does nothing when the temp file is absent.
     */
    public static final void moveFile(PathManager pathManager, String fileUuid) {
        File tempPath = new File(pathManager.tempPath + File.separatorChar + fileUuid);
        File userPath = new File(pathManager.accountPath + File.separatorChar + fileUuid);
        if (tempPath.exists()) {
            //noinspection ResultOfMethodCallIgnored
            tempPath.renameTo(userPath);
        }
    }

    /**
     * Returns null for a missing file; the caller owns and must close the returned reader.
     */
    public static final Reader openReader(File file) {
        try {
            return new BufferedReader(new FileReader(file));
        } catch (FileNotFoundException e) {
            // File was not found.
            return null;
        }
    }
}
