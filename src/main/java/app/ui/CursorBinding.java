/*
 * Base for classes that hold column indexes: load passes the cursor to the subclass's bindColumns
 * only on its first call, and every later call returns at once.
 */
package app.ui;

import android.database.Cursor;

public abstract class CursorBinding {

    private boolean loaded;

    public CursorBinding() {
        this.loaded = true;
    }

    public CursorBinding(Cursor cursor) {
        this();
        load(cursor);
    }

    public final synchronized void load(Cursor cursor) {

        if (!loaded) {
            return;
        }

        loaded = false;

        bindColumns(cursor);
    }

    protected abstract void bindColumns(Cursor cursor);
}
