package app.ui;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A cursor wrapper that looks up its column indexes once, when it wraps the cursor.
 */
public abstract class AbstractCursorWrapper extends CursorWrapper {
    public AbstractCursorWrapper(Cursor cursor) {
        super(cursor);
        bindColumns(cursor);
    }

    protected abstract void bindColumns(Cursor cursor);
}
