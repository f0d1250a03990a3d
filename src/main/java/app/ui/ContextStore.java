/*
 * An AppContextHolder typed by Object that only keeps the given context.
 */
package app.ui;

import android.content.Context;

public final class ContextStore extends AppContextHolder<Object> {
    public ContextStore(Context context) {
        super(context);
    }
}
