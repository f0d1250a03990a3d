/*
 * Cursor-backed list adapter; getCursorAt casts the base adapter's item at a position to Cursor.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;

public abstract class CursorListAdapter extends CursorAdapterBase {

    public CursorListAdapter(Context context) {
        super(context, (byte) 0);
    }

    public final Cursor getCursorAt(int position) {
        return (Cursor) super.getItem(position);
    }

}
