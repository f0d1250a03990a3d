/*
 * Works out where a user's content lives on disk: a shared content folder named from the user
 * info, and a per-account folder holding temp, catalogs and personal-content paths. The path
 * methods all end in buildPath, which sends personal assets into the personal-content tree and
 * others into a folder per id under basePath. Instances travel as Parcelables, with the Parcel
 * constructor reading fields back in the order writeToParcel wrote them. The nested
 * FileEventStorage appends event bytes to a queue file, moves the full file into a send directory,
 * and hands those files out in batches.
 */
package com.evleno.storage;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import app.ui.AssetCursorBinder;
import android.text.TextUtils;

import com.evleno.content.asset.model.Asset;
import com.evleno.model.SPUserInfo;

import io.fabric.sdk.android.services.common.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.AssetHelper;
import app.EventQueueFile;
import app.EventStorage;
import app.ui.FileInfo;
import app.ui.FileManager;
import app.ui.Scene;

public class PathManager implements Parcelable {

    /**
     * Thrown by the constructor when the user info is null or reports itself incomplete, before
     * any folder is created.
     */
    public static class UserInfoIsEmptyException extends Exception {
		private static final long serialVersionUID = 560598718739515841L;
    }

    // The byte parameter is ignored.
    public PathManager(Context context, SPUserInfo userInfo, byte b) throws UserInfoIsEmptyException {
        this(context, userInfo);
    }

    private PathManager(Context context, SPUserInfo userInfo) throws UserInfoIsEmptyException {
        if (userInfo == null || userInfo.isIncomplete())
            throw new UserInfoIsEmptyException();

        // The shared content folder comes from Scene.getFolderName, while the account folder below
        // is named directly from the user's fields.
        String folderName = Scene.getFolderName(userInfo);
        baseDir = FileManager.createContentFolder(context, folderName);
        basePath = baseDir.getPath();

        // The account folder name joins the environment key, organisation id and user id, so
        // each combination gets its own folder.
        accountDir = FileManager.createContentFolder(
                context,
                "AccountData-" + userInfo.environment.getKey() + '-' + userInfo.organisationId + '-' + userInfo.userId);

        accountPath = accountDir.getPath();
        databaseName = Scene.getDatabaseName(userInfo) + ".db";
        // These three paths sit under the account folder, not under basePath, so they are separate
        // for each environment, organisation and user.
        tempPath = FileManager.createFolderPath(accountDir, "temp");
        catalogsPath = FileManager.createFolderPath(accountDir, "catalogs");
        personalContentPath = FileManager.createFolderPath(accountDir, "personalcontent");
    }

    /**
     * Every field is final and is set either by the user-info constructor or by the Parcel
     * constructor.
     */
    public final String databaseName;

    public final File baseDir;
    public final String basePath;

    public final File accountDir;
    public final String accountPath;

    public final String tempPath;
    public final String catalogsPath;
    public final String personalContentPath;

    /**
     * Ignores the asset name: a personal asset "a1" with extension "pdf" maps to
     * personalContentPath/a1/file.pdf.
     */
    public final String getPersonalFilePath(String assetId, String extension) {
        return personalContentPath + File.separatorChar + assetId + File.separatorChar + "file." + extension;
    }

    /**
     * Takes the extension from the asset's name, whereas getExistingAssetPath and getAssetViewPath
     * use asset.getExtension().
     */
    public final String getAssetPath(Asset asset) {
        String id = asset.getId();
        String name = asset.getName();
        boolean personal = asset.isPersonal();
        String extension = FileInfo.getFileExtension(name);
        return buildPath(id, name, extension, personal);
    }

    public final String getAssetPath(app.ui.Asset asset) {
        return buildPath(asset.getId(), asset.getName(), FileInfo.getFileExtension(asset.getName()), asset.isPersonal());
    }

