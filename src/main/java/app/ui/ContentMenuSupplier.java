package app.ui;

import android.view.Menu;

import com.evleno.content.home.fragments.ContentFragment;

/**
 * Delays ContentFragment.makeQuickActionsVisible(menu) until invoke() is called, and returns its
 * result.
 */
public final class ContentMenuSupplier implements VoidBlock {

    private final Menu menu;

    public ContentMenuSupplier(Menu menu) {
        this.menu = menu;
    }

    @Override
    public final Object invoke() {
        return ContentFragment.makeQuickActionsVisible(menu);
    }
}
