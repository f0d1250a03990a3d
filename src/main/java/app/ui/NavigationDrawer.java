/*
 * Builds a vertical menu from an optional header, a scrolling column of main items and a fixed
 * footer column. All rows are redrawn from the two item lists whenever the selection, a badge or
 * an item changes. selectedIdentifier decides which row is drawn as selected, and render also
 * redraws the mini menu once getMenuAdapter has created it. Clicks and programmatic selections go
 * through onItemClicked, which selects selectable items and then notifies the listener. The
 * builder sets the DrawerLayout and gravity; without a layout, openDrawer and closeDrawer do
 * nothing and isOpen reports false.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * The home menu: header, main items and footer items, with one selected item. In phone mode it
 * lives in a DrawerLayout; in tablet mode its view is the expanded side of the crossfader.
 */
public final class NavigationDrawer {

    public interface OnDrawerItemClickListener {
        boolean onDrawerItemClicked(View view, DrawerItem drawerItem);
    }

    private final Activity activity;
    final NavigationDrawerBuilder.ItemList items;
    final NavigationDrawerBuilder.ItemList footerItems;
    private final OnDrawerItemClickListener listener;
    private final LinearLayout menuView;
    private final LinearLayout itemsView;
    private final LinearLayout footerView;
    private MenuAdapter menuAdapter;
    DrawerLayout drawerLayout;
    /**
     * Defaults to the start edge; the builder overwrites it when it attaches a layout.
     */
    int gravity = Gravity.START;
    /**
     * -1 means no selection, unless an item actually has the identifier -1.
     */
    long selectedIdentifier = -1L;

    NavigationDrawer(Activity activity, View header, NavigationDrawerBuilder.ItemList items, NavigationDrawerBuilder.ItemList footerItems, OnDrawerItemClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.footerItems = footerItems;
        this.listener = listener;
        menuView = new LinearLayout(activity);
        menuView.setOrientation(LinearLayout.VERTICAL);
        menuView.setBackgroundColor(Color.WHITE);
        // Clickable so that touches on empty parts of the menu are taken by it instead of passing
        // to views behind it.
        menuView.setClickable(true);
        if (header != null) {
            menuView.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ScrollView scroller = new ScrollView(activity);
        itemsView = new LinearLayout(activity);
        itemsView.setOrientation(LinearLayout.VERTICAL);
        scroller.addView(itemsView);
        // Height 0 with weight 1 lets the scroller take the remaining height, which keeps the
        // footer at the bottom.
        menuView.addView(scroller, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        footerView = new LinearLayout(activity);
        footerView.setOrientation(LinearLayout.VERTICAL);
        menuView.addView(footerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Redraws the rows of the menu and of the mini menu.
     */
    void render() {
        fill(itemsView, items);
        fill(footerView, footerItems);
        if (menuAdapter != null) {
            menuAdapter.render();
        }
    }

    private void fill(LinearLayout container, NavigationDrawerBuilder.ItemList list) {
        container.removeAllViews();
        for (final DrawerItem item : list) {
            // false asks the item for its full row form, unlike the mini menu's compact cells.
            View row = item.createView(activity, item.getIdentifier() == selectedIdentifier, false);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClicked(view, item);
                }
            });
            container.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * A selectable item becomes the selection before the listener hears of the click.
     */
    void onItemClicked(View view, DrawerItem item) {
        // Items that are not selectable keep the previous selection but still reach the listener.
        if (item.selectable) {
            selectedIdentifier = item.getIdentifier();
            render();
        }
        if (listener != null) {
            // The listener's boolean result matters only to the mini menu; here it is ignored.
            listener.onDrawerItemClicked(view, item);
        }
    }

    public View getMenuView() {
        return menuView;
    }

    public MenuAdapter getMenuAdapter() {
        if (menuAdapter == null) {
            menuAdapter = new MenuAdapter(this);
        }
        return menuAdapter;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public Bundle saveState(Bundle outState) {
        // A null bundle is passed back unchanged with nothing stored.
        if (outState != null) {
            outState.putLong("bundle_selection", selectedIdentifier);
        }
        return outState;
    }

    public boolean isOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(gravity);
    }

    public void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(gravity);
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(gravity);
        }
    }

    public DrawerItem findDrawerItem(long identifier) {
        DrawerItem item = items.findItem(identifier);
        return item != null ? item : footerItems.findItem(identifier);
    }

    /**
     * Makes the item the selection; with fireOnClick the listener hears of it as of a click.
     */
    public void setSelection(DrawerItem item, boolean fireOnClick) {
        if (fireOnClick) {
            // There is no clicked row, so the listener receives a null view.
            onItemClicked(null, item);
        } else if (item.selectable) {
            selectedIdentifier = item.getIdentifier();
            render();
        }
    }

    public void setBadge(long identifier, TextValue badge) {
        DrawerItem item = findDrawerItem(identifier);
        // Only PrimaryItem carries a badge; other item kinds and unknown identifiers are ignored.
        if (item instanceof PrimaryItem) {
            ((PrimaryItem) item).badge = badge;
            render();
        }
    }

    public int getSelectedPosition() {
        // Searches only the main items, so a selected footer item gives -1.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getIdentifier() == selectedIdentifier) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces the item with the same identifier, keeping its badge; absent items stay absent.
     */
    public void updateItem(DrawerItem item) {
        DrawerItem old = findDrawerItem(item.getIdentifier());
        if (old == null) {
            return;
        }
        // The new item takes over the old badge so a replacement does not clear the count shown.
        if (old instanceof PrimaryItem && item instanceof PrimaryItem) {
            ((PrimaryItem) item).badge = ((PrimaryItem) old).badge;
        }
        // replace runs on both lists, so the item is replaced in whichever list holds that
        // identifier.
        items.replace(item);
        footerItems.replace(item);
        render();
    }

    public void selectPosition(int position) {
        // Out-of-range positions are ignored; selection here does not notify the listener.
        if (position >= 0 && position < items.size()) {
            setSelection(items.get(position), false);
        }
    }
}
