package app.ui;

import android.support.v7.view.menu.MenuBuilder;

/** A view that is told when the menu it belongs to changes. */
public interface MenuAwareView {
    void onMenuChanged(MenuBuilder menu);
}
