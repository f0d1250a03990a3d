/*
 * Cursor wrapper that resolves the seven s_-prefixed source columns to indexes, so rows can be
 * read by position.
 */
package app.ui;

import android.database.Cursor;

public final class SourceCursor extends AbstractCursorWrapper {
    public int customIconIndex;
    public int slugIndex;
    public int nameIndex;
    public int idIndex;
    public int uriIndex;
    public int websiteUrlIndex;
    public int typeIndex;

    public SourceCursor(Cursor cursor) {
        super(cursor);
    }

    @Override
    protected final void bindColumns(Cursor cursor) {
        // The indexes are written while holding this object's lock. A missing column throws
        // IllegalArgumentException from getColumnIndexOrThrow, so the cursor must include every s_
        // column.
        synchronized (this) {
            typeIndex = cursor.getColumnIndexOrThrow("s_type");
            idIndex = cursor.getColumnIndexOrThrow("s_id");
            nameIndex = cursor.getColumnIndexOrThrow("s_name");
            uriIndex = cursor.getColumnIndexOrThrow("s_uri");
            websiteUrlIndex = cursor.getColumnIndexOrThrow("s_website_url");
            customIconIndex = cursor.getColumnIndexOrThrow("s_custom_icon");
            slugIndex = cursor.getColumnIndexOrThrow("s_slug");
        }
    }
}
