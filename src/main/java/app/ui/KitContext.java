package app.ui;

import android.content.Context;

/** The context a crash-reporter component (kit) works in. */
public class KitContext {
    public final Context context;

    public KitContext(Context context) {
        this.context = context;
    }
}
