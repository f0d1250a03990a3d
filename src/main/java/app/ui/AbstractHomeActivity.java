/*
 * Base activity for the home screen. It builds a modal navigation drawer on phones, or on tablets
 * a docked menu that crossfades between a full-width and a mini-width view beside the content.
 * Menu clicks are routed to top-level fragments, and the toolbar title, the menu selection and the
 * burger/arrow icon follow the fragment back stack. Unread counts from the announcement settings
 * store appear as badges, and items are rebuilt when the tint colour changes. onCreate builds
 * everything, onResume registers the back-stack listener and refreshes badges and title, and
 * onPause unregisters it.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.ColorInt;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import drawer.DrawerHolder;
import app.ui.BadgeAppearance.TextStyle;

import com.evleno.R;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.badge.BadgesChangedEvent;
import com.evleno.enums.SPMenuItem;
import com.evleno.events.TintColorUpdatedEvent;

import java.util.ArrayList;
import java.util.Collections;

public abstract class AbstractHomeActivity extends AuthenticatedActivity implements NavigationDrawer.OnDrawerItemClickListener, BackStack.BackStackListener {

    /**
     * Built in onCreate as a modal drawer on phones or as a plain view on tablets; many handlers
     * below use it in both modes.
     */
    protected NavigationDrawer navigationDrawer;
    /**
     * Set only on tablets, so a null value here means phone mode in onSaveInstanceState and
     * onOptionsItemSelected.
     */
    protected CrossfadeHelper crossfader;
    /**
     * Adapter of the mini menu, non-null only on tablets; the badge and tint handlers use null as
     * the phone-mode test.
     */
    private MenuAdapter menuAdapter;
    /**
     * Result of the header build; its builder is read later for the active profile and the header
     * image view.
     */
    private DrawerHolder selectionState;
    private DrawerLayout drawerLayout;
    /**
     * Toolbar navigation icon whose count and showingMenu fields are changed in place and then
     * redrawn with invalidateSelf.
     */
    private BadgeDrawable badgeDrawable;
    /**
     * Source of the unread counts that anyToolbarShown turns into badges.
     */
    private GetAnnouncementApiCall.SettingsStore announcementCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setupToolbar and before the lookups of fragment_content
        // and drawer_layout further down.
        setContentView(R.layout.activity_home);

        // Announcement settings store
        SessionSource session = SessionManager.getSession();
        announcementCall = new GetAnnouncementApiCall.SettingsStore(this, session);

        // Badge drawable
        badgeDrawable = new BadgeDrawable(this);
        ThemeTinter.tintDrawableWithThemeColor(this, badgeDrawable);

        setupToolbar();
        // Done after setupToolbar() so the inherited toolbar exists before its navigation icon is
        // replaced by the badge drawable.
        toolbar.setNavigationIcon(badgeDrawable);

        // drawer/crossfader lifecycle
        final boolean isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        HeaderBuilder headerBuilder = new HeaderBuilder();
        headerBuilder.activity = this;
        headerBuilder.fullscreen = true;
        headerBuilder.translucentStatusBar = false;
        headerBuilder.directionalInset = false;
        headerBuilder.phoneStyle = !isTablet;
        // withTablet returns the builder that is used from here on, so the fields set above must
        // already be in place.
        headerBuilder = headerBuilder.withTablet(isTablet);

        // This secondary-text background is kept only on tablets, because the phone branch below
        // replaces it with white.
        int textColor = ColorCompat.getColor(this, R.color.evleno_text_secondary);
        ColorValue backgroundColor = new ColorValue();
        backgroundColor.colorInt = textColor;
        headerBuilder.backgroundColor = backgroundColor;

        // Exactly one profile, the signed-in user; ids are assigned before adding, and the profile
        // list is created only if the builder left it null.
        HeaderProfile[] profiles = {new UserInfoViewModel(SessionManager.getSession().getUserInfo())};
        if (headerBuilder.profiles == null) {
            headerBuilder.profiles = new ArrayList<>();
        }
        Collections.addAll(headerBuilder.profiles, IdAssigner.assign(profiles));
        headerBuilder.savedInstance = savedInstanceState;

        if (!isTablet) {
            // Phones get a layered header image tinted with the current theme colour; the tint
            // handler at the end rebuilds it the same way.
            LayerDrawable headerDrawable = (LayerDrawable) ColorCompat.getDrawable(this, R.drawable.bg_poly_tinted);
            ThemeTinter.tintLayerBackground(headerDrawable, ThemeTinter.getCurrentColor());

            headerBuilder.headerBackground = new HeaderImage(headerDrawable);
            ColorValue whiteBackground = new ColorValue();
            whiteBackground.colorInt = Color.WHITE;
            headerBuilder.backgroundColor = whiteBackground;
        }

        // The built selection state is shared with the drawer builder and kept for saving and tint
        // updates.
        selectionState = headerBuilder.build();

        // The two footer items are not navigation targets; onDrawerItemClicked handles them by
        // identifier before any tag lookup.
        NavigationDrawerBuilder drawerBuilder = new NavigationDrawerBuilder()
                .withActivity(this)
                .withSelectionState(selectionState)
                .withFooterItems(
                        createMenuItem(SPMenuItem.Settings),
                        createMenuItem(SPMenuItem.UpdateContent)
                )
                .withCallback(this)
                .withPhoneMode(!isTablet)
                .withDefaults()
                .withStandardLayout();
        drawerBuilder.tablet = isTablet;
        drawerBuilder.savedInstance = savedInstanceState;

        // Each main item is added as its own single-item group, and the order of these adds sets
        // the drawer order.
        drawerBuilder.itemList.add(new DrawerItem[]{createMenuItem(SPMenuItem.Content)});

        // Notifications and Contacts appear only when the user's feature flags enable them, so
        // their positions depend on those flags.
        if (SessionManager.getSession().getUserInfo().featureFlags.notificationsEnabled) {
            drawerBuilder.itemList.add(new DrawerItem[]{createMenuItem(SPMenuItem.Notifications)});
        }

        if (SessionManager.getSession().getUserInfo().featureFlags.contactBrowserEnabled) {
            drawerBuilder.itemList.add(new DrawerItem[]{createMenuItem(SPMenuItem.Contacts)});
        }

        drawerBuilder.itemList.add(new DrawerItem[]{createMenuItem(SPMenuItem.Share)});

        // Phone mode builds the full modal drawer and leaves menuAdapter null.
        if (!isTablet) {
            drawerBuilder.setupLayout();
            navigationDrawer = drawerBuilder.build();
            menuAdapter = null;
        } else {
            // Tablet mode takes the menu as a view plus the mini adapter, and clears the adapter's
            // selection listener.
            navigationDrawer = drawerBuilder.buildView();
            menuAdapter = navigationDrawer.getMenuAdapter();
            menuAdapter.selectionListener = null;

            // Create the crossfader between the full menu and the mini menu
            CrossfadeHelper fader = new CrossfadeHelper<>();

            // Main content which is moved into the crossfade layout
            fader.contentView = findViewById(R.id.fragment_content);

            // First (wider) view, shown in expanded mode
            fader.firstView = navigationDrawer.getMenuView();
            // Dimension values are truncated to whole pixels.
            fader.firstWidth = (int) getResources().getDimension(R.dimen.menu_width);

            // Second view, shown in collapsed mode
            fader.secondView = menuAdapter.createView(this);
            fader.secondWidth = (int) getResources().getDimension(R.dimen.menu_mini_width);

            fader.layoutRes = R.layout.crossfader_gmail_style;

            // pass along the state
            fader.savedInstance = savedInstanceState;

            // Guards the layout assumption that the expanded menu is wider than the collapsed one,
            // for example 240dp against 72dp.
            if (fader.firstWidth < fader.secondWidth) {
                throw new RuntimeException("the first layout has to be the layout with the greater width");
            }

            // Replace the content view with the crossfade layout
            ViewGroup parent = (ViewGroup) fader.contentView.getParent();
            // The content view must leave its old parent before it can be added to the crossfade
            // content container below, or addView would fail.
            parent.removeView(fader.contentView);
            fader.slidingPaneLayout = (SlidingPaneLayout) LayoutInflater.from(fader.contentView.getContext())
                    .inflate(fader.layoutRes, parent, false);
            // The sliding pane layout takes the content view's place in the same parent.
            parent.addView(fader.slidingPaneLayout);

            FrameLayout panel = (FrameLayout) fader.slidingPaneLayout.findViewById(R.id.panel);
            LinearLayout firstContainer = (LinearLayout) fader.slidingPaneLayout.findViewById(R.id.first);
            LinearLayout secondContainer = (LinearLayout) fader.slidingPaneLayout.findViewById(R.id.second);
            LinearLayout contentContainer = (LinearLayout) fader.slidingPaneLayout.findViewById(R.id.content);

            ViewGroup.LayoutParams panelParams = panel.getLayoutParams();
            // The panel and the first container both get the full menu width, so the expanded menu
            // fits without clipping.
            panelParams.width = fader.firstWidth;
            panel.setLayoutParams(panelParams);

            ViewGroup.LayoutParams firstParams = firstContainer.getLayoutParams();
            firstParams.width = fader.firstWidth;
            firstContainer.setLayoutParams(firstParams);

            ViewGroup.LayoutParams secondParams = secondContainer.getLayoutParams();
            secondParams.width = fader.secondWidth;
            secondContainer.setLayoutParams(secondParams);

            // Content starts right after the collapsed menu
            SlidingPaneLayout.LayoutParams contentParams = (SlidingPaneLayout.LayoutParams) contentContainer.getLayoutParams();
            // Content is offset by the mini width so the collapsed menu never covers it; with a
            // 72dp mini menu, content starts at 72dp.
            contentParams.leftMargin = fader.secondWidth;
            contentParams.rightMargin = 0;
            // Start and end margins exist only from API 17, so both the left/right and start/end
            // forms are set.
            if (Build.VERSION.SDK_INT >= 17) {
                contentParams.setMarginStart(fader.secondWidth);
                contentParams.setMarginEnd(0);
            }
            contentContainer.setLayoutParams(contentParams);

            // Each menu view is added with the same explicit width as its container and the full
            // height.
            firstContainer.addView(fader.firstView, fader.firstWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            secondContainer.addView(fader.secondView, fader.secondWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            contentContainer.addView(fader.contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Restore the expanded/collapsed state
            boolean crossFaded = fader.savedInstance != null
                    ? fader.savedInstance.getBoolean("bundle_cross_faded", false)
                    : false;
            // An offset of 1.0 restores the open state and 0.0 the closed one.
            if (crossFaded) {
                ((CrossfadePaneLayout) fader.slidingPaneLayout).setOffset(1.0F);
            } else {
                ((CrossfadePaneLayout) fader.slidingPaneLayout).setOffset(0.0F);
            }

            fader.slidingPaneLayout.setPanelSlideListener(null);
            ((CrossfadePaneLayout) fader.slidingPaneLayout).setCanSlide(fader.canSlide);
            // A transparent fade colour keeps the content from being dimmed while the menu slides.
            fader.slidingPaneLayout.setSliderFadeColor(Color.TRANSPARENT);

            ViewGroup.LayoutParams contentViewParams = fader.contentView.getLayoutParams();
            // The content view fills its container's width.
            contentViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            fader.contentView.setLayoutParams(contentViewParams);

            if (fader.slidingPaneLayout != null) {
                fader.slidingPaneLayout.setPanelSlideListener(null);
            }

            // The crossfader is stored before the listener is built from it, so mini-menu clicks
            // reach the same instance.
            crossfader = fader;

            menuAdapter.crossfaderListener = new CrossfaderMiniListener(crossfader);
            crossfader.slidingPaneLayout.setShadowResourceLeft(R.drawable.drawer_divider);
        }

        // setup drawer
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The shadow is drawn on the start edge, the side where the drawer opens.
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // hide the scrim
        drawerLayout.setScrimColor(Color.TRANSPARENT);

        // Runs only on first creation, so a restored activity does not navigate to the share item
        // again.
        if (savedInstanceState == null) {
            checkShareIntent(getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // For a new intent both the share link and an asset id are checked; at creation only the
        // share link is.
        super.onNewIntent(intent);
        checkShareIntent(intent);
        openAssetFromIntent(intent);
    }

    private void checkShareIntent(Intent intent) {
        // Requires ACTION_VIEW with a data URI; the URI must equal the exact string, trailing
        // slash included, so a form without the slash does not match.
        boolean isFromLauncher = Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null;
        if (isFromLauncher && intent.getData().toString().equals("evleno://share/")) {
            // Goes through the normal menu path, so the title, fragment and current URI are
            // updated as for a drawer click.
            navigateToMenuItem(5);
        }
    }

    public final void openAssetFromIntent(Intent intent) {
        String assetId = intent.getStringExtra("assetId");
        // A missing or empty extra means there is no asset to open.
        boolean hasAssetId = assetId != null && !assetId.isEmpty();

        if (!hasAssetId) {
            return;
        }

        Navigator navigator = new Navigator(this);
        navigator.uri = Uri.parse("evleno://file/".concat(String.valueOf(assetId)));
        navigator.navigate();
    }

    @Override
    public void onResume() {
        // The status bar colour, badges and title are refreshed before the listener is added, so
        // any changes while paused are shown at once.
        super.onResume();
        setTransparentStatusBar();
        anyToolbarShown();
        updateTitleFromFragment();
        // Removed again in onPause, so the listener is registered only while the activity is in
        // the foreground.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The drawer may return a different bundle, which replaces outState for the rest of this
        // method and for the call to super.
        outState = navigationDrawer.saveState(outState);

        // Store the position of the active header profile
        if (outState != null) {
            HeaderBuilder headerBuilder = selectionState.builder;
            // Index of the active profile in the header list, found by identity; -1 means no
            // active profile or no match, and with one profile only 0 or -1 can be stored.
            int selection = -1;
            if (headerBuilder.activeProfile != null && headerBuilder.profiles != null) {
                int index = 0;
                for (HeaderProfile profile : headerBuilder.profiles) {
                    if (profile == headerBuilder.activeProfile) {
                        selection = index;
                        break;
                    }
                    index++;
                }
            }
            outState.putInt("bundle_selection_header", selection);
        }

        if (crossfader != null) {
            if (outState != null) {
                SlidingPaneLayout paneLayout = crossfader.slidingPaneLayout;
                // onCreate reads this key to restore the expanded or collapsed menu.
                outState.putBoolean("bundle_cross_faded", paneLayout.isOpen());
            }
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        //Remove the listener we registered
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public final void setTransparentStatusBar() {
        // With a drawer layout, the status bar colour comes from the drawer: the current theme
        // colour passed through ColorParser.darken with -0.12f. Otherwise the inherited behaviour
        // applies.
        if (navigationDrawer.getDrawerLayout() != null) {
            navigationDrawer.getDrawerLayout().setStatusBarBackgroundColor(ColorParser.darken(ThemeTinter.getCurrentColor(), -0.12f));
        } else {
            super.setTransparentStatusBar();
        }
    }

    @Override
    public final boolean onDrawerItemClicked(View view, DrawerItem drawerItem) {
        // Identifiers 101 and 102 are handled here and return false without any fragment
        // navigation.
        switch ((int) drawerItem.getIdentifier()) {
            case 101: // settings
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
                return false;

            case 102: // sync
                // What the sync item does is left to subclasses through onSlideRequested.
                onSlideRequested();
                return false;
        }

        boolean navWasHandled = false;
        // Other items carry their menu id as an Integer tag, set in createMenuItem; an item
        // without one is not handled.
        if (drawerItem.getTag() instanceof Integer) {
            int optionId = ((Integer) drawerItem.getTag());
            navWasHandled = navigateToMenuItem(optionId);
        }

        // The drawer closes only after a navigation succeeded, so a rejected or repeated click
        // leaves it open.
        if (navWasHandled && navigationDrawer.isOpen()) {
            navigationDrawer.closeDrawer();
        }

        return navWasHandled;
    }

    public abstract void onSlideRequested();

    public final boolean navigateToMenuItem(int menuItem) {
        // An id that SPMenuItem does not know yields null and the method returns false.
        SPMenuItem item = SPMenuItem.get(menuItem);

        if (item == null) return false;

        // A click on the item already shown is ignored only if the back stack has entries; with an
        // empty stack the same URI loads again.
        if (item.navUri != null &&
            item.navUri.equals(KioskSettings.getInstance(this).currentUri) &&
                getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Make sure we don't navigate to the same place again if we are already there
            return false;
        }

        String title = getString(item.name);
        setTitle(title);

        Fragment nextFragment = ContentRouter.createFragment(menuItem);
        if (nextFragment != null) {
            // Hide the soft keyboard
            IBinder windowToken = getWindow().getDecorView().getWindowToken();
            if (windowToken != null) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
            }

            // Clear the back stack when going to a top-level view
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so everything up to and
                // including the first entry is popped and the stack is emptied.
                getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(0).getName(), 1);
            }
            Navigator navigator = new Navigator(this);
            navigator.animate = false;
            // Assumes navUri is non-null for any item that ContentRouter gives a fragment for,
            // since toString is called on it.
            navigator.loadFragment(nextFragment, title, item.navUri.toString(), true);
            // Recording the URI lets the duplicate check above reject the next click on the same
            // item.
            KioskSettings.getInstance(this).setCurrentUri(item.navUri);
            return true;
        }

        return false;
    }

    /**
     * Builds a drawer item in the current theme colour each time, which is why the tint handler
     * calls this again.
     */
    private DrawerItem createMenuItem(SPMenuItem item) {
        @ColorInt int accentColor = ColorCompat.getColor(this, R.color.badge_color_red);
        PrimaryItem menuItem = new PrimaryItem();
        // This first identifier is overwritten by withIdentifier below.
        menuItem.withIdentifierNone();
        menuItem.withIconColor(ThemeTinter.getCurrentColor());

        int themeColor = ThemeTinter.getCurrentColor();
        ColorValue badgeTextColor = new ColorValue();
        badgeTextColor.colorInt = themeColor;
        menuItem.badgeTextColor = badgeTextColor;

        // The badge uses red for both colours and 7 as its text size, while its text colour
        // follows the theme.
        BadgeAppearance badgeStyle = new BadgeAppearance(accentColor, accentColor);
        TextStyle textStyle = new TextStyle();
        textStyle.textSize = 7;
        badgeStyle.textStyle = textStyle;
        menuItem.withBadge(badgeStyle);

        menuItem.name = new TextValue(item.name);
        menuItem.withIcon(item.icon);
        menuItem.withSelectable(item.selectable);
        // The same navigationType serves as identifier, for findDrawerItem, setBadge and the
        // 101/102 switch, and as tag, for navigateToMenuItem.
        menuItem.withIdentifier(item.navigationType);
        menuItem.withTag(Integer.valueOf(item.navigationType));
        return menuItem;
    }

    private boolean selectMenuItemByUri(Uri uri) {
        // ContentRouter maps the URI to a menu id; a URI it does not know gives an id with no
        // drawer item, and the method returns false.
        long itemId = ContentRouter.matchUri(uri);
        DrawerItem item = navigationDrawer.findDrawerItem(itemId);

        if (item != null) {
            navigationDrawer.setSelection(item, false);

            if (menuAdapter != null) {
                // The mini menu is refreshed as well, since it is a separate view of the same
                // items.
                menuAdapter.refreshItem(item.getIdentifier());
            }

            return true;
        }

        return false;
    }

    private void updateTitleFromFragment() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // The top fragment's tag is read as its URI; a fragment without a tag leaves the current
        // URI, selection and title unchanged.
        if (currentFragment != null && currentFragment.getTag() != null) {
            Uri uri = Uri.parse(currentFragment.getTag());
            KioskSettings.getInstance(this).setCurrentUri(uri);

            selectMenuItemByUri(uri);

            int menuItem = ContentRouter.matchUri(uri);
            int stringId = ContentRouter.getTitleResource(menuItem);

            // A title resource of 0 means there is no title for this URI, so the toolbar keeps its
            // current text.
            if (stringId != 0) {
                String title = getString(stringId);

                if (toolbar != null) {
                    toolbar.setTitle(title);
                }
            }
        }
    }

    private void anyToolbarShown() {
        AppStatePreferences settings = announcementCall.getLonelySettings();

        // The toolbar badge first shows the app unread count, and is redrawn only when the count
        // changes.
        int appBadgeCount = settings.getUnreadBadgeApp();
        if (badgeDrawable.count != appBadgeCount) {
            badgeDrawable.count = appBadgeCount;
            badgeDrawable.invalidateSelf();
        }

        int announcementCount = settings.getAnnouncementsUnreadCount();
        // Drawer items 2 and 5 get counts as text, and a null badge clears them when a count is
        // zero.
        navigationDrawer.setBadge(2L, announcementCount > 0 ? new TextValue(String.valueOf(announcementCount)) : null);
        int showcaseCount = settings.getUnreadBadgeShowcases();
        navigationDrawer.setBadge(5L, showcaseCount > 0 ? new TextValue(String.valueOf(showcaseCount)) : null);

        if (menuAdapter != null) {
            // The mini menu shows the counts itself, so the toolbar badge is cleared
            if (menuAdapter.items.findItem(2L) != null) {
                menuAdapter.invalidateItem(2L);
            }
            menuAdapter.invalidateItem(5L);
            if (badgeDrawable.count != 0) {
                badgeDrawable.count = 0;
                badgeDrawable.invalidateSelf();
            }
            // Tablets stop here with the toolbar badge at 0.
            return;
        }

        // On phones the app count is read again and applied to the toolbar badge.
        int currentAppBadgeCount = settings.getUnreadBadgeApp();
        if (badgeDrawable.count != currentAppBadgeCount) {
            badgeDrawable.count = currentAppBadgeCount;
            badgeDrawable.invalidateSelf();
        }
    }

    /**
     * Any badge change recomputes every badge from the settings store.
     */
    public void onEventMainThread(BadgesChangedEvent event) {
        anyToolbarShown();
    }

    @Override
    public final void onBackStackChanged() {
        updateTitleFromFragment();

        // Show the hamburger at the root, the arrow otherwise
        boolean atRoot = getSupportFragmentManager().getBackStackEntryCount() <= 1;
        // The icon is changed only when the root state flips.
        if (badgeDrawable.showingMenu != atRoot) {
            badgeDrawable.showingMenu = atRoot;
            badgeDrawable.setProgress(atRoot ? 0.0F : 1.0F);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle click actions
        // When a user clicks the burger/arrow
        if (item.getItemId() == android.R.id.home) {
            // With more than one entry, the press acts as back: a ready StatusProvider fragment
            // consumes it without a pop, and any other fragment is popped.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                // Check if the top level fragment wants to handle back
                Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
                if (current instanceof StatusProvider && ((StatusProvider) current).isReady()) {
                    return true;
                }
                // If top level didn't handle it the pop back stack
                getSupportFragmentManager().popBackStack();
            } else {
                // At the root the press toggles the menu: the crossfader on tablets, the drawer on
                // phones.
                if (crossfader != null) {
                    crossfader.toggle();
                } else {
                    if (navigationDrawer.isOpen()) {
                        navigationDrawer.closeDrawer();
                    } else {
                        navigationDrawer.openDrawer();
                    }
                }
            }
            // The home press is always consumed, whatever branch ran.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onEventMainThread(TintColorUpdatedEvent event) {
        // Runs a PostLayoutRunnable on the toolbar's next animation frame.
        toolbar.postOnAnimation(new PostLayoutRunnable(this));
        setTransparentStatusBar();

        //Update header drawable only if in drawer mode
        boolean isTablet100 = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        // Only phones have the tinted header image, so tablets skip rebuilding it.
        if (!isTablet100) {
            LayerDrawable headerDrawable = (LayerDrawable) ColorCompat.getDrawable(this, R.drawable.bg_poly_tinted);
            ThemeTinter.tintLayerBackground(headerDrawable, ThemeTinter.getCurrentColor());

            // Refresh the header
            selectionState.builder.headerImageView.setImageDrawable(headerDrawable);
        }

        // Refresh the menu items so they pick up the new tint
        int selectedPosition = navigationDrawer.getSelectedPosition();
        // Fresh items from createMenuItem carry the new theme colour for icons and badge text.
        navigationDrawer.updateItem(createMenuItem(SPMenuItem.Content));
        navigationDrawer.updateItem(createMenuItem(SPMenuItem.Notifications));
        navigationDrawer.updateItem(createMenuItem(SPMenuItem.Contacts));
        navigationDrawer.updateItem(createMenuItem(SPMenuItem.Share));
        navigationDrawer.selectPosition(selectedPosition);
        if (menuAdapter != null) {
            // The mini menu rows are invalidated by identifier so they redraw with the new tint.
            menuAdapter.invalidateItem(6L);
            menuAdapter.invalidateItem(2L);
            menuAdapter.invalidateItem(4L);
            menuAdapter.invalidateItem(5L);
        }
    }
}
