/*
 * Exposes asset metadata from the assets table, and the bytes of asset files, through content
 * URIs. Each URI maps to a code. A bare asset id reads or updates one row, all lists rows with the
 * caller's filter, and personal lists personal assets. An external/ URI carries a Base64 asset id
 * whose file is found on disk, and a temp/ URI carries a Base64 file name under the session's temp
 * folder. For external URIs, getStreamTypes and openFile first call query with an item URI to load
 * the row, then resolve the file through the session's PathManager.
 */
package app.ui;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.evleno.content.asset.model.Asset;
import com.evleno.storage.PathManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AssetProvider extends DatabaseContentProvider {
    private static final String authority = "evleno.asset" + ".schneider" + ".release";
    public static final Uri contentUri = Uri.parse("content://" + authority + "/");
    private static final UriMatcher uriMatcher;
    private static final String[] projection;

    /**
     * Appends the id as one path segment, giving a URI that matches code 1.
     */
    public static Uri buildAssetUri(String assetId) {
        return Uri.withAppendedPath(contentUri, assetId);
    }

    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved before the prefix
     * test. The base gets a trailing separator because getCanonicalPath drops it, which stops a
     * sibling such as /t2/x from passing for base /t. Example: tempPath /t and file /t/../x
     * resolve to /x, which does not start with /t/, so the result is false. An IOException while
     * resolving also gives false.
     */
    private static boolean isInTempFolder(String tempPath, File file) {
        try {
            String base = new File(tempPath + File.separatorChar).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    static {
        UriMatcher uriMatcher2 = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher = uriMatcher2;
        uriMatcher2.addURI(authority, "all", 3);
        uriMatcher.addURI(authority, "external/*", 2);
        uriMatcher.addURI(authority, "temp/*", 7);
        uriMatcher.addURI(authority, "personal", 5);
        uriMatcher.addURI(authority, "*", 1);
        // The fixed projection used for external URIs renames asset_displayname and asset_size to
        // _display_name and _size, the OpenableColumns names that clients opening a file read.
        projection = new String[]{"asset_displayname as _display_name", "asset_size as _size"};
    }

    public static final Uri allItemsUri;

    public static final Uri externalUri;

    public static final Uri personalUri;

    static {
        // These are the collection URIs for codes 3 and 5; externalUri and tempUri are prefixes
        // that need one appended Base64 segment to match codes 2 and 7.
        allItemsUri = Uri.parse("content://" + authority + "/all");
        externalUri = Uri.parse("content://" + authority + "/external");
        personalUri = Uri.parse("content://" + authority + "/personal");
        tempUri = Uri.withAppendedPath(contentUri, "temp");
    }

    public static final Uri tempUri;

    @Override
    public String getType(Uri uri) {
        String mimeType;
        switch (uriMatcher.match(uri)) {
            case 1:
                mimeType = "vnd.android.cursor.item/" + authority;
                break;
            case 2:
                // External URIs report no type here; their file type is worked out in
                // getStreamTypes, which needs a database lookup.
                mimeType = null;
                break;
            case 3:
                mimeType = "vnd.android.cursor.dir/" + authority;
                break;
            case 7:
                // The last path segment holds the file name as URL-safe, unwrapped Base64.
                String base64 = uri.getLastPathSegment();
                String fileName = new String(Base64.decode(base64, 10));
                String extension = FileInfo.getFileExtension(fileName);
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (null == mimeType) {
                    mimeType = "*/*";
                    break;
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return mimeType;
    }

    @Override
    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
        // Only codes 2 and 7 are answered here. Any other code, or an external URI whose decoded
        // id is empty or has no row, falls through to the base implementation.
        switch (uriMatcher.match(uri)) {
            case 2:
                String base64 = uri.getLastPathSegment();
                String assetIds = new String(Base64.decode(base64, 10));
                if (!TextUtils.isEmpty(assetIds)) {
                    Uri assetUri = Uri.withAppendedPath(contentUri, assetIds);
                    // Goes through this provider's own query with an item URI (code 1), so the
                    // lookup is one row by asset_id with all columns.
                    Cursor assetCursor = query(assetUri, null, null, null, null);
                    try {
                    if (null != assetCursor && assetCursor.moveToFirst()) {
                        Asset asset = new Asset();
                        AssetCursorBinder.bind(asset, assetCursor, null);
                        PathManager pathManager = SessionManager.getInstance().getPathManager();
                        // The expected path is built from the asset's id, name, name extension and
                        // personal flag. A file there that is missing or zero bytes long counts as
                        // absent, and getExistingAssetPath is asked instead.
                        String pathAni = pathManager.buildPath(asset.getId(), asset.getName(), FileInfo.getFileExtension(asset.getName()), asset.isPersonal());
                        File fileAni = new File(pathAni);
                        boolean pathExists = fileAni.exists() && fileAni.length() > 0L;
                        String assetPath = pathAni;
                        if (!pathExists) {
                            assetPath = SessionManager.getInstance().getPathManager().getExistingAssetPath(asset);
                        }
                        // The type is taken from the extension of the path actually resolved, not
                        // from the asset name.
                        String assertFileExtension = FileInfo.getFileExtension(assetPath);
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(assertFileExtension);
                        String streamType = mimeType;
                        if (null == streamType) {
                            streamType = "*/*";
                        }
                        return new String[]{streamType};
                    }
                    } finally {
                        if (null != assetCursor) {
                            assetCursor.close();
                        }
                    }
                }
                break;
            case 7:
                String encodedName = uri.getLastPathSegment();
                String name = new String(Base64.decode(encodedName, 10));
                String extension = FileInfo.getFileExtension(name);
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                String streamType = type;
                if (null == streamType) {
                    streamType = "*/*";
                }
                // Same derivation as getType for temp URIs, wrapped in a one-element array.
                return new String[]{streamType};
        }
        return super.getStreamTypes(uri, mimeTypeFilter);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        switch (uriMatcher.match(uri)) {
            case 2:
                // The requested mode is not consulted; both branches open files read-only.
                String assetIds = new String(Base64.decode(uri.getLastPathSegment(), 10));
                if (!TextUtils.isEmpty(assetIds)) {
                    Uri assetUri = Uri.withAppendedPath(contentUri, assetIds);
                    Cursor assetCursor = query(assetUri, null, null, null, null);
                    try {
                    if (null != assetCursor && assetCursor.moveToFirst()) {
                        Asset asset = new Asset();
                        AssetCursorBinder.bind(asset, assetCursor, null);
                        PathManager pathManager = SessionManager.getInstance().getPathManager();
                        String pathAni = pathManager.buildPath(asset.getId(), asset.getName(), FileInfo.getFileExtension(asset.getName()), asset.isPersonal());
                        File fileAni = new File(pathAni);
                        boolean pathExists = fileAni.exists() && fileAni.length() > 0L;
                        String assetPath = pathAni;
                        if (!pathExists) {
                            assetPath = SessionManager.getInstance().getPathManager().getExistingAssetPath(asset);
                        }
                        // If neither the built path nor the fallback gives a non-empty path,
                        // control leaves the switch and FileNotFoundException is thrown.
                        if (!TextUtils.isEmpty(assetPath)) {
                            return ParcelFileDescriptor.open(new File(assetPath), ParcelFileDescriptor.MODE_READ_ONLY);
                        }
                    }
                    } finally {
                        if (null != assetCursor) {
                            assetCursor.close();
                        }
                    }
                }
                break;
            case 7:
                byte[] ba = Base64.decode(uri.getLastPathSegment(), 10);
                String assetName = new String(ba);
                PathManager pathManager = SessionManager.getInstance().getPathManager();
                // The decoded name is joined to the temp folder as given and may hold separators
                // or '..', so the canonical containment check follows before anything is opened.
                String assetPath = pathManager.tempPath + File.separatorChar + assetName;

                File file = new File(assetPath);
                // A file outside the temp folder and a missing file both raise the same
                // FileNotFoundException, naming the URI.
                if (!isInTempFolder(pathManager.tempPath, file) || !file.exists()) {
                    throw new FileNotFoundException(uri.toString());
                }
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        Cursor c;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("assets");
        switch (uriMatcher.match(uri)) {
            case 1:
                ensureDatabase();
                SQLiteDatabase readableDatabase = database.getReadableDatabase();
                String limit = "1";
                String orderBy = sortOrder;
                // Code 1 ignores the caller's selection and arguments and matches asset_id to the
                // last segment with limit 1; projection and sortOrder are passed through.
                Cursor itemCursor = qb.query(readableDatabase, projection, "asset_id=?", new String[]{uri.getLastPathSegment()}, null, null, orderBy, limit);
                c = itemCursor;
                break;
            case 2:
                String base64 = uri.getLastPathSegment();
                String assetId = new String(Base64.decode(base64, 10));
                ensureDatabase();
                // The static field is named in full because the projection parameter shadows it;
                // the caller's projection is replaced by the fixed aliased columns.
                c = qb.query(database.getReadableDatabase(), AssetProvider.projection, "asset_id=?", new String[]{assetId}, null, null, null, "1");
                break;
            case 3:
                ensureDatabase();
                // Only code 3 passes the caller's selection, arguments and sort order straight
                // through, with no row limit.
                c = qb.query(database.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder, null);
                break;
            case 5:
                ensureDatabase();
                String personalSelection = "asset_is_personal=1";
                // The caller's selection and sort order are dropped in favour of the personal
                // flag.
                c = qb.query(database.getReadableDatabase(), projection, personalSelection, null, null, null, null, null);
                break;
            case 7:
                // Temporary files are not in the database; build a single row from the file itself.
                if (null == projection) {
                    // Temp files are described only by the requested columns, so with no
                    // projection an empty cursor with zero columns is returned.
                    return new MatrixCursor(new String[0]);
                }
                MatrixCursor m = new MatrixCursor(projection);
                Object[] columns = new Object[projection.length];
                int columnIndex = 0;
                byte[] ba = Base64.decode(uri.getLastPathSegment(), 10);
                String assetName = new String(ba);
                PathManager pathManager = SessionManager.getInstance().getPathManager();
                String assetPath = pathManager.tempPath + File.separatorChar + assetName;

                File file = new File(assetPath);
                if (!isInTempFolder(pathManager.tempPath, file) || !file.exists()) {
                    // A file that is rejected or missing yields an empty cursor rather than an
                    // exception, unlike openFile.
                    return new MatrixCursor(new String[0]);
                }
                // Values follow the requested column order, and a column other than the three
                // known ones stays null. Example: projection {_size, _display_name} for a
                // 2048-byte file named a.pdf gives the row [2048, a.pdf]. The mime_type column
                // calls getStreamTypes, which takes its code 7 branch for this URI.
                for (String key : projection) {
                    if ("_display_name".equals(key)) {
                        columns[columnIndex] = assetName;
                    } else if ("_size".equals(key)) {
                        columns[columnIndex] = file.length();
                    } else if ("mime_type".equals(key)) {
                        columns[columnIndex] = getStreamTypes(uri, null)[0];
                    }
                    columnIndex++;
                }
                m.addRow(columns);
                return m;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // Reached by codes 1, 2, 3 and 5 only; temp cursors return earlier without a notification
        // URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri url, ContentValues values) {
        // Rows cannot be inserted or deleted here; every URI throws.
        throw new IllegalArgumentException("Unsupported URI: " + url);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values,
                      String selection, String[] selectionArgs) {
        // The writable database is opened before the URI is checked, so an unsupported URI still
        // opens it before throwing.
        ensureDatabase();
        SQLiteDatabase db = database.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                // Only code 1 can be updated. The caller's selection is ignored, the row is chosen
                // by the id segment, and the return value is the number of rows changed.
                return db.update("assets", values, "asset_id=?", new String[]{uri.getLastPathSegment()});
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }
}
