/*
 * Plays a looping, self-advancing slideshow of assets. onCreate reads the asset context and
 * channel id from the launch intent, builds an InfinitePagerAdapter and an AutoSlideController,
 * and registers the controller as page-change and tap listener next to the activity. It then
 * starts loader 90. When the loader delivers the assets, onAssetsLoaded fills the adapter, picks
 * the start page the first time and starts auto-sliding. onResume, onPause and onDestroy resume,
 * pause and stop the controller by writing its fields directly. finishSlideshow either opens the
 * single asset again or returns the current position as the activity result.
 */
package com.evleno.content.slideshow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.SlowSettlingViewPager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.segment.analytics.Properties;
import com.evleno.R;
import com.evleno.analytics.TimespentTracker;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.content.asset.model.Asset;
import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.asset.model.MultipleAssetsContext;
import com.evleno.content.asset.model.SingleAssetContext;
import com.evleno.exceptions.AssetExpiredException;
import com.evleno.exceptions.AssetNotAvailableException;
import com.evleno.model.SPChannelNode;

import java.util.ArrayList;
import java.util.List;

import app.ui.DeviceEventTracker;
import app.ui.AssetFragment;
import app.ui.AssetListLoader;
import app.ui.AuthenticatedActivity;
import app.ui.AutoSlideController;
import app.ui.InfinitePagerAdapter;
import android.support.v4.content.Loader;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import app.ui.KioskSettings;
import app.ui.Navigator;
import app.ui.PostLayoutRunnable;
import app.ui.SessionManager;
import app.ui.SlideshowPager;
import app.ui.SpAnalytics;
import app.ui.TransitionFactory;

/**
 * As PagerHost it receives onSlideRequested and onSlideEnd, which record analytics. As a
 * page-change listener it updates the title and fragment asset on each page.
 */
public class SlideshowActivity extends AuthenticatedActivity implements AutoSlideController.PagerHost, ViewPager.OnPageChangeListener {
    @BindView(R.id.viewpager)
    SlideshowPager animatedViewPager;

    /**
     * Package-private so AssetsLoaderCallbacks can pass it to the loader. It is cast from the
     * intent extra and must be a MultipleAssetsContext.
     */
    MultipleAssetsContext assetContext;
    private AutoSlideController slideshowController;
    private InfinitePagerAdapter pagerAdapter;
    /**
     * Only used by finishSlideshow when it navigates back to a single asset.
     */
    private String channelId;
    /**
     * -1 means no saved page, so onAssetsLoaded computes the start from the tapped asset.
     */
    private int startPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // If the superclass already finished the activity, no views, loader or receiver are set
        // up; onDestroy's null check on slideshowController covers this path.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_slideshow);
        setupToolbar();

        SlideshowIntent intent = new SlideshowIntent(getIntent());
        assetContext = (MultipleAssetsContext) intent.getParcelableExtra("EXTRA_ASSET_CONTEXT");
        channelId = intent.getStringExtra("EXTRA_CHANNEL_ID_FOR_SINGLE_ASSET");

        // Binding must follow setContentView, and must precede the controller wiring below, which
        // reads animatedViewPager.
        ButterKnife.bind(this);

        pagerAdapter = new InfinitePagerAdapter(getSupportFragmentManager(), assetContext);

        GetAnnouncementApiCall.SettingsStore settingsStore = new GetAnnouncementApiCall
                .SettingsStore(this, SessionManager.getInstance());
        // The controller gets this activity as host and the same adapter the pager will use, so it
        // can reach the adapter's primary fragment.
        slideshowController = new AutoSlideController(this, pagerAdapter);

        // attach the controller to the pager
        AutoSlideController controller = slideshowController;
        // The controller hears page changes and taps through the pager, while this activity is
        // added separately as a second page-change listener.
        controller.pager = animatedViewPager;
        SlowSettlingViewPager controllerPager = controller.pager;
        controllerPager.addOnPageChangeListener(controller);
        controller.pager.setOnTapListener(controller);

