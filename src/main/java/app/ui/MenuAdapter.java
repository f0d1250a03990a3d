/*
 * Builds the icon-only mini menu from the drawer's main and footer lists, marking the row whose
 * identifier the drawer has selected. Every render rebuilds all cells. A click goes first to
 * selectionListener, which can consume it. Otherwise an expanded crossfader is collapsed and the
 * drawer's selection is set, with the click forwarded to the drawer's listener. render does
 * nothing until createView has made the container.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The collapsed (icon only) menu of the tablet home screen. It shows the drawer's items and
 * selection; a click collapses an expanded crossfader and selects the item in the drawer.
 */
public final class MenuAdapter {
    NavigationDrawer.OnDrawerItemClickListener selectionListener;
    CrossfaderMiniListener crossfaderListener;
    final NavigationDrawerBuilder.ItemList items;
    private final NavigationDrawer drawer;
    private LinearLayout view;

    MenuAdapter(NavigationDrawer drawer) {
        this.drawer = drawer;
        // Shares the drawer's list object, so items added to the drawer appear at the next render.
        this.items = drawer.items;
    }

    public View createView(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        render();
        return view;
    }

    void render() {
        // Before createView there is no container, so calls from the drawer's render are ignored.
        if (view == null) {
            return;
        }
        // All cells are dropped and rebuilt, so the selection and badge state always match the
        // drawer.
        view.removeAllViews();
        add(items);
        add(drawer.footerItems);
    }

    private void add(NavigationDrawerBuilder.ItemList list) {
        for (final DrawerItem item : list) {
            // true asks the item for its compact mini form; the drawer's own rows pass false.
            View cell = item.createView(view.getContext(), item.getIdentifier() == drawer.selectedIdentifier, true);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCellClicked(v, item);
                }
            });
            view.addView(cell, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    void onCellClicked(View cell, DrawerItem item) {
        // A listener that returns true consumes the click: no collapse and no selection change.
        if (selectionListener != null && selectionListener.onDrawerItemClicked(cell, item)) {
            return;
        }
        if (crossfaderListener != null && crossfaderListener.isCrossfaded()) {
            crossfaderListener.crossfade();
        }
        // fireOnClick makes the drawer update its selection and tell its own listener, as for a
        // click in the full menu.
        drawer.setSelection(item, true);
    }

    public void refreshItem(long identifier) {
        // The identifier is not used; the whole menu is redrawn.
        render();
    }

    public void invalidateItem(long identifier) {
        // Redraws only when the identifier belongs to the main or footer list, so unknown ids cost
        // nothing.
        if (items.findItem(identifier) != null || drawer.footerItems.findItem(identifier) != null) {
            render();
        }
    }
}
