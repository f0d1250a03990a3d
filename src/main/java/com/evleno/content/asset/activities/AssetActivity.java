/*
 * Shows one asset in a content fragment and hosts a Scrubber page strip that a ScrubberPresenter
 * drives. onCreate takes the asset from intent extras, from saved state, or, for an external VIEW
 * link, from a background UriLoadTask that reports back through onResolved or onError. showAsset
 * then picks a single- or multi-asset fragment and puts it into R.id.fragment_content under the
 * tag "asset". Kiosk mode runs through KioskManager: menu items start and end it, a static pending
 * flag set in onActivityResult defers a start to onResume, and onToggle shows the asset again.
 * While kiosk mode is active in a single-asset context, the toolbar and back navigation are
 * suppressed. The fragments and the presenter call back into the interface methods at the end to
 * show or hide the scrubber and feed it pages and PDF data.
 */
package com.evleno.content.asset.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.segment.analytics.Properties;
import com.evleno.R;
import com.evleno.content.asset.model.Asset;
import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.asset.model.AssetContext;
import com.evleno.content.asset.model.ContentPickerAssetContext;
import com.evleno.content.asset.model.MultipleAssetsContext;
import com.evleno.content.asset.model.SingleAssetContext;
import com.evleno.content.scrubber.views.Scrubber;

import java.util.List;

import app.ui.DeviceEventTracker;
import app.ui.KioskSettings;
import app.ui.PageState;
import app.ui.AnnotatableContainer;
import app.ui.AssetFragment;
import app.ui.AsyncTaskExecutors;
import app.ui.ToolbarActivity;
import app.ui.CollectionBundle;
import app.ui.HtmlUtils;
import app.KioskManager;
import app.ui.NavUtils;
import app.ui.PageFragmentProvider;
import app.ui.PdfDocument;
import app.ui.ProgressListener;
import app.ui.ScrubberPresenter;
import app.ui.ScrubberView;
import app.ui.SessionManager;
import app.ui.SlideshowVisibility;
import app.ui.SpAnalytics;
import app.ui.StatusProvider;
import app.ui.TextHelper;
import app.ui.TextStyle;
import app.ui.ToolTipView;
import app.ui.AppHelper;
import app.ui.UriLoadTask;
import app.ui.UriResult;

public class AssetActivity extends ToolbarActivity implements UriLoadTask.UriLoadListener, KioskManager.Listener, PageFragmentProvider, ProgressListener, ScrubberView {
    public AssetFragment contentFragment;
    /**
     * Minimum scrubber height in dp, added to a dimension in the multi-window height check of
     * showScrubber.
     */
    private int minScrubberHeightDp = 125;
    private ScrubberPresenter scrubberPresenter;
    public Scrubber scrubber;
    private boolean preview;
    private boolean modal;
    public String comingFrom;
    private boolean optionsMenuEnabled;
    private boolean optionMenuSelectPages;
    private boolean selectPages;
    /**
     * True only when the activity was launched with ACTION_VIEW and a data Uri.
     */
    private boolean openedFromExternalLink;
    /**
     * Saved across recreation; while true, up navigation is hidden and back is ignored when the
     * fragment back stack is empty.
     */
    private boolean kioskAsset;
    /**
     * A non-empty value marks a single-asset context, just as a SingleAssetContext does.
     */
    public String singleAssetChannelId;
    private AssetContainer assetContainer;
    private Asset asset;
    public AssetContext assetContext;
    private ToolTipView addToCollectionTooltip;
    private KioskManager kioskManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the activity is already finishing after super.onCreate, none of the setup below runs.
        if (isFinishing()) {
            return;
        }

        optionsMenuEnabled = true;
        optionMenuSelectPages = false;
        kioskManager = new KioskManager(this);

        ViewGroup root = (ViewGroup)findViewById(R.id.root);

        if (root != null) {
            root.setFitsSystemWindows(true);

            // Create the scrubber on the fly and add it as the last child of the root
            scrubber = new Scrubber(this);
            root.addView(scrubber, root.getChildCount(), Scrubber.createLayoutParams());

            // Starts hidden; only showScrubber makes it visible.
            scrubber.setVisibility(View.INVISIBLE);
        }

        scrubberPresenter = new ScrubberPresenter(this, scrubber, this);
        // The presenter handles user scrubbing, while this activity listens for scrubber state
        // changes.
        scrubber.setScrubberListener(scrubberPresenter);
        scrubber.setScrubberStateListener(AssetActivity.this);