        // The setting is in seconds and the controller works in milliseconds, e.g. 5 becomes 5000.
        slideshowController.slideDelayMs = settingsStore.getSettings()
                .getSlideshowDelay() * 1000;

        SlowSettlingViewPager pager = animatedViewPager;
        pager.addOnPageChangeListener(this);

        // The pager takes focus before any of its child views get a chance to.
        animatedViewPager.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        animatedViewPager.setSlideshowType(settingsStore.getSettings().getSlideshowStyle());

        // Restored from the "page" value written in onSaveInstanceState, falling back to -1.
        this.startPage = -1;
        if (savedInstanceState != null) {
            this.startPage = savedInstanceState.getInt("page", -1);
        }

        // start loading the assets
        getSupportLoaderManager().initLoader(90, null,
                new AssetsLoaderCallbacks());

        // A playback started by hand hides the controls; onDestroy unregisters the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,
                new IntentFilter("com.evleno.broadcast.PLAYBACK_STARTED_MANUALLY"));
    }

    @Override
    public final int getUiFlags() {
        return 3;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

        // store position in the stack
        super.onSaveInstanceState(bundle);
        // The pager can be null when onCreate returned early before binding.
        if (animatedViewPager != null) {
            // Saves the raw pager position, not the wrapped one; onAssetsLoaded reuses it
            // unchanged as the start item.
            bundle.putInt("page", animatedViewPager.getCurrentItem());
        }
    }

    /**
     * Exactly one branch runs, and the activity is finished in every case, including after a
     * failed navigation.
     */
    private void finishSlideshow() {

        // True only for a single-asset context while a kiosk channel id is set.
        boolean isLogonActivity = (assetContext instanceof SingleAssetContext) &&
                !TextUtils.isEmpty(KioskSettings.getInstance(this).kioskChannelId);
        if (isLogonActivity) {
            try {
                Bundle extras = new Bundle();
                extras.putString("coming_from", "Slideshow");
                Navigator navigator = new Navigator(this);
                Asset asset = assetContext.asset;
                navigator.setAsset(asset);
                navigator.assetTitle = asset.getDisplayName();
                navigator.channelId = this.channelId;
                navigator.assetContext = this.assetContext;
                // Merges into existing extras instead of replacing them.
                if (navigator.extras == null) {
                    navigator.extras = extras;
                } else {
                    navigator.extras.putAll(extras);
                }
                navigator.navigate();
            } catch (AssetExpiredException e) {
                Toast.makeText(this, R.string.asset_expired_message, Toast.LENGTH_SHORT).show();
            } catch (AssetNotAvailableException e) {
                Toast.makeText(this, R.string.content_unavailable_message, Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            // Maps the looping pager position back to an index into the loaded list for the
            // caller.
            int position = pagerAdapter.getRealPosition(animatedViewPager.getCurrentItem());
            Intent data = new Intent();
            data.putExtra("current_position", position);
            setResult(RESULT_OK, data);
        }

        finish();
    }

    @Override
    public void onBackPressed() {

        finishSlideshow();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        boolean result = super.onCreateOptionsMenu(menu);
        // The stop item is added only when the superclass says the menu should be shown.
        if (result) {

            getMenuInflater().inflate(R.menu.slideshow_stop, menu);

            toolbar.postOnAnimation(new PostLayoutRunnable(this));
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both the stop item and the home button end the slideshow through the same path.
        if (item.getItemId() == R.id.menu_slideshow_stop) {
            finishSlideshow();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finishSlideshow();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // resume a paused slideshow
        AutoSlideController controller = slideshowController;
        // Only a running, paused slideshow is resumed. It restores slow settling and the
        // transition, then lets the primary fragment drive the next move. Without a fragment it
        // schedules a delayed auto-move after slideDelayMs.
        if (controller.autoSlide && controller.paused) {
            controller.paused = false;
            SlideshowPager pager = controller.pager;
            pager.setSlowSettlingEnabled(true);
            ViewPager.PageTransformer transformer = TransitionFactory.getTransition(pager.slideshowType);
            if (transformer != null) {
                pager.setPageTransformer(false, transformer);
            }
            // Resets the host's delay to zero before sliding resumes.
            controller.callbacks.setDelay(0L);
            AssetFragment fragment = controller.adapter.primaryItem;
            if (fragment != null) {
                fragment.attachCallback(controller);
            } else {
                // Without a primary fragment, a handler message after slideDelayMs moves the pager
                // instead.
                controller.handler.sendEmptyMessageDelayed(AutoSlideController.DelayedPageHandler.MESSAGE_AUTO_MOVE, controller.slideDelayMs);
            }
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        // pause a running slideshow
        AutoSlideController controller = slideshowController;
        // Pausing mirrors onResume. It cancels a pending auto-move, detaches the fragment's
        // callback and stops the pager animation, leaving autoSlide set so onResume can restart.
        if (controller.autoSlide && !controller.paused) {
            controller.paused = true;
            controller.handler.removeMessages(AutoSlideController.DelayedPageHandler.MESSAGE_AUTO_MOVE);
            AssetFragment fragment = controller.adapter.primaryItem;
            if (fragment != null) {
                fragment.detachCallback();
            }
            controller.pager.stopAnimation();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // unregister the refresh receiver
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        BroadcastReceiver receiver = refreshReceiver;
        broadcastManager.unregisterReceiver(receiver);

        // Null when onCreate returned early.
        if (slideshowController != null) {

            // stop a running slideshow
            AutoSlideController controller = slideshowController;
            if (controller.autoSlide) {
                // stopping is set only while the teardown runs and is cleared at the end.
                controller.stopping = true;
                controller.autoSlide = false;
                controller.handler.removeMessages(AutoSlideController.DelayedPageHandler.MESSAGE_AUTO_MOVE);
                controller.pager.stopAnimation();
                // Reports the end to the host, which records the "Stopped Slideshow" event.
                controller.callbacks.onSlideEnd();
                AssetFragment fragment = controller.adapter.primaryItem;
                if (fragment != null) {
                    fragment.detachCallback();
                }
                controller.stopping = false;
            }
        }
    }

    @Override
    public final void onSlideRequested() {

        // The channel id is reported only when the primary fragment's container is an
        // SPChannelNode, otherwise null. The file count is the real count, not the looping count.
        // The "slideshow" timer started here is stopped in onSlideEnd.
        if (pagerAdapter != null) {
            AssetFragment f = pagerAdapter.primaryItem;
            if (f != null) {
                String channelId = f.assetContainer != null && f.assetContainer instanceof SPChannelNode
                        ? ((SPChannelNode) f.assetContainer).getId() : null;

                DeviceEventTracker.getInstance().trackChannel(channelId);
                Properties properties = new Properties();
                properties.put("numberOfFiles", Integer.valueOf(pagerAdapter.getRealCount()));
                SpAnalytics.track("Started Slideshow", properties);
                TimespentTracker.getInstance().startTimer("slideshow");
            }
        }
    }

    @Override
    public final void onSlideEnd() {

        DeviceEventTracker.getInstance().endSlideshow();
        long timespentTime = TimespentTracker.getInstance().stopTimer("slideshow");
        Properties properties = new Properties();
        // Milliseconds are converted to whole seconds by integer division, e.g. 12345 becomes 12.
        properties.put("slideShowLength", Long.valueOf(timespentTime / 1000L));
        SpAnalytics.track("Stopped Slideshow", properties);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {

        // Converts the looping position to a list index, then updates the fragment's asset, the
        // menu and the title from that container.
        int realPosition = pagerAdapter.getRealPosition(position);
        AssetContainer currentAssetContainer = pagerAdapter.containers.get(realPosition);
        Asset asset = currentAssetContainer.getAsset();

        AssetFragment currentFragment = pagerAdapter.primaryItem;
        if (currentFragment != null) {
            currentFragment.setAsset(asset);
        }

        supportInvalidateOptionsMenu();
        String title = currentAssetContainer.getAssetDisplayName();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {

            // Each manual playback start hides the controls after a delay of 300.
            setDelay(300L);
        }
    };

    /**
     * A null list is replaced by an empty one. The start page and auto-slide are set up only on
     * the first delivery, while the pager has no adapter. Later deliveries only refresh the
     * current page.
     */
    protected final synchronized void onAssetsLoaded(List<AssetContainer> assets) {

        // set the pager's data
        InfinitePagerAdapter adapter = pagerAdapter;
        adapter.containers = assets == null ? new ArrayList<>() : assets;
        adapter.notifyDataSetChanged();

        // only initialize the pager once
        if (animatedViewPager.getAdapter() == null) {
            int startItem;
            // A saved position such as 305 is used as is.
            if (startPage >= 0) {
                startItem = startPage;
            } else {
                // start the pager at the tapped asset, a number of cycles in so it can scroll around
                int indexOfAsset = assetContext.indexOfAsset(assets);
                int multiplier = 100;
                startItem = (pagerAdapter.getRealCount() * multiplier) + indexOfAsset;
            }

            animatedViewPager.setStartItem(startItem);
            animatedViewPager.setAdapter(pagerAdapter);

            // Setting the same item again does not report a selection, so onPageSelected is called
            // directly to set the title and asset.
            if (animatedViewPager.getCurrentItem() == startItem) {
                onPageSelected(animatedViewPager.getCurrentItem());
            } else {
                animatedViewPager.setCurrentItem(startItem, false);
            }

            // start the slideshow if it isn't running yet
            AutoSlideController controller = slideshowController;
            // Starting follows the same steps as onResume, but first sets autoSlide and calls
            // onSlideRequested to begin the analytics and the timer.
            if (!controller.autoSlide) {
                controller.paused = false;
                controller.autoSlide = true;
                controller.callbacks.setDelay(0L);
                SlideshowPager pager = controller.pager;
                pager.setSlowSettlingEnabled(true);
                ViewPager.PageTransformer transformer = TransitionFactory.getTransition(pager.slideshowType);
                if (transformer != null) {
                    pager.setPageTransformer(false, transformer);
                }
                controller.callbacks.onSlideRequested();
                AssetFragment fragment = controller.adapter.primaryItem;
                if (fragment != null) {
                    fragment.attachCallback(controller);
                } else {
                    controller.handler.sendEmptyMessageDelayed(AutoSlideController.DelayedPageHandler.MESSAGE_AUTO_MOVE, controller.slideDelayMs);
                }
            }
        } else {
            // After a reload, the current page is reselected so its title and asset come from the
            // new list.
            onPageSelected(animatedViewPager.getCurrentItem());
        }
    }

    /**
     * Creates the AssetListLoader for the activity's asset context and passes each result to
     * onAssetsLoaded.
     */
    final class AssetsLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<AssetContainer>> {

        private SlideshowActivity activity = SlideshowActivity.this;

        @Override
        public final void onLoadFinished(Loader<List<AssetContainer>> loader,
                                         List<AssetContainer> assets) {
            activity.onAssetsLoaded(assets);
        }

        @Override
        public final Loader<List<AssetContainer>> onCreateLoader(int id, Bundle args) {
            // The last argument is true when a kiosk channel id is set.
            return new AssetListLoader(activity, activity.assetContext,
                    !TextUtils.isEmpty(KioskSettings.getInstance(activity).kioskChannelId));
        }

        @Override
        public final void onLoaderReset(Loader<List<AssetContainer>> loader) {

            // not used
        }
    }
}
