package com.evleno.personalcontent.model.importing;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.ui.CursorUtils;
import app.ui.FileInfo;
import app.ui.Logger;
import app.ui.ParcelableCreator;

public class ContentImportRequest extends AbstractImportRequest {

    /**
     * The Parcelable creator used to rebuild instances from a parcel.
     */
    public final static ParcelableCreator<ContentImportRequest> CREATOR = new ParcelableCreator<>(ContentImportRequest.class);

    public ContentImportRequest(final Context context,
                                final Uri uri,
                                final Uri secondaryUri) {
        super(context, uri, secondaryUri);
    }

    /** {@inheritDoc} */
    @Override
    protected final void loadMetadata(final Context context, final Uri uri) {
        Cursor cursor = null;

        try {
            // Asks for only the two standard columns needed here: the display name and the size in
            // bytes.
            String[] projection = new String[]{"_display_name", "_size"};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);

            // Only the first row is read. With no rows, the name stays "File" and the other fields
            // keep their defaults.
            if (cursor.moveToNext()) {
                final String displayName = CursorUtils.getString(cursor, "_display_name");
                // A null display name becomes lowercase "file", unlike the base constructor's
                // default of "File".
                this.sourceName = displayName == null ? "file" : displayName;
                this.mimeType = context.getContentResolver().getType(uri);
                this.size = CursorUtils.getLong(cursor, "_size");

                this.extension = FileInfo.getFileExtension(this.sourceName);
                if (TextUtils.isEmpty(this.extension)) {
                    // When the name has no extension, it is derived from the mime type. For
                    // example, the name "report" with type "application/pdf" gives "pdf".
                    this.extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(this.mimeType);
                }
            }
        } catch (final Exception e) {
            // Any failure, including one while reading columns, is logged, and the fields keep
            // whatever was set before it.
            Logger.warning("LoadNameTask", e.getMessage(), e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }
}