        Intent intent = getIntent();
        openedFromExternalLink = Intent.ACTION_VIEW.equals(intent.getAction()) && (intent.getData() != null);
        if (intent.getData() != null) {
            if (intent.getData().getQuery() != null) {
                // The analytics event fires only when the whole query string equals the
                // announcement prefix joined to the suffix.
                if (!intent.getData().getQuery().isEmpty() && intent.getData().getQuery().equals(HtmlUtils.getAnnouncementPrefix() + HtmlUtils.getAnnouncementSuffix())) {
                    Properties properties = new Properties();
                    properties.put("source", "Android");
                    SpAnalytics.track("Announcement URL Clicked", properties);
                }
            }
        }

        // Both flags are read from the intent on every creation, including recreation from saved
        // state.
        selectPages = intent.getBooleanExtra("select_pages", false);
        preview = intent.getBooleanExtra("preview", false);

        if (savedInstanceState == null) {
            modal = true;
            comingFrom = intent.getStringExtra("coming_from");
            // The external-link path returns early; the title, the asset and its display are set
            // later in onResolved.
            if (openedFromExternalLink) {
                AsyncTaskExecutors.executeDefault(new UriLoadTask(this, this), new Uri[]{intent.getData()});
                return;
            }

            asset = intent.getParcelableExtra("asset");

            if (asset != null) {
                assetContext = intent.getParcelableExtra("asset_context");
                assetContainer = intent.getParcelableExtra("asset_container");

                // instanceof is already false for null; annotation data for the container is
                // restored from the same intent extras.
                if (assetContainer != null && assetContainer instanceof AnnotatableContainer) {
                    ((AnnotatableContainer)assetContainer).readFromBundle(intent.getExtras());
                }

                // The content picker hides the normal options menu and allows page selection
                // unless this is a preview.
                if (assetContext instanceof ContentPickerAssetContext) {
                    optionsMenuEnabled = false;
                    if (preview) {
                        optionMenuSelectPages = false;
                    } else {
                        optionMenuSelectPages = true;
                    }
                }
                String title = intent.getStringExtra("title");

                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(title);
                }

                singleAssetChannelId = intent.getStringExtra("channel_id_for_single_asset");

                showAsset(asset, assetContext, assetContainer);
            } else {
                // Without an asset extra there is nothing to show, so the activity closes.
                finish();
                return;
            }
        } else {
            // On recreation the fragment manager restores the content fragment itself, so only a
            // reference to it is looked up. assetContext and assetContainer are not in the bundle,
            // so they stay null and single-asset checks depend on singleAssetChannelId.
            modal = savedInstanceState.getBoolean("modal", true);
            optionsMenuEnabled = savedInstanceState.getBoolean("optionsMenuEnabled", true);
            comingFrom = savedInstanceState.getString("comingFrom", null);
            kioskAsset = savedInstanceState.getBoolean("is_kiosk_asset", false);
            asset = savedInstanceState.getParcelable("asset");
            // Defaults to the empty string, which TextUtils.isEmpty treats like null.
            singleAssetChannelId = savedInstanceState.getString("channel_id_for_single_asset", "");
            getSupportActionBar().setDisplayHomeAsUpEnabled(!kioskAsset);
            contentFragment = (AssetFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // A single-asset context means either a channel id was passed in or the context is a
        // SingleAssetContext.
        final boolean inSingleAssetContext = !TextUtils.isEmpty(singleAssetChannelId) || assetContext instanceof SingleAssetContext;
        // The kiosk button needs three things: a single-asset context, the kiosk feature flag, and
        // an asset that is not sensitive.
        final boolean showKioskButton = inSingleAssetContext && SessionManager.getInstance().getUserInfo().featureFlags.kioskModeEnabled && !asset.isSensitive();

        if (showKioskButton) {
            // Kiosk mode counts as active whenever KioskSettings holds a non-empty channel id;
            // then the end item is shown, otherwise the start item.
            boolean kioskActive = !TextUtils.isEmpty(KioskSettings.getInstance(this).kioskChannelId);

            if (kioskActive) {
                inflater.inflate(R.menu.kiosk_end, menu);
            } else {
                inflater.inflate(R.menu.kiosk_start, menu);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaches the activity so kiosk callbacks are not sent to a paused screen.
        kioskManager.activity = null;
        kioskManager.listener = null;
        if (kioskManager.listener != null && kioskManager.pendingToggle) {
            kioskManager.pendingToggle = false;
            kioskManager.notifyListener();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        kioskManager.activity = this;
        kioskManager.listener = this;
        // A toggle that arrived while paused is marked as pending and delivered once the listener
        // is attached again.
        if (kioskManager.listener != null && kioskManager.pendingToggle) {
            kioskManager.pendingToggle = false;
            kioskManager.notifyListener();
        }

        // Set in onActivityResult for request 1280, which Android calls before onResume; the start
        // runs here and the flag is then cleared so it runs once.
        if (KioskManager.kioskStartPending) {
            kioskManager.start(singleAssetChannelId);

            KioskManager.kioskStartPending = false;
        }

        final boolean inSingleAssetContext = !TextUtils.isEmpty(singleAssetChannelId) || assetContext instanceof SingleAssetContext;
        boolean kioskActive = !TextUtils.isEmpty(KioskSettings.getInstance(this).kioskChannelId);

        // Toolbar and status bars are hidden only when kiosk mode is active in a single-asset
        // context.
        boolean showBars = !(kioskActive && inSingleAssetContext);
        initToolbar(showBars, showBars);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (kioskManager != null) {
            // Dismisses whatever dialog the kiosk manager is holding.
            CollectionBundle.dismissAll(kioskManager.activity, kioskManager.dialog);
        }

        // Cancels any PDF load and drops the presenter's references to views and this activity.
        if (scrubberPresenter != null) {
            if (scrubberPresenter.pdfLoader != null) {
                scrubberPresenter.pdfLoader.cancel(true);
            }
            scrubberPresenter.controller = null;
            scrubberPresenter.scrubber = null;
            scrubberPresenter.viewPager = null;
            scrubberPresenter.fragmentProvider = null;
        }

        DeviceEventTracker.getInstance().unstash();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A successful 1280 result only arms the deferred kiosk start; the result still reaches
        // super below.
        if (requestCode == 1280) {
            if (resultCode == RESULT_OK && kioskManager != null) {
                KioskManager.kioskStartPending = true;
            }
        }

        // A successful 1024 result restores the bars and hands the result to the kiosk manager;
        // every other result goes to super.
        if (requestCode == 1024/*Kiosk*/ && resultCode == RESULT_OK) {
            if (kioskManager != null) {
                initToolbar(true, true);

                kioskManager.onActivityResult(requestCode, resultCode);
            }
        } else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        boolean enabled = true;
        // Back is ignored for a kiosk asset with an empty back stack, and whenever kiosk mode is
        // active in a single-asset context.
        if ((kioskAsset && getSupportFragmentManager().getBackStackEntryCount() == 0) || (!TextUtils.isEmpty(KioskSettings.getInstance(this).kioskChannelId) && (!TextUtils.isEmpty(singleAssetChannelId) || assetContext instanceof SingleAssetContext))) {
            enabled = false;
        }

        if (enabled) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("asset");
            // If the "asset" fragment reports a status and is not ready yet, the back press is
            // swallowed.
            if (!(fragment instanceof StatusProvider) || ((StatusProvider)fragment).isReady()) {
                super.onBackPressed();
            }
        }
    }

    protected final int getActivityMode() {
        return 3;
    }

    public final boolean isModal() {
        return modal ? true : false;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("modal", modal);
        savedInstanceState.putBoolean("optionsMenuEnabled", optionsMenuEnabled);
        savedInstanceState.putString("comingFrom", comingFrom);
        savedInstanceState.putBoolean("is_kiosk_asset", kioskAsset);
        // The asset is saved so onCreate can restore it without the intent extras.
        savedInstanceState.putParcelable("asset", asset);
        savedInstanceState.putString("channel_id_for_single_asset", singleAssetChannelId);
    }

    /**
     * Returns true only when a fragment was committed; a null asset returns false, and an expired
     * asset shows a toast, finishes the activity and returns false.
     */
    private boolean showAsset(Asset item, AssetContext locals, AssetContainer collection) {
        if (item != null) {
            if (item.isExpired()) {
                Toast.makeText(this, R.string.asset_expired_message, Toast.LENGTH_SHORT).show();
                finish();
                return false;
            }

            // With no context given, the asset is shown on its own.
            if (locals == null) {
                locals = new SingleAssetContext(item);
            }

            // Animated scrolling is switched off for multi-asset contexts and on otherwise;
            // setPdfData also accepts PDFs from any asset while it is on.
            if (locals instanceof MultipleAssetsContext) {
                if (scrubberPresenter != null) {
                    scrubberPresenter.animateScroll = false;
                }
                contentFragment = AppHelper.createMultipleAssetsFragment(item, (MultipleAssetsContext)locals, collection);
            } else {
                if (scrubberPresenter != null) {
                    scrubberPresenter.animateScroll = true;
                }
                contentFragment = AppHelper.createAssetFragment(item, locals, collection);
            }

            // The arguments are filled before the commit so the fragment can read them when it is
            // created.
            contentFragment.viewedFromLink = selectPages;
            contentFragment.getArguments().putBoolean("option_menu_enabled", optionsMenuEnabled);
            contentFragment.getArguments().putBoolean("opened_from_external_link", openedFromExternalLink);
            contentFragment.getArguments().putBoolean("option_menu_select_pages", optionMenuSelectPages);

            // The "asset" tag is what onBackPressed looks up.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, contentFragment, "asset").commit();
            return true;
        }
        return false;
    }

    @Override
    public final void onResolved(UriResult result) {
        // A result without an asset is ignored.
        if (result.asset != null) {
            modal = result.options.modal;
            optionsMenuEnabled = result.options.toolbarVisible;

            // Preview mode overrides the link's toolbar option and turns off both menus.
            if (preview) {
                optionsMenuEnabled = false;
                optionMenuSelectPages = false;
            }

            Asset asset = result.asset;
            boolean inKiosk = !TextUtils.isEmpty(KioskSettings.getInstance(this).kioskChannelId);
            // In kiosk mode a sensitive asset is refused: the activity finishes with result code
            // 1001.
            if (inKiosk && asset.isSensitive()) {
                setResult(1001);
                finish();
            } else {
                String title = asset.getDisplayName();

                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(title);
                }

                // The asset opens on the page index carried by the link options.
                AssetContext locals = new SingleAssetContext(asset);
                locals.focusedIndex = result.options.pageIndex;

                // Only when the fragment was committed does the toolbar option choose between
                // showing the controls at once and calling setDelay(0).
                if (showAsset(asset, locals, null)) {
                    if (result.options.toolbarVisible) {
                        showControls(0L);
                    } else {
                        setDelay(0L);
                    }
                }
            }
        }
    }

    @Override
    public final void onError(int messageResId) {
        Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show();
        finish();
    }

    protected final int getAddToCollectionMenuId() {
        return R.id.menu_add_to_collection;
    }

    /**
     * Built on first use and then reused.
     */
    protected final ToolTipView getAddToCollectionTooltip() {
        if (addToCollectionTooltip == null) {
            ToolTipView.Builder builder = new ToolTipView.Builder(this);
            builder.style = TextStyle.create(this, R.string.ftue_add_collection);
            builder.gravity = Gravity.BOTTOM;
            addToCollectionTooltip = builder.build();
        }
        return addToCollectionTooltip;
    }

    @Override
    public final void onToggle(boolean kioskStarted) {
        // When kiosk mode starts, the soft keyboard is hidden, but only if the window is attached
        // and has a token.
        if (kioskStarted) {
            IBinder windowToken = getWindow().getDecorView().getWindowToken();
            if (windowToken != null) {
                ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        kioskAsset = kioskStarted;

        // After the new kiosk state is recorded, the back stack is unwound through NavUtils and
        // the asset is shown again.
        NavUtils.popBackStackTo(getSupportFragmentManager(), -1);
        showAsset(asset, assetContext, assetContainer);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both kiosk items are always consumed; they act only when the kiosk feature flag is on.
        if (item.getItemId() == R.id.menu_start_kiosk) {
            if (SessionManager.getInstance().getUserInfo().featureFlags.kioskModeEnabled) {
                // The bars are hidden before the kiosk start is requested.
                initToolbar(false, false);

                kioskManager.start(singleAssetChannelId);
            }

            return true;
        }

        if (item.getItemId() == R.id.menu_end_kiosk) {
            if (SessionManager.getInstance().getUserInfo().featureFlags.kioskModeEnabled) {
                kioskManager.end();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void setViewPager(ViewPager pager) {
        if (scrubberPresenter != null) {
            scrubberPresenter.viewPager = pager;
        }
    }

    @Override
    public final void setItems(List<AssetContainer> items, int selectAssetIndex) {
        if (scrubber != null) {
            scrubber.setAssetContainerData(items, selectAssetIndex);
        }
    }

    @Override
    public final AssetFragment getFragment() {
        // A multi-asset fragment acts as a provider, so the request is passed on to its current
        // page fragment.
        if (contentFragment instanceof PageFragmentProvider) {
            return ((PageFragmentProvider)contentFragment).getFragment();
        }

        return contentFragment;
    }

    @Override
    public final void onProgressChanged(int progress, int total) {
        AssetFragment fragment = null;

        // Progress goes to the same fragment getFragment would return.
        if (contentFragment instanceof PageFragmentProvider) {
            fragment = ((PageFragmentProvider)contentFragment).getFragment();
        } else {
            fragment = contentFragment;
        }

        if (fragment != null) {
            fragment.onProgressChanged(progress, total);
        }
    }

    @Override
    public final void showScrubber() {
        if (scrubber != null) {
            // On Android N and later in multi-window mode, the scrubber appears only if the window
            // is tall enough. Example: a 200px dimension at density 2 gives 100dp, so the
            // threshold is 125 + 100 = 225dp, and a window 1600px tall is 800dp, so it shows.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!isInMultiWindowMode()) {
                    if (!scrubber.visible) {
                        scrubber.visible = true;
                        scrubber.animateVisibility();
                        // Since visible was just set, the state is 2 when there is more than one
                        // page and 1 for a single page; it is posted to the scrubber's message
                        // queue to run after this call.
                        int state = scrubber.visible ? scrubber.pagesAdapter.getItemCount() > 1 ? 2 : 1 : 0;
                        scrubber.post(new Scrubber.StateRunnable(scrubber, state));
                    }
                } else {
                    // Only show the scrubber when the window is high enough to hold it
                    int pdpMinHeightInPixels = getResources().getDimensionPixelSize(R.dimen.scurbber_showing_validation);
                    float pxToDpDensity = Resources.getSystem().getDisplayMetrics().density;
                    int pdpMinHeightInDp = (int)(pdpMinHeightInPixels / pxToDpDensity);
                    float newScrubberHeightDP = minScrubberHeightDp + pdpMinHeightInDp;
                    int windowHeightInDp = (int)((getResources().getDisplayMetrics().heightPixels) / pxToDpDensity);
                    if (windowHeightInDp >= newScrubberHeightDP) {
                        if (!scrubber.visible) {
                            scrubber.visible = true;
                            scrubber.animateVisibility();
                            int state = scrubber.visible ? scrubber.pagesAdapter.getItemCount() > 1 ? 2 : 1 : 0;
                            scrubber.post(new Scrubber.StateRunnable(scrubber, state));
                        }
                    }
                }
            } else {
                if (!scrubber.visible) {
                    scrubber.visible = true;
                    scrubber.animateVisibility();
                    int state = scrubber.visible ? scrubber.pagesAdapter.getItemCount() > 1 ? 2 : 1 : 0;
                    scrubber.post(new Scrubber.StateRunnable(scrubber, state));
                }
            }
        }

        // Slideshow fragments are shown and hidden together with the scrubber.
        if (contentFragment instanceof SlideshowVisibility) {
            ((SlideshowVisibility)contentFragment).show();
        }
    }

    @Override
    public final void hideScrubber() {
        if (scrubber != null) {
            if (scrubber.visible) {
                scrubber.visible = false;
                scrubber.animateVisibility();
                scrubber.post(new Scrubber.StateRunnable(scrubber, 0));
            }
        }

        if (contentFragment instanceof SlideshowVisibility) {
            ((SlideshowVisibility)contentFragment).hide();
        }
    }

    @Override
    public final int getCurrentPosition() {
        // Reports the scrubber's measured height while it is visible, and 0 otherwise.
        return scrubber != null && scrubber.visible ? scrubber.getMeasuredHeight() : 0;
    }

    @Override
    public final PageState getPageState(String assetId) {
        if (scrubberPresenter != null) {
            ScrubberPresenter presenter = scrubberPresenter;
            // A pending page state is returned only if it belongs to the asset asked for.
            if (presenter.pendingPageState != null && presenter.pendingPageState.assetId != null && presenter.pendingPageState.assetId.equals(assetId)) {
                return presenter.pendingPageState;
            }
            return null;
        }
        return null;
    }

    @Override
    public final void setCurrentPage(int page) {
        if (scrubberPresenter != null) {
            // Negative pages are clamped to the first page.
            scrubberPresenter.scrubber.setCurrentPage(Math.max(0, page));
        }
    }

    @Override
    public final void setPdfData(String assetId, PdfDocument pdf) {
        ScrubberPresenter presenter;
        // The PDF is applied when the presenter has no asset id, the ids match, or animated
        // scrolling is on; otherwise it is dropped.
        if (scrubberPresenter != null && ((presenter = scrubberPresenter).assetId == null || TextHelper.contentEquals(assetId, presenter.assetId) || presenter.animateScroll)) {
            presenter.pdfLoading = false;
            presenter.scrubber.setPdfData(pdf, false);
        }
    }

    @Override
    public final void showAsset(AssetContainer assetContainer, int pageIndex) {
        if (scrubberPresenter != null) {
            // Hands the container and page to the presenter with fixed option flags.
            scrubberPresenter.showAssetWithOptions(assetContainer, pageIndex, false, true, false);
        }
    }
}
