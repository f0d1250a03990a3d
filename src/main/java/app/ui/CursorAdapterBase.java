package app.ui;

import android.content.Context;
import android.support.v4.widget.CursorAdapter;

/** A CursorAdapter that starts without a cursor; loaders hand it one through swapCursor. */
public abstract class CursorAdapterBase extends CursorAdapter {
    public CursorAdapterBase(Context context, byte unused) {
        super(context, null, 0);
    }
}