    /**
     * Appends ".pdf" to the asset's own extension, so an asset with extension "pptx" maps to a
     * file named "file.pptx.pdf" in its folder.
     */
    public final String getAssetPdfPath(Asset asset) {
        String id = asset.getId();
        String name = asset.getName();
        boolean personal = asset.isPersonal();
        String pdfExtension = asset.getExtension();
        pdfExtension = pdfExtension + ".pdf";
        return buildPath(id, name, pdfExtension, personal);
    }

    /**
     * Returns the PDF preview path only when the asset has a PDF preview and that file exists with
     * content; otherwise it falls back to the path for the asset's own extension.
     */
    public final String getExistingAssetPath(Asset asset) {
        if (AssetHelper.hasPdfPreview(asset)) {
            final String pdfViewPath = buildPath(asset.getId(), asset.getName(), asset.getExtension()+".pdf", asset.isPersonal());
            if (isNonEmptyFile(pdfViewPath)) {
                return pdfViewPath;
            }
        }
        return buildPath(asset.getId(), asset.getName(), asset.getExtension(), asset.isPersonal());
    }

    public static boolean isNonEmptyFile(String path) {
        final File file = new File(path);
        // A zero-length file counts as absent, so a preview file that was created but never filled
        // is not returned.
        return file.exists() && file.length() > 0;
    }

    /**
     * Personal assets go to the personal-content tree. For the rest, an empty or null extension
     * keeps the original name, so id "a1" with name "notes" gives basePath/a1/notes, while
     * extension "docx" gives basePath/a1/file.docx.
     */
    public final String buildPath(String parentId, String name, String extension, boolean personal) {
        if (personal)
            return getPersonalFilePath(parentId, extension);

        boolean noExtension = TextUtils.isEmpty(extension);
        String fileName = (noExtension) ? name : "file." + extension;
        String localPath = parentId + File.separatorChar + fileName;
        return basePath + File.separatorChar + localPath;
    }

    /**
     * Uses the entry's key as the extension and converts the entry to a model Asset only to ask
     * whether it has a PDF preview; unlike getExistingAssetPath, it does not check whether the
     * preview file exists.
     */
    public final String getPathForEntry(app.ui.Asset entry) {
        final String key = entry.getKey();
        if (AssetHelper.hasPdfPreview(AssetCursorBinder.toModelAsset(entry)))
            return buildPath(entry.getId(), entry.getName(), key+".pdf", entry.isPersonal());
        else
            return buildPath(entry.getId(), entry.getName(), key, entry.isPersonal());
    }

    /**
     * Chooses the PDF or the original path from the asset's preference alone, with no check on
     * disk.
     */
    public final String getAssetViewPath(Asset asset) {
        if (asset.prefersAlternativePdfView())
            return buildPath(asset.getId(), asset.getName(), asset.getExtension()+".pdf", asset.isPersonal());
        else
            return buildPath(asset.getId(), asset.getName(), asset.getExtension(), asset.isPersonal());
    }

    /**
     * Joins the subdirectory under the personal-content folder or under basePath; nothing is
     * created on disk.
     */
    public final String getSubPath(String subdirectory, boolean personal) {
        if (personal)
            return personalContentPath + File.separatorChar + subdirectory;
        else
            return basePath + File.separatorChar + subdirectory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each File is written with writeSerializable next to its path string; this order must
        // stay the same as the reads in the Parcel constructor.
        out.writeString(basePath);
        out.writeSerializable(baseDir);
        out.writeString(accountPath);
        out.writeSerializable(accountDir);
        out.writeString(databaseName);
        out.writeString(tempPath);
        out.writeString(catalogsPath);
        out.writeString(personalContentPath);
    }

    /**
     * Restores the fields without the user-info check and without creating any folder.
     */
    private PathManager(Parcel in) {
        basePath = in.readString();
        baseDir = (File) in.readSerializable();
        accountPath = in.readString();
        accountDir = (File) in.readSerializable();
        databaseName = in.readString();
        tempPath = in.readString();
        catalogsPath = in.readString();
        personalContentPath = in.readString();
    }

    public static final Parcelable.Creator<PathManager> CREATOR = new Parcelable.Creator<PathManager>() {
        public PathManager createFromParcel(Parcel in) {
            return new PathManager(in);
        }

        public PathManager[] newArray(int size) {
            return new PathManager[size];
        }
    };

