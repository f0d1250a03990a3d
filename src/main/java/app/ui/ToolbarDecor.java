/*
 * Contract for a toolbar-style decor view. Callers use it to set the title, subtitle, icon, logo
 * and navigation icon, drive a progress animation, and manage the menu, overflow popup, custom
 * view and expanded action view.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPresenter;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public interface ToolbarDecor {
    Context getContext();

    void setIcon(Drawable icon);

    void setIcon(int resId);

    void setLogo(Drawable logo);

    void setLogo(int resId);

    void setDisplayOptions(int options);

    int getDisplayOptions();

    void setSubtitle(CharSequence subtitle);

    void clearProgressAnimation();

    /**
     * Returns an animator for the given progress value and duration.
     */
    ViewPropertyAnimatorCompat setupAnimator(int progress, long duration);

    void setTitle(CharSequence text);

    boolean hasIcon();

    boolean hasLogo();

    boolean hasNavigationIcon();

    void setNavigationResource(int iconResId);

    void setVisibility(int visibility);

    void setWindowCallback(Window.Callback callback);

    /**
     * Neither save nor restore takes a state argument, so any saved hierarchy state must be kept
     * by the implementation between the two calls.
     */
    void saveHierarchyState();

    void restoreHierarchyState();

    void dismissPopupMenus();

    /**
     * Only registers callbacks. setMenu both supplies the menu and sets its presenter callback in
     * one call.
     */
    void setMenuCallbacks(MenuPresenter.Callback presenterCallback, MenuBuilder.Callback menuBuilderCallback);

    void setMenu(Menu menu, MenuPresenter.Callback menuCallback);

    /**
     * Pairs with collapseActionView: callers can test for an expanded action view before
     * collapsing it.
     */
    boolean hasExpandedActionView();

    void collapseActionView();

    ViewGroup getViewGroup();

    Menu getMenu();

    /**
     * Reports whether the overflow popup is open. isActionOverflowVisible answers a separate
     * question, and showOverflowMenu and hideOverflowMenu change the popup's state.
     */
    boolean isOverflowMenuShowing();

    boolean isActionOverflowVisible();

    void setCustomView(View view);

    void showOverflowMenu();

    void hideOverflowMenu();
}
