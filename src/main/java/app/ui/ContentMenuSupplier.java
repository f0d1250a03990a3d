/*
 * Kotlin zero-argument function that, when invoked, returns the result of
 * ContentFragment.makeQuickActionsVisible for the menu captured at construction.
 */
package app.ui;

import android.view.Menu;

import kotlin.jvm.functions.Function0;

import com.evleno.content.home.fragments.ContentFragment;

public final class ContentMenuSupplier implements Function0 {

    private final Menu menu;

    public ContentMenuSupplier(Menu menu) {
        this.menu = menu;
    }

    @Override
    public final Object invoke() {
        return ContentFragment.makeQuickActionsVisible(menu);
    }
}
