/*
 * Import request for a file uri whose metadata comes from the path alone. The display name and
 * extension come from the last path segment. The mime type is looked up from that extension, and
 * the size is the length of the file on disk.
 */
package com.evleno.personalcontent.model.importing;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

import app.ui.FileInfo;
import app.ui.ParcelableCreator;

public class FileImportRequest extends AbstractImportRequest {

    /**
     * The Parcelable creator used to rebuild instances from a parcel.
     */
    public final static ParcelableCreator<FileImportRequest> CREATOR = new ParcelableCreator<>(FileImportRequest.class);

    public FileImportRequest(final Context context,
                             final Uri uri,
                             final Uri secondaryUri) {
        super(context, uri, secondaryUri);
    }

    /** {@inheritDoc} */
    @Override
    protected final void loadMetadata(final Context context, final Uri uri) {
        final String fallbackDisplayName = uri.getLastPathSegment();
        this.sourceName = fallbackDisplayName == null ? "file" : fallbackDisplayName;
        this.extension = FileInfo.getFileExtension(uri.getLastPathSegment());
        // Unlike AssetImportRequest, there is no wildcard fallback here, so an unknown extension
        // leaves mimeType null until applyIntentType supplies one.
        this.mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(this.extension);

        final File file = new File(uri.getPath());
        // File.length() returns 0 when the path does not exist or cannot be read, so the size is 0
        // in that case rather than an error.
        this.size = file.length();
    }
}
