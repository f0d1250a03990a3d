/*
 * Collects the activity, header holder, click callback, footer items and layout options, then
 * creates a NavigationDrawer over its own item lists. It restores the selection from savedInstance
 * when that bundle is set. build() does what buildView() does, then adds the menu view to the
 * DrawerLayout that setupLayout found, so setupLayout must run before build. activity must be set
 * before either method is called. When no layout was found, build returns the same unattached
 * drawer that buildView would.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;

import com.evleno.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import drawer.DrawerHolder;

/**
 * Builds the home NavigationDrawer: header, main items and footer items. build() puts it into the
 * activity's DrawerLayout (phone); buildView() only makes the menu view (tablet crossfader).
 */
public final class NavigationDrawerBuilder {
    Activity activity;
    /**
     * Its view becomes the menu header; when this is null the drawer has no header.
     */
    DrawerHolder selectionState;
    NavigationDrawer.OnDrawerItemClickListener callback;
    boolean phoneMode;
    boolean tablet;
    /**
     * Read with the same "bundle_selection" key that NavigationDrawer.saveState writes.
     */
    Bundle savedInstance;
    /**
     * Visible within the package so callers can add the main items directly; the built drawer
     * keeps this same list object.
     */
    final ItemList itemList = new ItemList();
    private final ItemList footerItems = new ItemList();
    private int gravity = Gravity.START;
    private int widthRes;
    private DrawerLayout drawerLayout;

    public NavigationDrawerBuilder withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public NavigationDrawerBuilder withSelectionState(DrawerHolder selectionState) {
        this.selectionState = selectionState;
        return this;
    }

    public NavigationDrawerBuilder withFooterItems(DrawerItem... items) {
        footerItems.add(items);
        return this;
    }

    public NavigationDrawerBuilder withCallback(NavigationDrawer.OnDrawerItemClickListener callback) {
        this.callback = callback;
        return this;
    }

    public NavigationDrawerBuilder withPhoneMode(boolean phoneMode) {
        this.phoneMode = phoneMode;
        return this;
    }

    /**
     * The drawer slides in from the start edge.
     */
    public NavigationDrawerBuilder withDefaults() {
        gravity = Gravity.START;
        return this;
    }

    /**
     * The drawer takes the standard menu width.
     */
    public NavigationDrawerBuilder withStandardLayout() {
        // Without this call widthRes stays 0, and build gives the drawer WRAP_CONTENT width.
        widthRes = R.dimen.menu_width;
        return this;
    }

    /**
     * Finds the activity's DrawerLayout, which build() fills.
     */
    public void setupLayout() {
        // findViewById returns null when the activity's content has no such view; build then
        // leaves the drawer unattached.
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
    }

    public NavigationDrawer build() {
        NavigationDrawer drawer = buildView();
        if (drawerLayout != null) {
            // getDimension gives pixels as a float, and the cast truncates the fraction.
            int width = widthRes != 0 ? (int) activity.getResources().getDimension(widthRes) : ViewGroup.LayoutParams.WRAP_CONTENT;
            drawerLayout.addView(drawer.getMenuView(), new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, gravity));
            // Layout and gravity are given to the drawer after it is constructed, so openDrawer
            // and closeDrawer use the builder's gravity.
            drawer.drawerLayout = drawerLayout;
            drawer.gravity = gravity;
        }
        return drawer;
    }

    public NavigationDrawer buildView() {
        NavigationDrawer drawer = new NavigationDrawer(activity, selectionState != null ? selectionState.view : null, itemList, footerItems, callback);
        if (savedInstance != null) {
            // A bundle without the key gives -1, meaning no selection.
            drawer.selectedIdentifier = savedInstance.getLong("bundle_selection", -1L);
        }
        // Rendered once here so the rows exist before the drawer is returned.
        drawer.render();
        return drawer;
    }

    /**
     * A list of drawer items that takes several at once and finds one by identifier.
     */
    public static final class ItemList extends ArrayList<DrawerItem> {
        public void add(DrawerItem... items) {
            // Calling this with no arguments adds nothing.
            addAll(Arrays.asList(items));
        }

        public DrawerItem findItem(long identifier) {
            for (DrawerItem item : this) {
                // Returns the first match; later items with the same identifier are never found.
                if (item.getIdentifier() == identifier) {
                    return item;
                }
            }
            return null;
        }

        void replace(DrawerItem item) {
            for (int i = 0; i < size(); i++) {
                // Unlike findItem, this replaces every entry with the identifier, not only the
                // first.
                if (get(i).getIdentifier() == item.getIdentifier()) {
                    set(i, item);
                }
            }
        }
    }
}
