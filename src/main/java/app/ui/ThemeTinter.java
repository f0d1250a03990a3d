/*
 * Picks tint colors and applies them as color filters to drawables, bitmaps, progress bars,
 * toolbars, menus and action views. The brand color comes from the session's organisation when its
 * tint is enabled; otherwise it comes from a default color resource cached on first use. Methods
 * that read theme colors first call loadThemeColors, which fills the shared static toolbarColors
 * array from theme attributes and swaps any value equal to the default for the brand color. Menu
 * tinting walks items and submenus recursively, choosing a slot by action-button status, disabled
 * state and action mode.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evleno.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class ThemeTinter
{
    // indexes into toolbarColors
    private static final int TOOLBAR_BACKGROUND_COLOR = 0;
    private static final int TOOLBAR_ICON_COLOR = 1;
    private static final int TOOLBAR_SUBMENU_COLOR = 2;
    private static final int ACTION_MODE_BACKGROUND_COLOR = 3;
    private static final int ACTION_MODE_ICON_COLOR = 4;
    private static final int ACTION_MODE_SUBMENU_COLOR = 5;
    private static final int TOOLBAR_COLOR_DISABLED = 6;
    private static final int TOOLBAR_COLOR_SUBMENU_DISABLED = 7;

    /**
     * SRC_IN keeps each pixel's alpha from the drawable and takes the color from the filter, so
     * icons keep their shape but become one solid color.
     */
    private static final PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;
    /**
     * Reflective handle to isActionButton, looked up on the class of the first menu item checked
     * and reused for every later item.
     */
    private static Method actionButtonMethod = null;
    /**
     * Filled once by getDefaultColor and never refreshed; null means the color has not been loaded
     * yet.
     */
    private static Integer defaultColor = null;
    private static final ColorFilterCache filterCache = new ColorFilterCache();
    /**
     * Eight slots indexed by the constants above; every loadThemeColors call overwrites all of
     * them, so the values reflect the last context passed.
     */
    private static final int[] toolbarColors = new int[8];

    /**
     * In edit mode (layout preview), the session is skipped and the default color is read through
     * the view's own context.
     */
    public static int getViewColor(View view) {
        if (view.isInEditMode()) {
            return getDefaultColor(view.getContext());
        }
        Organisation org = SessionManager.getInstance().getOrganisation();
        if (org != null && org.tintColorEnabled) {
            return org.tintColor;
        }
        return getDefaultColor(AppContextHolder.getContext());
    }

    public static int getCurrentColor() {
        Organisation org = SessionManager.getInstance().getOrganisation();
        if (org != null && org.tintColorEnabled) {
            return org.tintColor;
        }
        return getDefaultColor(AppContextHolder.getContext());
    }

    public static void tintProgressBar(ProgressBar progressBar) {
        Organisation org = SessionManager.getInstance().getOrganisation();
        int tintColor;
        if (org != null && org.tintColorEnabled) {
            tintColor = org.tintColor;
        }
        else {
            tintColor = getDefaultColor(AppContextHolder.getContext());
        }
        // Keeps the tint's RGB and sets its alpha to 0x33 (20%), so 0xFF0080C0 becomes 0x330080C0.
        // Masking first clears the old alpha, so the addition never carries.
        int secondaryColor = ((0xFFFFFF & tintColor) + 0x33000000);

        // The background layer gets the faded color and the progress layer the full tint; Mode.SRC
        // replaces each layer's pixels with the color, alpha included.
        LayerDrawable layerDrawable = (LayerDrawable) DrawableLoader.getDrawable(progressBar.getContext(), R.drawable.progressbar_teal);

        Drawable secondaryDrawable = layerDrawable.findDrawableByLayerId(R.id.background);
        if (secondaryDrawable != null) {
            tintDrawableWithMode(secondaryDrawable, secondaryColor, PorterDuff.Mode.SRC);
            layerDrawable.setDrawableByLayerId(R.id.background, secondaryDrawable);
        }

        Drawable primaryDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
        if (primaryDrawable != null) {
            tintDrawableWithMode(primaryDrawable, tintColor, PorterDuff.Mode.SRC);
            layerDrawable.setDrawableByLayerId(android.R.id.progress, primaryDrawable);
        }
        progressBar.setProgressDrawable(layerDrawable);

        //Tint smooth progress drawable
        if (progressBar instanceof ProgressBarBase){
            ((ProgressBarBase) progressBar).setSmoothProgressDrawableColor(tintColor);
        } else {
            // Other progress bars tint only their indeterminate drawable, using the tint passed
            // with 0.12 through ColorParser.shade and drawn with SRC_ATOP, which keeps the
            // drawable's own transparency.
            Organisation organisation = SessionManager.getInstance().getOrganisation();
            int color = ColorParser.shade(organisation != null && organisation.tintColorEnabled ? organisation.tintColor : getDefaultColor(AppContextHolder.getContext()), 0.12f);
            progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Returns null when the resource yields no drawable. Because -1 is also opaque white
     * (0xFFFFFFFF), passing white selects the toolbar background slot instead.
     */
    public static Drawable getTintedDrawable(Context context, int drawableRes, int color) {
        Drawable drawable = DrawableLoader.getDrawable(context, drawableRes);
        if (drawable != null) {
            loadThemeColors(context);
            // -1 picks the theme's toolbar background color
            if (color == -1) {
                color = toolbarColors[TOOLBAR_BACKGROUND_COLOR];
            }
            tintDrawableWithColor(drawable, color);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    /**
     * Tints only the layer whose id is background and returns the same LayerDrawable; a missing
     * layer leaves it unchanged.
     */
    public static Drawable tintLayerBackground(LayerDrawable layerDrawable, int tintColor) {
        Drawable secondaryDrawable = layerDrawable.findDrawableByLayerId(R.id.background);
        if (secondaryDrawable != null) {
            tintDrawableWithMode(secondaryDrawable, tintColor, PorterDuff.Mode.SRC);
            layerDrawable.setDrawableByLayerId(R.id.background, secondaryDrawable);
        }
        return layerDrawable;
    }


    /**
     * Draws the source through an SRC_IN filter into a new ARGB_8888 bitmap of the same size, so
     * the result keeps the source's alpha in the brand color and the source bitmap is not changed.
     */
    public static Bitmap tintBitmap(Bitmap bitmap) {
        Paint paint = new Paint();
        Organisation org = SessionManager.getInstance().getOrganisation();
        int tintColor;
        if (org != null && org.tintColorEnabled) {
            tintColor = org.tintColor;
        }
        else {
            tintColor = getDefaultColor(AppContextHolder.getContext());
        }
        paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));

        Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tinted);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return tinted;
    }

    public static final void tintMenu(Context host, Menu menu, int... notActionButtons) {
        loadThemeColors(host);
        List<MenuItem> excluded = findMenuItems(menu, notActionButtons);
        applyMenuColors(menu, toolbarColors, false, false, null, excluded);
    }

    public static void tintToolbar(Toolbar toolbar, List<MenuItem> disabled, int... notActionButtons) {
        List<MenuItem> excluded = findMenuItems(toolbar.getMenu(), notActionButtons);
        loadThemeColors(toolbar.getContext());

        // Zero means the attribute did not resolve to a color (or is fully transparent), and in
        // that case the toolbar keeps its current background.
        if (toolbarColors[TOOLBAR_BACKGROUND_COLOR] != 0 ) {
            toolbar.setBackgroundColor(toolbarColors[TOOLBAR_BACKGROUND_COLOR]);
        }

        int toolbarIconColor = toolbarColors[TOOLBAR_ICON_COLOR];
        tintDrawableWithColor(toolbar.getNavigationIcon(), toolbarIconColor);
        tintDrawableWithColor(toolbar.getOverflowIcon(), toolbarIconColor);
        tintDrawableWithColor(ViewUtils.getCollapseIcon(toolbar),  toolbarIconColor);
        toolbar.setTitleTextColor(toolbarIconColor);
        // Icon RGB with alpha 0xB3 (about 70%): masking clears the alpha, and subtracting
        // 0x4D000000 wraps it to 0xB3, so white 0xFFFFFFFF becomes 0xB3FFFFFF.
        toolbar.setSubtitleTextColor((0xFFFFFF & toolbarColors[TOOLBAR_ICON_COLOR]) - 0x4D000000);

        applyMenuColors(toolbar.getMenu(), toolbarColors, false, false, disabled, excluded);
    }

    /**
     * Unlike tintToolbar, this sets the background even when the slot is zero, leaves the collapse
     * icon alone and marks no item as disabled.
     */
    public static void tintActionModeToolbar(Toolbar toolbar, int... notActionButtons) {
        List<MenuItem> excluded = findMenuItems(toolbar.getMenu(), notActionButtons);
        loadThemeColors(toolbar.getContext());

        toolbar.setBackgroundColor(toolbarColors[ACTION_MODE_BACKGROUND_COLOR]);

        int toolbarIconColor = toolbarColors[ACTION_MODE_ICON_COLOR];
        tintDrawableWithColor(toolbar.getNavigationIcon(), toolbarIconColor);
        tintDrawableWithColor(toolbar.getOverflowIcon(),  toolbarIconColor);

        toolbar.setTitleTextColor(toolbarIconColor);
        toolbar.setSubtitleTextColor((0xFFFFFF & toolbarColors[ACTION_MODE_ICON_COLOR]) - 0x4D000000);

        applyMenuColors(toolbar.getMenu(), toolbarColors, false, true, null, excluded);
    }

    /**
     * ONLY to be called after toolbar with actionMode is inflated use tintActionModeToolbar in all other cases
     *
     */
    public static void tintActionMode(Activity activity, Menu menu, List<MenuItem> disabled) {
        int tintColor;
        // The bar's background takes the brand color directly rather than a theme attribute.
        View view = activity.findViewById(R.id.action_mode_bar);
        Organisation organisation = SessionManager.getInstance().getOrganisation();
        if (organisation != null && organisation.tintColorEnabled) {
            tintColor = organisation.tintColor;
        } else {
            tintColor = getDefaultColor(AppContextHolder.getContext());
        }
        view.setBackgroundColor(tintColor);
        loadThemeColors(activity);
        applyMenuColors(menu, toolbarColors, false, true, disabled, new ArrayList<MenuItem>());
    }

    public static void tintPopupMenu(Context context, PopupMenu popup, List<MenuItem> disabled, int... notActionButtons) {
        List<MenuItem> excluded = findMenuItems(popup.getMenu(), notActionButtons);
        loadThemeColors(context);
        applyMenuColors(popup.getMenu(), toolbarColors, false, true, disabled, excluded);
    }

    /**
     * Tints with the toolbar icon slot; a null drawable is returned as is, without loading theme
     * colors.
     */
    public static Drawable tintDrawableWithThemeColor(Context context, Drawable drawableFilter) {
        if (drawableFilter == null) {
            return drawableFilter;
        }
        loadThemeColors(context);
        final int themeColor = toolbarColors[TOOLBAR_ICON_COLOR];
        return tintDrawableWithColor(drawableFilter, themeColor);
    }

    public static Drawable tintDrawableWithColor(Drawable drawableFilter, int toolbartint) {
        if (drawableFilter == null) {
            return drawableFilter;
        }
        PorterDuff.Mode mode = tintMode;
        // mutate gives this drawable its own state, so the filter does not spread to other
        // drawables from the same resource that share state with it.
        drawableFilter.mutate();
        applyColorFilter(drawableFilter, toolbartint, mode);
        return drawableFilter;
    }

    public static Drawable tintDrawableWithMode(Drawable drawable, int color, PorterDuff.Mode mode) {
        if (drawable == null) {
            return drawable;
        }
        drawable.mutate();
        applyColorFilter(drawable, color, mode);
        return drawable;
    }


    private static void loadThemeColors(Context context) {
        TypedValue value = new TypedValue();
        toolbarColors[TOOLBAR_BACKGROUND_COLOR] = resolveThemeColor(context, R.attr.spToolbarBackgroundColor, value);
        toolbarColors[TOOLBAR_ICON_COLOR] = resolveThemeColor(context, R.attr.spToolbarIconColor, value);
        toolbarColors[TOOLBAR_SUBMENU_COLOR] = resolveThemeColor(context, R.attr.spToolbarSubmenuIconColor, value);
        toolbarColors[ACTION_MODE_BACKGROUND_COLOR] = resolveThemeColor(context, R.attr.spActionModeBackgroundColor, value);
        toolbarColors[ACTION_MODE_ICON_COLOR] = resolveThemeColor(context, R.attr.spActionModeIconColor, value);
        toolbarColors[ACTION_MODE_SUBMENU_COLOR] = resolveThemeColor(context, R.attr.spActionModeSubmenuIconColor, value);
        toolbarColors[TOOLBAR_COLOR_DISABLED] = resolveThemeColor(context, R.attr.spToolbarColorMenuDisabled, value);
        toolbarColors[TOOLBAR_COLOR_SUBMENU_DISABLED] = resolveThemeColor(context, R.attr.spToolbarColorSubmenuDisabled, value);
    }

    /**
     * Synchronized so the lazy load runs once. A null context falls back to the application
     * context, and the first load's result stays for the rest of the process.
     */
    private static synchronized int getDefaultColor(Context context) {
        if (defaultColor == null) {
            Context currContext = context == null ? AppContextHolder.getContext() : context;
            defaultColor = DrawableLoader.getColor(currContext, R.color.evleno_teal_main);
        }
        return defaultColor;
    }

    private static int resolveThemeColor(Context context, int themeColor, TypedValue typedValue) {
        int resolvedColor = 0;
        // resolveAttribute follows references. Integer types hold the color itself in data. A
        // reference to a color file such as a selector resolves to a string type and is loaded by
        // resource id. Any other type, or an unresolved attribute, leaves 0.
        if (context.getTheme().resolveAttribute(themeColor, typedValue, true)) {
            if (typedValue.type >= TypedValue.TYPE_FIRST_INT && typedValue.type <= TypedValue.TYPE_LAST_INT) {
                resolvedColor = typedValue.data;
            }
            else {
                if (typedValue.type == TypedValue.TYPE_STRING) {
                    resolvedColor = DrawableLoader.getColor(context, typedValue.resourceId);
                }
            }
        }
        // A theme color equal to the default stands for the brand color. With tint enabled and a
        // brand color of 0xFFAA0000, such an attribute returns 0xFFAA0000; without tint, the
        // default is returned unchanged.
        if (resolvedColor == getDefaultColor(context)) {
            Organisation organisation = SessionManager.getInstance().getOrganisation();
            if (organisation != null && organisation.tintColorEnabled) {
                resolvedColor = organisation.tintColor;
            }
            else {
                resolvedColor = getDefaultColor(AppContextHolder.getContext());
            }
        }
        return resolvedColor;
    }

    /**
     * top level menu items have a different icon color than sub menu items
     */
    private static void applyMenuColors(Menu menu, int[] themeColors, boolean forceSubmenu, boolean actionModeColor, List<MenuItem> disabled, List<MenuItem> excluded) {
        int menuSize = menu.size();
        for (int i = 0; i < menuSize; i++) {
            MenuItem menuItem = menu.getItem(i);
            // Excluded items are skipped before the submenu check, so their submenus are not
            // tinted either.
            if (excluded.contains(menuItem)) {
                continue;
            }
            // Every recursive call passes forceSubmenu as true, so nested items always use submenu
            // slots; top-level items use them only when the reflective check says they are not
            // action buttons.
            boolean isSubmenu = forceSubmenu || isNotActionButton(menuItem);
            if (disabled != null && disabled.contains(menuItem)) {
                tintMenuItemIcon(menuItem, (isSubmenu) ? themeColors[TOOLBAR_COLOR_SUBMENU_DISABLED] : themeColors[TOOLBAR_COLOR_DISABLED]);
                // Only submenu-style items also get their title recolored; action buttons keep
                // their title color.
                if (isSubmenu) {
                    setMenuItemTitleColor(menuItem, themeColors[TOOLBAR_COLOR_SUBMENU_DISABLED]);
                }
            }
            else {
                if (actionModeColor) {
                    tintMenuItemIcon(menuItem, (isSubmenu) ? themeColors[ACTION_MODE_SUBMENU_COLOR] : themeColors[ACTION_MODE_ICON_COLOR]);
                }
                else {
                    tintMenuItemIcon(menuItem, (isSubmenu) ? themeColors[TOOLBAR_SUBMENU_COLOR] : themeColors[TOOLBAR_ICON_COLOR]);
                }
            }
            if (menuItem.hasSubMenu()) {
                applyMenuColors(menuItem.getSubMenu(), themeColors, true, actionModeColor, disabled, excluded);
            }
        }
    }

    private static void setMenuItemTitleColor(MenuItem menuItem, int color) {
        CharSequence title = menuItem.getTitle();
        // A title that is already a SpannableString is left alone, so a title colored here once is
        // not recolored by later calls.
        if (!(title instanceof SpannableString)) {
            SpannableString spannableString = new SpannableString(title);
            spannableString.setSpan(new ForegroundColorSpan(color), 0, title.length(), 0);
            menuItem.setTitle(spannableString);
        }
    }

    public static void tintMenuItem(MenuItem menuItem, Context host) {
        tintMenuItemWithOptions(menuItem, host, true, false);
    }

    /**
     * Returns early for a null item. A disabled item always gets the toolbar disabled slot,
     * whatever its submenu or action-mode state.
     */
    public static void tintMenuItemWithOptions(MenuItem menuItem, Context host, boolean isEnabled, boolean actionModeColor) {
        if (menuItem == null) {
            return;
        }
        loadThemeColors(host);
        boolean isSubmenu = isNotActionButton(menuItem);


        if (isEnabled) {
            // Example: a submenu item in action mode uses ACTION_MODE_SUBMENU_COLOR (slot 5), and
            // a top-level action button outside action mode uses TOOLBAR_ICON_COLOR (slot 1).
            int colorRes = (isSubmenu) ? ((actionModeColor) ? ThemeTinter.ACTION_MODE_SUBMENU_COLOR : ThemeTinter.TOOLBAR_SUBMENU_COLOR) : (actionModeColor) ? ThemeTinter.ACTION_MODE_ICON_COLOR : ThemeTinter.TOOLBAR_ICON_COLOR;
            tintMenuItemIcon(menuItem, toolbarColors[colorRes]);
        } else {
            tintMenuItemIcon(menuItem, toolbarColors[TOOLBAR_COLOR_DISABLED]);
        }
    }

    private static void tintMenuItemIcon(MenuItem menuItem, int color) {
        Drawable icon = menuItem.getIcon();
        if (icon != null) {
            icon.mutate();
            applyColorFilter(icon, color, tintMode);
        }
        View actionView = menuItem.getActionView();
        if (actionView != null && actionView instanceof ViewGroup) {
            int nonWhiteColor = color;
            // Inside a SearchView, text turns opaque black unless the tint is opaque white: a tint
            // of 0xFF2196F3 gives black text, while 0xFFFFFFFF keeps white text. Images and
            // backgrounds still get the tint itself.
            if (actionView instanceof SearchView && nonWhiteColor != 0xFFFFFFFF) {
                nonWhiteColor = 0xFF000000;
            }
            tintViewGroup((ViewGroup)actionView, color, nonWhiteColor);
        }
    }

    private static void tintViewGroup(ViewGroup viewGroup, int color, int nonWhiteColor) {
        int viewCount = viewGroup.getChildCount();
        for (int i = 0; i < viewCount; i++) {
            View childView = viewGroup.getChildAt(i);
            // Nested groups are walked recursively, and the else-if chain means a group is never
            // also treated as an image or text view. Text views take nonWhiteColor, with their
            // hint at alpha 0x4D, so a black hint becomes 0x4D000000. Every child's background,
            // groups included, is then tinted.
            if (childView instanceof ViewGroup) {
                tintViewGroup((ViewGroup) childView, color, nonWhiteColor);
            } else if (childView instanceof ImageView && ((ImageView) childView).getDrawable() != null) {
                final Drawable drawable = ((ImageView) childView).getDrawable();
                tintDrawableWithColor(drawable, color);
            } else if (childView instanceof TextView) {
                ((TextView) childView).setTextColor(nonWhiteColor);
                ((TextView)childView).setHintTextColor((0xFFFFFF & nonWhiteColor) + 0x4D000000);
            }
            if (childView.getBackground() != null){
                final Drawable drawable = childView.getBackground();
                tintDrawableWithColor(drawable, color);
            }
        }
    }

    /**
     * Any failure, such as a missing method, an item of another class or a null result, leaves
     * false, so the item is treated as an action button.
     */
    private static boolean isNotActionButton(MenuItem menuItem) {
        boolean isSubmenu = false;
        try {
            if (actionButtonMethod == null) {
                actionButtonMethod = menuItem.getClass().getDeclaredMethod("isActionButton");
                actionButtonMethod.setAccessible(true);
            }
            isSubmenu = !(Boolean) actionButtonMethod.invoke(menuItem);
        } catch (Exception e) { }
        return isSubmenu;
    }

    private static void applyColorFilter(Drawable drawable, int color, PorterDuff.Mode mode) {
        // The key mixes color and mode; for color 0 it is 31 * 31 + mode.hashCode(), that is 961
        // plus the mode's hash. On a miss, the filter is built and stored under the same key.
        PorterDuffColorFilter filter = filterCache.get(31 * (31 + color) + mode.hashCode());
        if (filter == null) {
            filter = new PorterDuffColorFilter(color, mode);
            filterCache.put(31 * (31 + color) + mode.hashCode(), filter);
        }
        drawable.setColorFilter(filter);
    }

    /**
     * Never returns null. No ids gives an empty list, and an id with no matching item adds a null
     * entry, which matches no menu item in the contains checks.
     */
    private static List<MenuItem> findMenuItems(Menu menu, int... viewIds) {
        List<MenuItem> items = null;
        if (viewIds != null && viewIds.length != 0) {
            items = new ArrayList<>(viewIds.length);
            for (int viewId : viewIds) {
                items.add(menu.findItem(viewId));
            }
        } else {
            items = new ArrayList<>();
        }
        return items;
    }

    static final class ColorFilterCache extends MemoryLruCache<Integer, PorterDuffColorFilter> {

        ColorFilterCache() {
            super(6);
        }
    }
}