    /**
     * File-backed event store: write appends to an EventQueueFile, moveTo copies that file into a
     * send directory under a new name and starts a fresh queue, and getBatch and deleteSentFiles
     * consume the send directory.
     */
    public static class FileEventStorage implements EventStorage {
        private EventQueueFile queueFile;
        private Context context;
        private File directory;
        private File dataFile;
        private File sendDirectory;
        private String subDirName;
        public FileEventStorage(Context context, File directory, String fileName, String subDirName)
                throws IOException {
            this.context = context;
            this.directory = directory;
            this.subDirName = subDirName;
            this.dataFile = new File(this.directory, fileName);
            this.queueFile = new EventQueueFile(this.dataFile);
            // The send directory is created on demand, so getBatch and getAllFiles can list it
            // even before anything has been moved there.
            this.sendDirectory = new File(this.directory, this.subDirName);
            if (!this.sendDirectory.exists()) {
                this.sendDirectory.mkdirs();
            }
        }

        /**
         * Leaves every field null; none of the other methods can be used on an instance built this
         * way.
         */
        public FileEventStorage() {

        }

        @Override
        public final void write(byte[] bytes) throws IOException {
            this.queueFile.write(bytes, bytes.length);
        }

        @Override
        public final int size() {
            return this.queueFile.size();
        }

        @Override
        public final void moveTo(String fileName) throws IOException {
            // The queue is closed before its file is copied. The finally block deletes the data
            // file whether or not the copy succeeded, and a new queue is opened on the same path
            // only when no exception escaped.
            this.queueFile.close();

            File file = this.dataFile;
            File file2 = new File(this.sendDirectory, fileName);
            FileInputStream fileInputStream = null;
            OutputStream fileOutputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                fileOutputStream = openOutputStream(file2);
                CommonUtils.copyStream(fileInputStream, fileOutputStream, new byte[1024]);
            } finally {
                CommonUtils.closeOrLog(fileInputStream, "Failed to close file input stream");
                CommonUtils.closeOrLog(fileOutputStream, "Failed to close output stream");
                file.delete();
            }
            this.queueFile = new EventQueueFile(this.dataFile);
        }

        /**
         * Kept public and not final so that a subclass can supply a different output stream for
         * moveTo.
         */
        public OutputStream openOutputStream(File file) throws IOException {
            return new FileOutputStream(file);
        }

        // Returns at most one file from the send directory.
        @Override
        public final List<File> getBatch() {
            List<File> arrayList = new ArrayList<>();
            File[] listFiles = this.sendDirectory.listFiles();
            // The loop breaks right after the first file is added, so the list holds at most one
            // file even when the directory holds many.
            for (File e : listFiles) {
                arrayList.add(e);
                if (arrayList.size() > 0) {
                    break;
                }
            }
            return arrayList;
        }

        @Override
        public final void deleteSentFiles(List<File> list) {
            for (File file : list) {
                // Logs each file name through CommonUtils.logControlled before deleting it; the
                // result of delete is ignored.
                CommonUtils.logControlled(this.context, String.format("deleting sent analytics file %s", file.getName()));
                file.delete();
            }
        }

        @Override
        public final List<File> getAllFiles() {
            // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add
            // files to it or remove them.
            return Arrays.asList(this.sendDirectory.listFiles());
        }

        @Override
        public final void closeAndDelete() {
            try {
                // A failed close is ignored so that the data file is still deleted.
                this.queueFile.close();
            } catch (IOException e) {
            }
            this.dataFile.delete();
        }

        @Override
        public final boolean isEmpty() {
            return this.queueFile.isEmpty();
        }

        @Override
        public final boolean hasRoomFor(int length, int maxSize) {
            // Reserves 4 bytes beyond the new entry. With size 100 and length 20, there is room only if
            // maxSize is at least 124.
            return ((this.queueFile.size() + 4) + length) <= maxSize;
        }

    }
}
