/*
 * Cursor wrapper for tag rows: it resolves three tag columns and delegates the asset columns to a
 * nested AssetCursor.
 */
package app.ui;

import android.database.Cursor;

public final class TagCursor extends AbstractCursorWrapper {
    public int slugIndex;
    public int displayNameIndex;
    public AssetCursor tagColumns;
    public int tagIdsIndex;

    public TagCursor(Cursor cursor) {
        super(cursor);
    }

    @Override
    protected final synchronized void bindColumns(Cursor cursor) {
        // The AssetCursor is created once and reloaded on each binding, so tagColumns stays the
        // same object across cursors.
        if (this.tagColumns == null) {
            this.tagColumns = new AssetCursor();
        }
        this.tagColumns.load(cursor);
        this.tagIdsIndex = cursor.getColumnIndexOrThrow("tag_tag_ids");
        this.displayNameIndex = cursor.getColumnIndexOrThrow("asset_displayname");
        this.slugIndex = cursor.getColumnIndexOrThrow("asset_slug");
    }
}
