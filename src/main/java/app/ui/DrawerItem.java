package app.ui;

import android.content.Context;
import android.view.View;

/**
 * An entry of the home navigation drawer, found by its identifier.
 */
public abstract class DrawerItem {
    long identifier = -1L;
    Object tag;
    boolean selectable = true;

    public long getIdentifier() {
        return identifier;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Builds the row for this item; a mini row shows only the icon and the badge.
     */
    abstract View createView(Context context, boolean selected, boolean mini);
}
