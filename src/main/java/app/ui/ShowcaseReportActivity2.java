/*
 * Hosts a showcase report as three tabbed pages backed by a view pager and a tab layout, plus an
 * options menu for previewing, toggling push notifications, revoking or restoring access, and
 * adding recipients. onCreate restores the tab counters, starts an asset loader whose results
 * update the content tab's count, and wires the tab layout to the pager. The counters feed the tab
 * titles, which are refreshed either by reflection on the tab layout or by re-attaching the pager.
 * Menu actions send network requests that disable their item while pending; on response they
 * update the shared report model and rebuild the menu, whose items are recomputed from that model.
 * onDestroy removes the loader listener and cancels the report's tagged requests.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evleno.R;
import com.evleno.activities.HomeActivity;
import com.evleno.enums.SPMenuItem;
import com.evleno.showcasereports.fragments.ShowcaseReportInfoFragment;
import com.evleno.showcasereports.model.ShowcaseAsset;
import com.evleno.showcasereports.model.ShowcaseReport;
import com.evleno.volley.Request;
import com.evleno.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ShowcaseReportActivity2 extends ShowcaseReportActivity implements OnPageSelectedListener, AssetLoadListener {
    /**
     * Bundle keys for the values written in onSaveInstanceState and read back in onCreate.
     */
    private static final String SAVE_CURRENT_TAB = "ACTIVE_TAB_INDEX";
    private MenuItem addRecipientItem;
    /**
     * Reflective handle to TabLayout's declared updateAllTabs. It is null when that method cannot
     * be found, in which case tab titles are refreshed by re-attaching the pager.
     */
    private static Method buildPopUpMethod;
    private int activeTabIndex;
    /**
     * Count shown in the first tab's title. It starts at zero and is overwritten with the page
     * position by onPageSelected.
     */
    private int activityCount;
    /**
     * Count shown in the second tab's title. It starts from the report's view count and follows
     * the size of each differing asset list that is loaded.
     */
    private int assetCount;
    private MenuItem revokeAccessItem;

    /**
     * Holds the asset loader callbacks. This activity registers as its listener in onCreate and is
     * removed from its listeners in onDestroy.
     */
    public ShowcaseAssetLoaderHelper loaderHelper;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ReportPagerAdapter pagerAdapter;
    MenuItem pushNotificationsItem;

    private static final String SAVE_ACTIVITY_COUNT = "ACTIVITY_COUNT";
    private static final String SAVE_ASSET_COUNT = "ASSET_COUNT";

    static {
        // Looked up once per class load. setAccessible lets it be called even if it is not public,
        // and a missing method leaves the handle null instead of failing class loading.
        try {
            buildPopUpMethod = TabLayout.class.getDeclaredMethod("updateAllTabs");
            buildPopUpMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            buildPopUpMethod = null;
        }
    }

    /**
     * The report goes under "showcase_report", the same key the page fragments later receive it
     * under.
     */
    public static Intent createIntent(Context context, ShowcaseReport showcaseReport) {
        Intent intent = new Intent(context, ShowcaseReportActivity2.class);
        intent.putExtra("showcase_report", showcaseReport);
        return intent;
    }

    /**
     * Supplies the three tab pages. Every page gets the report in its arguments, and titles are
     * rebuilt from the activity's counters on each call, so a tab refresh picks up new counts.
     */
    final class ReportPagerAdapter extends PagerAdapterBase {

        public ReportPagerAdapter(FragmentManager fragmentManagerHost) {
            super(fragmentManagerHost);
        }

        @Override
        public Fragment getItem(int i) {
            Bundle bundle = new Bundle();
            Fragment targetFragment = null;
            // Position 0 is the share report page. It also forwards the optional share_evleno_id
            // extra from the launching intent.
            switch(i) {
            case 0:
                targetFragment = new ShareReportFragment();
                if(ShowcaseReportActivity2.this.getIntent().hasExtra("share_evleno_id")) {
                    String shareEvlenoIdString = ShowcaseReportActivity2.this.getIntent().getStringExtra("share_evleno_id");
                    bundle.putString("share_evleno_id", shareEvlenoIdString);
                }
                break;
            case 1:
                targetFragment =  new AssetReportFragment();
                break;
            case 2:
                targetFragment =  new ShowcaseReportInfoFragment();
                break;
            default:
                break;
            }

            // Added after the switch so that the page at every position carries the report.
            bundle.putParcelable("showcase_report", ShowcaseReportActivity2.this.report);
            targetFragment.setArguments(bundle);
            return targetFragment;
        }

        @Override
        public int getCount() {
            // Fixed page count, so getItem and getPageTitle are only asked for positions 0 to 2.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            StringBuilder titleBuilder = null;
            switch(position) {
            case 0:
                titleBuilder = new StringBuilder();
                titleBuilder.append(ShowcaseReportActivity2.this.getString(R.string.si_detail_activity));
                // A count appears only when positive. With activityCount 4 the title is the label
                // followed by " (4)"; with 0 it is the bare label.
                if(ShowcaseReportActivity2.this.activityCount > 0) {
                    titleBuilder.append(" (").append(ShowcaseReportActivity2.this.activityCount).append(")");
                }
                return titleBuilder.toString();
            case 1:
                titleBuilder = new StringBuilder();
                titleBuilder.append(ShowcaseReportActivity2.this.getString(R.string.si_detail_content));
                if(ShowcaseReportActivity2.this.assetCount > 0) {
                    titleBuilder.append(" (").append(ShowcaseReportActivity2.this.assetCount).append(")");
                }
                return titleBuilder.toString();
            case 2:
                return ShowcaseReportActivity2.this.getString(R.string.si_detail_info);
            default:
                return "";
            }
        }

    }

    /**
     * Decides in the background whether the add-recipient item shows. The item is hidden when the
     * report has external email shares and shown otherwise.
     */
    final class AccessCheckTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void[] params) {
            return dataSource.hasExternalEmailShares(showcaseId);
        }

        @Override
        protected void onPostExecute(Boolean hasExternalShares) {
            // The item is held weakly so the pending task does not keep it reachable. A collected
            // item or a null result leaves the visibility unchanged.
            MenuItem menuItem = menuItemRef.get();
            if(menuItem != null && hasExternalShares != null) {
                menuItem.setVisible(!hasExternalShares);
            }
        }

        private ShowcaseReportWriter dataSource;
        private long showcaseId;
        private WeakReference<MenuItem> menuItemRef;

        public AccessCheckTask(final Context context, long sid, MenuItem menuItem) {
            super();
            dataSource = new ShowcaseReportWriter(context);
            showcaseId = sid;
            menuItemRef = new WeakReference<>(menuItem);
        }
    }

    /**
     * The pager's page changes: only a selected page matters.
     */
    final class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public final void onPageScrolled(int i, float v, int px) {
            // NoOp
        }

        @Override
        public final void onPageScrollStateChanged(int i) {
            // NoOp
        }

        /**
         * Selecting a page rebuilds the options menu and logs an analytics event for the new tab.
         */
        @Override
        public final void onPageSelected(int position) {
            supportInvalidateOptionsMenu();
            trackTabView(position);
        }
    }

    /**
     * Stores the given position as the first tab's count, retitles tab 0 from the adapter, and
     * refreshes all tab views. It then re-runs the external-share check on the add-recipient item.
     */
    @Override
    public final void onPageSelected(int position) {
        activityCount = position;
        TabLayout layout = tabLayout;
        TabLayout.Tab tab;
        if(0 >= layout.getTabCount()) {
            tab = null;
        } else {
            tab = layout.getTabAt(0);
        }
        tab.setText(pagerAdapter.getPageTitle(0));
        anyToolbarShown();
        AsyncTaskExecutors.executeDefault(new AccessCheckTask(ShowcaseReportActivity2.this, report.reportId, addRecipientItem), new Void[0]);
    }

    @Override
    public final void onAssetsLoaded(List<ShowcaseAsset> showcaseAssets) {
        // Reacts only when the loaded size differs from the current count. For example, 5 loaded
        // assets against a count of 3 retitle tab 1 with " (5)", while an equal size does nothing.
        if(assetCount != showcaseAssets.size()) {
            assetCount = showcaseAssets.size();
            TabLayout layout = tabLayout;
            TabLayout.Tab tab;
            // Tab 1 exists only when the layout has at least two tabs; otherwise nothing is
            // retitled.
            if(1 >= layout.getTabCount()) {
                tab = null;
            } else {
                tab = layout.getTabAt(1);
            }
            if(tab != null) {
                tab.setText(pagerAdapter.getPageTitle(1));
                anyToolbarShown();
            }
        }
    }

    @Override
    public final void onError(Exception exception) {
        Logger.warning("ShowcaseReportActivity", exception);
    }

    private void trackTabView(int index) {
        String event = null;
        // Maps a tab index to its view type. Any index outside 0 to 2 leaves the event null, which
        // TextUtils.isEmpty treats as empty, so nothing is tracked.
        switch(index) {
        case 0:
            event = "Recipients";
            break;
        case 1:
            event = "Content";
            break;
        case 2:
            event = "Others";
            break;
        default:
            break;
        }

        if(TextUtils.isEmpty(event) == false) {
            Stopwatch.StopwatchProperties jsonObject = new Stopwatch.StopwatchProperties();
            jsonObject.put("Showcase", report.evlenoId);
            jsonObject.put("View Type", event);
            SpAnalytics.track("Activities: " + "Switched Report View", jsonObject);
        }
    }

    /**
     * Sends the revoke timestamp for the report. A non-zero time revokes access and 0 restores it,
     * as the analytics flag below records.
     */
    private void setAccessRevoked(long revokedAt) {
        final Request changeRevoke = new CatalogRevokedAtRequest(report.reportId, report.evlenoId, revokedAt);
        // The item is disabled and its title suffixed with "..." while the request is pending;
        // onCreateOptionsMenu sets a fresh title when the menu is rebuilt.
        revokeAccessItem.setEnabled(false);
        revokeAccessItem.setTitle(revokeAccessItem.getTitle() + "...");
        V3ApiClient executor = V3ApiClient.getInstance();
        changeRevoke.requestCode = 93;
        executor.requestQueue.add(changeRevoke);
        changeRevoke.responseListener = new Response.ResponseListener() {
            @Override
            public final void onResponse(Object responseObject) {
                // The response carries the server's start time. Storing it and rebuilding the menu
                // flips the item between revoke and unrevoke, since that title depends on
                // startTime > 0.
                Long newStartTime = (Long)responseObject;
                if(newStartTime != null && report != null) {
                    report.startTime = newStartTime;
                    ShowcaseReportActivity2.this.supportInvalidateOptionsMenu();
                }

                if(ShowcaseReportActivity2.this.revokeAccessItem != null) {
                    ShowcaseReportActivity2.this.revokeAccessItem.setEnabled(true);
                }
            }
        };
        // Failure only re-enables the item; the report keeps its previous start time.
        changeRevoke.errorListener = new Response.ErrorListener() {
            @Override
            public final void onError(VolleyError volleyError) {
                if(ShowcaseReportActivity2.this.revokeAccessItem != null) {
                    ShowcaseReportActivity2.this.revokeAccessItem.setEnabled(true);
                }
            }
        };

        // Restoring access passes 0 and records Revoked false; revoking passes the current time
        // and records Revoked true.
        if(revokedAt == 0L) {
            Stopwatch.StopwatchProperties jsonObject = new Stopwatch.StopwatchProperties();
            jsonObject.put("Showcase", report.evlenoId);
            jsonObject.put("Revoked", Boolean.valueOf(false));
            SpAnalytics.track("Activities: " + "Revoked Showcase Access", jsonObject);
        } else {
            Stopwatch.StopwatchProperties jsonObject = new Stopwatch.StopwatchProperties();
            jsonObject.put("Showcase", report.evlenoId);
            jsonObject.put("Revoked", Boolean.valueOf(true));
            SpAnalytics.track("Activities: " + "Revoked Showcase Access", jsonObject);
        }
    }

    @Override
    protected final int onSlideRequested() {
        // Layout id for this screen. onCreate and onActivityResult look up the viewpager, tabs and
        // content views in it.
        return R.layout.activity_showcase_report;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean activityFinishing;
        if(isFinishing()) {
            activityFinishing = true;
        }
        else {
            activityFinishing = false;
        }

        // Setup is skipped when the activity is already finishing once the base onCreate returns.
        if(!activityFinishing) {

            // A fresh start takes the content count from the report's view count. A restore reads
            // the saved values, falling back the same way when a key is missing.
            if(savedInstanceState == null) {
                activityCount = 0;
                activeTabIndex = 0;
                assetCount = report.viewCount;
            } else {
                activityCount = savedInstanceState.getInt(SAVE_ACTIVITY_COUNT, 0);
                activeTabIndex = savedInstanceState.getInt(SAVE_CURRENT_TAB, 0);
                assetCount = savedInstanceState.getInt(SAVE_ASSET_COUNT, report.viewCount);
            }

            // Loader id 0 uses the helper's callbacks. Registering this activity as a listener
            // lets loaded assets update the content tab count.
            loaderHelper = new ShowcaseAssetLoaderHelper(this, report.reportId, report.evlenoId);
            ShowcaseAssetLoaderHelper loaderHelper = this.loaderHelper;
            getSupportLoaderManager().initLoader(0, null, loaderHelper.new AssetLoaderCallbacks());
            this.loaderHelper.addListener(this);
            pagerAdapter = new ReportPagerAdapter(getSupportFragmentManager());

            String showcaseTitle = report.title;

            if(getSupportActionBar() != null) {
                getSupportActionBar().setTitle(showcaseTitle);
            }

            viewPager = (ViewPager)findViewById(R.id.viewpager);
            // The adapter is set before setupWithViewPager, which creates one tab per adapter
            // page, titled by getPageTitle.
            viewPager.setAdapter(pagerAdapter);
            tabLayout = (TabLayout)findViewById(R.id.tabs);
            tabLayout.setSelectedTabIndicatorColor(ThemeTinter.getCurrentColor());
            tabLayout.setTabTextColors(DrawableLoader.resolveColor(this, R.color.evleno_text_secondary), ThemeTinter.getCurrentColor());
            tabLayout.setupWithViewPager(viewPager);
            // Register this activity for the pager's page change callbacks
            viewPager.addOnPageChangeListener(new PageChangeListener());
        }
    }

    /**
     * Called whenever a counter changes or the screen resumes. If the reflective call throws, the
     * exception is only logged and the tabs keep their old text.
     */
    private void anyToolbarShown() {
        // Refresh the tab titles through the tab layout's private updateAllTabs when it can be reached
        if(buildPopUpMethod != null) {
            try {
                buildPopUpMethod.invoke(tabLayout);
                return;
            } catch (Exception exception) {
                Logger.warning("SRA", exception.getMessage(), exception);
            }
        } else {
            // Without the reflective method, re-attaching the pager rebuilds the tabs from the
            // adapter's current titles.
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
        // Only an active report sends a last-viewed request. Its response stores the server's
        // timestamp as the report's last access time.
        if(report.isActive()) {
            Request lastViewedRequest;
            lastViewedRequest = new CatalogLastViewedTask(report.reportId, report.evlenoId, report.expiryTime);
            V3ApiClient executor = V3ApiClient.getInstance();
            lastViewedRequest.requestCode = 93;
            executor.requestQueue.add(lastViewedRequest);
            Object responseHandler = null;
            responseHandler = new Response.ResponseListener() {
                @Override
                public final void onResponse(Object responseObject) {
                    Long serverTimestamp = (Long)responseObject;
                    if(serverTimestamp != null && report != null) {
                        report.lastAccessTime = serverTimestamp;
                    }
                }
            };

            lastViewedRequest.responseListener = (Response.ResponseListener)responseHandler;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.showcase_detail, menu);

        // Each lookup returns null if the inflated menu lacks the item, so every use below is
        // guarded.
        revokeAccessItem = menu.findItem(R.id.menu_showcase_detail_revoke_access);
        pushNotificationsItem = menu.findItem(R.id.menu_showcase_detail_toggle_push_notifications);
        addRecipientItem = menu.findItem(R.id.menu_showcase_detail_add_recipient);

        if(revokeAccessItem != null) {
            // A positive start time means access is revoked, so the item offers to restore it
            // instead.
            revokeAccessItem.setTitle(report.startTime > 0L ? R.string.si_detail_unrevoke_access : R.string.si_detail_revoke_access);
        }

        if(pushNotificationsItem != null) {
            pushNotificationsItem.setChecked(report.isEnabled);
        }

        if(addRecipientItem != null) {
            // The add-recipient item's visibility is settled asynchronously by the external-share
            // check.
            AsyncTaskExecutors.executeDefault(new AccessCheckTask(ShowcaseReportActivity2.this, report.reportId, addRecipientItem), new Void[0]);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_showcase_detail_preview_showcase) {
            Uri uri;
            // An empty subject leaves nothing to preview, but the click is still consumed.
            if(TextUtils.isEmpty(report.subject)) {
                return true;
            }

            // The subject is parsed as the web address handed to the navigator.
            Uri fallback = Uri.parse(report.subject);
            uri = fallback;

            Navigator navigator =  new Navigator(this);
            navigator.webUri = uri;
            navigator.navigate();
            return true;
        }
        else {
            if(item.getItemId() == R.id.menu_showcase_detail_toggle_push_notifications) {
                // The requested state is the opposite of the current check mark. The check itself
                // changes only through the menu rebuild after a successful response.
                final boolean wantPushEnabled = item.isChecked() != true ? true: false;
                if(pushNotificationsItem != null) {
                    pushNotificationsItem.setEnabled(false);
                    pushNotificationsItem.setTitle(((Object) pushNotificationsItem.getTitle()) + "...");
                }
                Request catalogPushNotificationsRequest = new CatalogPushNotificationsRequest(this.report.reportId,
                                this.report.evlenoId,
                                wantPushEnabled);

                // One object serves as both the response and the error listener for this request.
                BaseCallback responseHandler = new BaseCallback() {
                    @Override
                    public final void onResponse(Object responseObject) {
                        Boolean newPushState = (Boolean)responseObject;
                        // A null response or a cleared report leaves the push state as it was; the
                        // item is re-enabled either way.
                        if(newPushState != null && ShowcaseReportActivity2.this.report != null) {
                            ShowcaseReportActivity2.this.report.isEnabled = newPushState;
                            ShowcaseReportActivity2.this.supportInvalidateOptionsMenu();
                        }

                        if(ShowcaseReportActivity2.this.pushNotificationsItem != null) {
                            ShowcaseReportActivity2.this.pushNotificationsItem.setEnabled(true);
                        }
                    }

                    @Override
                    public final void onError(VolleyError volleyError) {
                        boolean activityFinishing;

                        if(ShowcaseReportActivity2.this.isFinishing()) {
                            activityFinishing = true;
                        } else {
                            activityFinishing = false;
                        }

                        // No dialog is built while the activity is finishing. The message adds a
                        // retry hint when online and a no-connection hint when offline.
                        if(!activityFinishing) {
                            StringBuilder errorMessageBuilder = new StringBuilder();
                            errorMessageBuilder.append(ShowcaseReportActivity2.this.getString(R.string.si_detail_push_notitications_failed));
                            // The network helper is created lazily on first use and shared through
                            // its static instance.
                            if(NetworkHelper.instance == null) {
                                NetworkHelper.instance = new NetworkHelper(ShowcaseReportActivity2.this);
                            }

                            NetworkHelper netHelper = NetworkHelper.instance;

                            boolean isOnline;
                            if(netHelper.isOnline()) {
                                isOnline = true;
                            } else {
                                isOnline = false;
                            }

                            if(isOnline) {
                                errorMessageBuilder.append(" ").append(ShowcaseReportActivity2.this.getString(R.string.please_try_again));
                            } else {
                                errorMessageBuilder.append(" ").append(ShowcaseReportActivity2.this.getString(R.string.error_no_connection));
                            }

                            DialogConfig dialogConfig = new DialogConfig(ShowcaseReportActivity2.this);
                            new WarningDialog(dialogConfig.activity,
                                                                                dialogConfig.themeRes).setTitleId(R.string.si_detail_push_notitications)
                              .setMessage(errorMessageBuilder.toString())
                                .create();
                        }

                        if(ShowcaseReportActivity2.this.pushNotificationsItem != null) {
                            ShowcaseReportActivity2.this.pushNotificationsItem.setEnabled(true);
                        }
                    }
                };

                catalogPushNotificationsRequest.responseListener = responseHandler;
                catalogPushNotificationsRequest.errorListener = responseHandler;
                V3ApiClient executor = V3ApiClient.getInstance();
                catalogPushNotificationsRequest.requestCode = 94;
                executor.requestQueue.add(catalogPushNotificationsRequest);
                return true;
            }
            else {
                if(item.getItemId() == R.id.menu_showcase_detail_revoke_access) {
                    int title;
                    int buttonText;
                    boolean startTimeCheck;

                    // A start time of zero or less means access is currently granted, so the
                    // dialog asks to revoke; otherwise it asks to restore.
                    if(report.startTime > 0) {
                        startTimeCheck = false;
                    } else {
                        startTimeCheck = true;
                    }
                    if(startTimeCheck) {
                        title = R.string.si_detail_revoke_access_question;
                        buttonText = R.string.si_detail_revoke;
                    } else {
                        title = R.string.si_detail_unrevoke_access_question;
                        buttonText = R.string.si_detail_unrevoke;
                    }

                    DialogConfig dialogConfig = new DialogConfig(ShowcaseReportActivity2.this);
                    AlertBuilder alertBuilder = ((AlertBuilder)new ConfirmDialog(dialogConfig.activity, dialogConfig.themeRes))
                            .setMessage(title)
                            .setButtonText(buttonText);

                    int buttonWhich;
                    if(startTimeCheck) {
                        buttonWhich = -1;
                    } else {
                        buttonWhich = 0;
                    }

                    alertBuilder
                        .setButtonType(buttonWhich)
                        .setListener(new ThumbnailIcons() {
                            @Override
                            public final boolean onPositiveClick(DialogInterface dialog) {
                                // Re-reads the start time when the button is clicked. A value of 0
                                // or less revokes with the current time, and anything else
                                // restores access by sending 0.
                                if(ShowcaseReportActivity2.this.report.startTime <= 0L) {
                                    ShowcaseReportActivity2.this.setAccessRevoked(System.currentTimeMillis());
                                } else {
                                    ShowcaseReportActivity2.this.setAccessRevoked(0L);
                                }
                                return true;
                            }
                        })

                    .create();

                    return true;
                }
                else {
                    if(item.getItemId() == R.id.menu_showcase_detail_add_recipient) {
                        // Revoke is disabled while the reshare screen is open. It is re-enabled in
                        // onActivityResult under the same request code, 8192.
                        MenuItem menuItem = revokeAccessItem;
                        if(menuItem != null) {
                            menuItem.setEnabled(false);
                        }
                        startActivityForResult(ReshareShowcaseActivity.createIntent(ShowcaseReportActivity2.this, report), 8192);
                        return true;
                    }
                    else {
                        if(item.getItemId() == android.R.id.home) {
                            // Up navigation goes to the home screen's share section. navigateUpTo
                            // exists only from API 16, so older versions start the intent with a
                            // flag and finish.
                            Intent newIntent = new Intent(ShowcaseReportActivity2.this, HomeActivity.class);
                            newIntent.setData(SPMenuItem.Share.navUri);
                            if(Build.VERSION.SDK_INT >= 16) {
                                navigateUpTo(newIntent);
                            } else {
                                newIntent.addFlags(67108864);
                                startActivity(newIntent);
                                finish();
                            }
                            return true;
                        }
                        return super.onOptionsItemSelected(item);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Only the reshare request code is handled here; other codes go to the base class.
        if(requestCode == 8192) {
            // Result code 3 shows a success snackbar and sets the start time to 0 locally, so the
            // rebuilt menu offers revoke again.
            if(resultCode == 3) {
                View rootViewId = findViewById(R.id.content);
                Resources resources = rootViewId.getResources();
                CollectionSnackbar snackbar = CollectionSnackbar.make(rootViewId, resources.getText(R.string.si_reshare_success), 0);
                SnackbarHelper.addNavigationBarMargin(ShowcaseReportActivity2.this, snackbar);
                snackbar.show();

                if(report.startTime > 0L) {
                    report.startTime = 0L;
                }
                supportInvalidateOptionsMenu();
            }
            // Re-enabled for every result code, undoing the disable done before the reshare screen
            // opened.
            if(revokeAccessItem != null) {
                revokeAccessItem.setEnabled(true);
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(loaderHelper != null) {
            ShowcaseAssetLoaderHelper loaderHelper = this.loaderHelper;
            // Removal runs under the helper's static LOCK, so it is serialized with any other code
            // that synchronizes on that lock.
            synchronized(ShowcaseAssetLoaderHelper.LOCK) {
                loaderHelper.readyListeners.remove(this);
            }
        }

        if(report != null) {
            V3ApiClient instance = V3ApiClient.getInstance();
            TagRequestFilter tagFilter;
            // Cancels queued requests matching the report's tag; for example, report id 42 gives
            // "showcase-report-42".
            tagFilter = new TagRequestFilter("showcase-report-" + String.valueOf(report.reportId));
            instance.requestQueue.cancelAll(tagFilter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes tab titles and logs the visible tab each time the screen returns to the
        // foreground.
        anyToolbarShown();
        trackTabView(viewPager.getCurrentItem());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // activeTabIndex is saved and restored alongside the two counters.
        outState.putInt(SAVE_CURRENT_TAB, activeTabIndex);
        outState.putInt(SAVE_ACTIVITY_COUNT, activityCount);
        outState.putInt(SAVE_ASSET_COUNT, assetCount);
    }

}
