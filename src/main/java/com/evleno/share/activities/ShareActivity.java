/*
 * Screen for composing an email share: the user collects content items from search results or the
 * content picker, picks a theme and recipients, then sends. Items live in share.items, which is
 * handed to the adapter in onCreate; search selection and picker results append to it, and each
 * change is followed by adapter.notifyDataSetChanged(). After validateAndSend's empty-list check,
 * doSend builds and saves a Showcase in the background, and shareShowcase syncs it when online,
 * offering a retry on failure or a no-connection dialog otherwise. The static analyticsContext,
 * set by createIntent from the calling screen, labels the search, picker and discard events.
 */
package com.evleno.share.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import com.crashlytics.android.Crashlytics;
import com.segment.analytics.Properties;
import com.evleno.R;
import com.evleno.activities.ChannelActivity;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.content.asset.activities.AssetActivity;
import com.evleno.content.asset.model.AssetPage;
import com.evleno.content.asset.model.ChannelNodesAssetContext;
import com.evleno.content.asset.model.CollectionAssetContext;
import com.evleno.content.asset.model.ContentPickerAssetContext;
import com.evleno.content.picker.ContentPickerActivity;
import com.evleno.content.picker.model.ContentPickerItem;
import com.evleno.search.activities.SearchActivity;
import com.evleno.share.contacts.ShareContact;
import com.evleno.share.fragments.ChooseShowcaseThemeDialogFragment;
import com.evleno.share.model.Showcase;
import com.evleno.share.model.EvlenoShare;
import com.evleno.share.sync.ShowcaseSyncException;
import com.evleno.share.viewholders.ContentPickerItemViewHolder;
import com.evleno.volley.Request;

import java.util.ArrayList;
import java.util.List;

import app.ui.AnnouncementListLoader;
import app.ui.AppHelper;
import app.ui.AsyncTaskExecutors;
import app.ui.CatalogSettingsSync;
import app.ui.CollectionActivity;
import app.ui.CollectionBundle;
import app.ui.ConfirmDialog;
import app.ui.ContentPickerAdapter;
import app.ui.CrmConfig;
import app.ui.DialogConfig;
import app.ui.DragDropCallback;
import app.ui.Highlightable;
import app.ui.SeparatorItemDecoration;
import app.ui.Logger;
import app.ui.Navigator;
import app.ui.NetworkHelper;
import app.ui.RequestExecutor;
import app.ui.SafeAsyncTask;
import app.ui.SearchAutoCompleteView;
import app.ui.SearchDismissListener;
import app.ui.SearchItemSelectedListener;
import app.ui.SearchLoadMoreListener;
import app.ui.SearchLoader;
import app.ui.V3ApiClient;
import app.ui.SessionManager;
import app.ui.ShareActivityLauncher;
import app.ui.ShowcaseSaveTask;
import app.ui.ShowcaseSyncController;
import app.ui.MainApplication;
import app.ui.SpAnalytics;
import app.ui.SyncContactsJob;
import app.ui.TextHelper;
import app.ui.ThemeRecord;
import app.ui.ThemeSelection;
import app.ui.ThemeTinter;
import app.ui.ThumbnailIcons;
import app.ui.TintedImageView;
import app.ui.WarningDialog;

/**
 * Implements the item, search-selection, loading and text-change callbacks, so the adapter and the
 * search view report straight back to this activity.
 */
public class ShareActivity extends AbstractShareShowcaseActivity implements ContentPickerItemViewHolder.ItemListener, SearchAutoCompleteView.ItemSelectedListener, SearchAutoCompleteView.LoadingListener,
        SearchAutoCompleteView.TextChangeListener {

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.autocomplete_search_content)
    SearchAutoCompleteView contentSearchAutoCompleteView;
    @BindView(R.id.icon_add_content)
    TintedImageView buttonAddContent;

    @BindView(R.id.search_progress_bar)
    ProgressBar progressBar;

    /**
     * Share being edited, read from the intent extra; its items list is passed to the adapter in
     * onCreate, and code here mutates that list and then calls notifyDataSetChanged.
     */
    private EvlenoShare share;
    private ContentPickerAdapter adapter;
    /**
     * Intent extra key under which the analytics context is handed to the content picker.
     */
    public static String analyticsContextExtra = "extraShareAnalyticsContext";
    /**
     * Static, so a value set by one createIntent call stays for later launches; a caller that
     * matches no branch leaves the previous value, and this default holds only until a branch
     * first sets it.
     */
    private static String analyticsContext = "Share Tab";
    /**
     * Progress dialog shown while sending; created in doSend or shareShowcase and dismissed
     * through CollectionBundle.dismissAll.
     */
    private Dialog progressDialog;
    /**
     * Drag helper; its callback turns off long-press dragging, so a drag starts only through
     * onDragStarted.
     */
    private ItemTouchHelper touchHelper;
    /**
     * Nearest NestedScrollView above shareWrapper, found in onCreate; when there is none it stays
     * null and no focus scrolling is set up.
     */
    NestedScrollView nestedScrollView;

    /**
     * Builds the launch intent carrying the share as a parcelable extra and, as a side effect,
     * records the calling screen in analyticsContext. Example: from an AssetActivity whose
     * assetContext is a ChannelNodesAssetContext it becomes "Channel"; from an AssetActivity with
     * any other context type it stays unchanged.
     */
    public static Intent createIntent(Context context, EvlenoShare share) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("evleno_share", share);

        // Remember where the share screen was opened from, for analytics
        if (context != null) {
            if (context instanceof AssetActivity) {
                if (((AssetActivity) context).assetContext instanceof CollectionAssetContext) {
                    analyticsContext = "Collection";
                } else if (((AssetActivity) context).assetContext instanceof ChannelNodesAssetContext) {
                    analyticsContext = "Channel";
                }
            } else if (context instanceof CollectionActivity) {
                analyticsContext = "Collection";
            } else if (context instanceof ChannelActivity) {
                analyticsContext = "Channel";
            } else if (context instanceof SearchActivity) {
                analyticsContext = "Search";
            }
        }

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any early return, so finishing here, or leaving with back later, reports
        // RESULT_CANCELED until finishWithResult sets another result.
        setResult(Activity.RESULT_CANCELED);

        // The superclass may already have finished the activity; nothing else should be set up
        // then.
        if (isFinishing()) {
            return;
        }

        share = getIntent().getParcelableExtra("evleno_share");
        // Without a share there is nothing to edit, so the screen closes at once.
        if (share == null) {
            finish();
            return;
        }

        String title = getString(R.string.share_email);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }

        adapter = new ContentPickerAdapter(this);
        adapter.setItems(share.items);

        buttonAddContent.setTintColor(ThemeTinter.getCurrentColor());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SeparatorItemDecoration(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        touchHelper = new ItemTouchHelper(new DragDropCallback(adapter) {

            @Override
            public final boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public final boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public final int getMovementFlags(RecyclerView.ViewHolder viewHolder) {
                // drag up and down, no swipe
                return viewHolder instanceof Highlightable ? 196611 : 0;
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);

        SearchAutoCompleteView searchView = contentSearchAutoCompleteView;
        LoaderManager loaderRegistry = getSupportLoaderManager();
        searchView.itemSelectedListener = this;
        // Loader id 24 differs from id 0 used for themes below, so the two loaders don't replace
        // each other in the same LoaderManager; selected results reach onItemSelected, while
        // footer clicks, item clicks and dismiss are routed back to the search view itself.
        searchView.searchLoader = (SearchLoader) loaderRegistry.initLoader(24, null, searchView.new SearchLoaderCallbacks());
        searchView.adapter.footerListener = new SearchLoadMoreListener(searchView);
        searchView.adapter.listener = new SearchItemSelectedListener(searchView);
        searchView.setOnDismissListener(new SearchDismissListener(searchView));
        // Text changes and loading start and stop are reported to onTextChanged, onLoadingStarted
        // and onLoadingFinished.
        contentSearchAutoCompleteView.textChangeListener = this;
        contentSearchAutoCompleteView.setLoadingListener(this);

        NestedScrollView scrollView = null;
        // Walks up the parent chain from shareWrapper and keeps the first NestedScrollView it
        // meets.
        ViewParent node = shareWrapper;
        while (node != null) {
            if (node instanceof NestedScrollView) {
                scrollView = (NestedScrollView) node;
                break;
            }
            node = node.getParent();
        }
        nestedScrollView = scrollView;

        if (nestedScrollView != null) {
            contentSearchAutoCompleteView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean focused) {
                    if (focused) {
                        // scroll down to reveal the entire search bar
                        int delta = ((View) contentSearchAutoCompleteView.getParent()).getTop();
                        // Ends at x = 0 and y = the parent's top: with a top of 600 and a scrollY
                        // of 200, the vertical delta is 400.
                        nestedScrollView.smoothScrollBy(0 - nestedScrollView.getScrollX(), delta - nestedScrollView.getScrollY());
                    }
                }
            });
        }

        ThemeTinter.tintProgressBar(progressBar);

        // Load preselected theme
        getSupportLoaderManager().initLoader(0, null, new ShareLoaderCallbacks());
        // Request a settings refresh unless the last sync was less than five minutes ago
        GetAnnouncementApiCall.SettingsStore settingsStore = new GetAnnouncementApiCall.SettingsStore(this, SessionManager.getInstance());
        // Time of the last theme settings call; a value of 0 or less counts as never.
        long timestamp = settingsStore.getTimeSettings().getLastShowcaseThemeApiCall();
        // Skips only when a positive timestamp is at most 300000 ms old: a call 3 minutes ago
        // skips the refresh, while one 6 minutes ago, or a timestamp of 0, queues a
        // CatalogSettingsSync.
        if (!(timestamp > 0 && System.currentTimeMillis() - timestamp <= DateUtils.MINUTE_IN_MILLIS * 5)) {
            RequestExecutor executor = V3ApiClient.getInstance();
            Request request = new CatalogSettingsSync();
            request.requestCode = 0;
            executor.requestQueue.add(request);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the listeners so the search view stops calling into this destroyed activity,
        // and drops its pending filter messages with what code 9.
        if (contentSearchAutoCompleteView != null) {
            SearchAutoCompleteView searchView = contentSearchAutoCompleteView;
            searchView.itemSelectedListener = null;
            searchView.loadingListener = null;
            searchView.filterHandler.removeMessages(9);
        }
    }

    @Override
    public final int onSlideRequested() {
        return R.layout.include_share_showcase;
    }

    @Override
    public final void onItemSelected(ContentPickerItem item) {
        // This is only called when a search result is clicked
        Properties properties = new Properties();
        properties.put("Context", analyticsContext);
        properties.put("subContext", "FilePicker");
        properties.put("Selection Type", "Asset");
        properties.put("Content Type",
                AppHelper.getFileTypeName(item.getAsset().getType()));
        properties.put("shareType",
                "Email");
        SpAnalytics.track(
                "Share: Selected Search result", properties);
        // Appends the result to the shared list, clears any "required" error set by
        // validateAndSend and refreshes the list.
        share.items.add(item);
        contentSearchAutoCompleteView.setError(null);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onItemRemoved(ContentPickerItem cpi) {
        // Nothing to do: deselecting keeps the item in the list
    }

    @Override
    public final void onDragStarted(ContentPickerItemViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public final void onItemClicked(ContentPickerItem cpi) {
        if (cpi == null) return;
        Navigator navigator = new Navigator(this);
        navigator.setPreview(cpi, new ContentPickerAssetContext(cpi.getAsset()));
        navigator.navigate();
    }

    @Override
    protected final void validateAndSend() {
        contentSearchAutoCompleteView.setError(null);
        if (share.items.isEmpty()) {
            contentSearchAutoCompleteView.setError(getString(R.string.email_showcase_error_required));
            return;
        }
        super.validateAndSend();
    }

    @Override
    public final void doSend(String themeId, List<ShareContact> recipients, boolean forgetFriends, String title, String message) {

        // in demo mode only display an error
        if (SessionManager.getInstance().getUserInfo().demo) {
            DialogConfig dialogConfig = new DialogConfig(this);
            Activity dialogActivity = dialogConfig.activity;
            int dialogTheme = dialogConfig.themeRes;
            new WarningDialog(dialogActivity, dialogTheme).setTitleId(R.string.demo_sharing_disabled_title)
                    .setMessageId(R.string.demo_sharing_disabled_message).create();
            return;
        }

        Showcase showcase = new Showcase();
        for (ContentPickerItem item : share.items) {
            showcase.addItem(item);
        }
        showcase.setSendToMyself(forgetFriends);
        showcase.setTitle(title);
        showcase.setBody(message);
        showcase.setThemeId(themeId);
        showcase.setLanguage(getResources().getString(R.string.culture));
        showcase.setCollectionEvlenoId(share.message);
        showcase.finishShowcase(recipients);
        new GetAnnouncementApiCall.SettingsStore(this, SessionManager.getInstance()).getLonelySettings().setThemeId(themeId);
        ShareActivityLauncher listener = new ShareActivityLauncher(this, showcase);
        // Indeterminate and not cancelable, so the user can't dismiss it while the save runs;
        // shareShowcase reuses it while it is still showing.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.share_sending), true, false);
        AsyncTaskExecutors.executeDefault(new ShowcaseSaveTask(showcase, listener), this);
    }

    /**
     * Syncs an already saved showcase, identified by its id, on a background task. When offline it
     * goes straight to onSuccess, whose dialog reports no connection and then finishes the screen.
     */
    private void shareShowcase(final Showcase showcase) {

        final long id = showcase.get_id();
        // Reuses the dialog from doSend while it is showing; after a failure has dismissed it, a
        // retry opens a new one.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.share_sending), true, false);
        }

        // Creates the shared NetworkHelper on first use.
        if (NetworkHelper.instance == null) {
            NetworkHelper.instance = new NetworkHelper(this);
        }
        if (NetworkHelper.instance.isOnline()) {
            AsyncTaskExecutors.executeDefault(new SafeAsyncTask() {

                @Override
                public final Object compute() throws ShowcaseSyncException {
                    ShowcaseSyncController helper = new ShowcaseSyncController(
                            MainApplication.getInstance().getApplicationContext(), id);
                    helper.syncShowcases();
                    return null;
                }

                @Override
                public final void onError(Exception e) {
                    super.onError(e);
                    // A destroyed activity can't show dialogs, so only the queued toast appears.
                    if (ShareActivity.this.isDestroyed()) {
                        Toast.makeText(ShareActivity.this, R.string.share_success_queued, Toast.LENGTH_LONG).show();
                        return;
                    }

                    CollectionBundle.dismissAll(ShareActivity.this, progressDialog);
                    if (NetworkHelper.instance == null) {
                        NetworkHelper.instance = new NetworkHelper(ShareActivity.this);
                    }
                    if (NetworkHelper.instance.isOnline()) {
                        Logger.error("ShareActivity", e.getMessage(), e);
                        // Crash reporting may throw IllegalStateException; that is logged as a
                        // warning so the retry dialog is still shown.
                        try {
                            Crashlytics.logException(e);
                        } catch (IllegalStateException ise) {
                            Logger.warning("SPC", ise.getMessage(), ise);
                        }

                        // The message is the exception text, a blank line, then the generic
                        // failure text; an empty exception message leaves only the generic text.
                        StringBuilder stringBuilder = new StringBuilder();
                        if (!TextHelper.isEmpty(e.getMessage())) {
                            stringBuilder.append(e.getMessage());
                            stringBuilder.append("\n\n");
                        }
                        stringBuilder.append(getString(R.string.share_sending_failed_message));

                        DialogConfig dialogConfig = new DialogConfig(ShareActivity.this);
                        Activity dialogActivity = dialogConfig.activity;
                        int dialogTheme = dialogConfig.themeRes;
                        new ConfirmDialog(dialogActivity, dialogTheme).setTitleId(R.string.share_sending_failed).setMessageText(stringBuilder.toString())
                                .setPositiveButtonText(R.string.retry)
                                .setNegativeButtonText(R.string.share_sending_failed_later)
                                .setNotCancelable().setListener(new ThumbnailIcons() {

                            @Override
                            public final boolean onPositiveClick(DialogInterface dialog) {
                                shareShowcase(showcase);
                                return true;
                            }

                            @Override
                            public final boolean onNegativeClick(final DialogInterface dialog) {
                                ShareActivity.this.finishWithResult(4);
                                return true;
                            }
                        }).create();

                    } else {
                        ShareActivity.this.onSuccess();
                    }

                }

                @Override
                public final void onSuccess(Object data) {
                    if (ftueEnabled) {
                        SpAnalytics.track("Collections FTUE: Shared Collection");
                    } else {
                        // Execute necessary analytics tracking for the Showcase
                        Properties properties = new Properties();
                        properties.put("isCollection", showcase.getCount() > 1);
                        properties.put("noOfItems", showcase.getCount());
                        properties.put("noOfRecipients", showcase.getShareContacts().size());
                        CrmConfig crmConfig = CrmConfig.SingletonHolder.INSTANCE;
                        properties.put("Logged to Salesforce", CrmConfig.isCrmAvailable());
                        // True only for a showcase with exactly one item whose page is 0 or more.
                        properties.put("onePage", showcase.getCount() == 1 && showcase.getItems().get(0).getPage() >= 0);
                        properties.put("Content Shared", true);
                        SpAnalytics.track("Shared by Email", properties);
                    }

                    finishWithResult(RESULT_SHOWCASE_REPORT);
                }

            });
        } else {
            onSuccess();
        }
    }

    /**
     * Dismisses the progress dialog and shows the no-connection warning; dismissing the warning
     * schedules a contact sync and finishes with result 4.
     */
    private void onSuccess() {

        CollectionBundle.dismissAll(this, progressDialog);

        DialogConfig dialogConfig = new DialogConfig(this);
        Activity dialogActivity = dialogConfig.activity;
        int dialogTheme = dialogConfig.themeRes;
        new WarningDialog(dialogActivity, dialogTheme).setTitleId(R.string.error_no_connection).setMessageId(R.string.email_showcase_no_connection)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public final void onDismiss(DialogInterface dialog) {
                        SyncContactsJob.Scheduler scheduler = SyncContactsJob.scheduler;
                        SyncContactsJob.Scheduler.scheduleSync();
                        dialog.dismiss();
                        // Calls the superclass directly, which skips the dismissal in this class's
                        // finishWithResult; the progress dialog was already dismissed above.
                        ShareActivity.super.finishWithResult(4);
                    }

                }).create();
    }

    @Override
    protected final void finishWithResult(int resultCode) {
        if (!isFinishing()) {
            CollectionBundle.dismissAll(this, progressDialog);
        }

        super.finishWithResult(resultCode);
    }

    @Override
    public final void anyToolbarShown() {

        int itemsToBeSharedCount = (share != null && share.items != null && !share.items.isEmpty()) ? share.items.size() : 0;
        int totalPageSize = 0;
        if (share != null && share.items != null && !share.items.isEmpty()) {
            for (ContentPickerItem itemToBeSharedCount : share.items) {
                if (itemToBeSharedCount.getPages() != null) {
                    totalPageSize += itemToBeSharedCount.getPages().size();
                }
            }
        }

        Properties properties = new Properties();
        properties.put("Context", analyticsContext);
        properties.put("noOfItems", itemsToBeSharedCount);
        properties.put("noOfPages", totalPageSize);
        SpAnalytics.track("Share: Discarded share", properties);
    }

    @OnClick
    public void onChangeShowcaseTheme() {
        Bundle args = new Bundle();
        // Passes the current selectedThemeId to the chooser dialog.
        args.putString("current_showcase_theme_id", selectedThemeId);
        ChooseShowcaseThemeDialogFragment dialog = new ChooseShowcaseThemeDialogFragment();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "choose_showcase_theme");
    }

    @Optional
    @OnClick
    public void onClickAddContent(View view) {
        Properties properties = new Properties();
        properties.put("Context", analyticsContext);
        properties.put("shareType",
                "Email");
        SpAnalytics.track("Share: Clicked File Picker", properties);
        Intent intent = new Intent(this, ContentPickerActivity.class);
        intent.putExtra(analyticsContextExtra, analyticsContext);
        startActivityForResult(intent, 16384);
    }

    /**
     * Returns a locked interval as zero-based AssetPages, or just mainPage when there is no
     * interval. Only the first and last entries are read, so [3, 4, 5] and [3, 5] both give pages
     * 2, 3 and 4.
     */
    private static ArrayList<AssetPage> buildPagesForInterval(List<Integer> pageInterval, AssetPage mainPage) {
        ArrayList<AssetPage> pages = new ArrayList<>();

        if (pageInterval == null || pageInterval.isEmpty()) {
            pages.add(mainPage);
        } else {
            int firstPageNumber = pageInterval.get(0);
            int lastPageNumber = pageInterval.get(pageInterval.size() - 1);

            // build interval page list; firstPageNumber and lastPageNumber are displayed indices starting with 1 not 0
            for (int pageNumber = firstPageNumber; pageNumber <= lastPageNumber; pageNumber++) {
                pages.add(new AssetPage(pageNumber - 1));
            }
        }

        return pages;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 16384) {
            // A cancelled picker, or a result without the content extra, changes nothing and does
            // not reach the superclass.
            if (resultCode == Activity.RESULT_OK && data.hasExtra("content")) {
                ArrayList<ContentPickerItem> items = data.getParcelableArrayListExtra("content");
                if (items != null) {

                    for (ContentPickerItem item : items) {
                        if (!item.getAssetSelectedPages().isEmpty() && item.getPages() != null && !item.getPages().isEmpty()) {
                            // split the selected pages into separate items
                            for (AssetPage page : item.getPages()) {

                                ContentPickerItem showcaseItem = new ContentPickerItem(item.getId());

                                // set page number, displayed indices start with 1 not 0
                                int pageNumber = page.pageNumber + 1;
                                List<Integer> pageList = item.getLockedPageInterval(pageNumber);

                                // A page inside a locked interval is labelled with the whole
                                // range, such as "3 - 5"; any other page gets its one-based
                                // number.
                                if (pageList != null && !pageList.isEmpty()) {
                                    int pageStart = pageList.get(0);
                                    int pageEnd = pageList.get(pageList.size() - 1);
                                    showcaseItem.setPage(pageStart + " - " + pageEnd);
                                } else {
                                    showcaseItem.setPage(String.valueOf(page.pageNumber + 1));
                                }

                                // set annotations
                                if (item.getAnnotations() != null) {
                                    showcaseItem.setAnnotations(item.getAnnotations());
                                }

                                // set asset
                                if (item.getAsset() != null) {
                                    showcaseItem.setAsset(item.getAsset());
                                }

                                // a locked interval is added once, for its first page
                                if (pageList == null || pageList.isEmpty()
                                        || pageList.get(0) == pageNumber) {
                                    ArrayList<AssetPage> clonePageList = buildPagesForInterval(pageList, page);
                                    showcaseItem.setPages(clonePageList);
                                    share.items.add(showcaseItem);
                                }
                            }
                        } else {
                            // Items without selected pages are added unchanged.
                            share.items.add(item);
                        }
                    }

                    contentSearchAutoCompleteView.setError(null);
                    adapter.notifyDataSetChanged();
                }
                return;
            }

        } else {
            // Other request codes go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onLoadingStarted() {
        // Visibility is changed only when it differs from the target state.
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onLoadingFinished() {
        if (progressBar != null && progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onTextChanged() {
        Properties properties = new Properties();
        properties.put("Context", analyticsContext);
        properties.put("subContext", "FilePicker");
        properties.put("shareType",
                "Email");
        SpAnalytics.track("Share: Started Searching", properties);
    }

    /** Sends the given showcase from the given share screen. */
    public static void startShare(ShareActivity activity, Showcase showcase) {
        activity.shareShowcase(showcase);
    }

    /**
     * Loads the theme list and applies an initial theme. With no selectedThemeId it picks the
     * loader's selected theme, or else the first theme; with one set, it reapplies the theme whose
     * showcase id matches. No match, or an empty list, leaves the theme unchanged.
     */
    final class ShareLoaderCallbacks implements LoaderManager.LoaderCallbacks<ThemeSelection> {

        private ShareActivity activity;

        private ShareLoaderCallbacks() {
            activity = ShareActivity.this;
        }

        @Override
        public final Loader<ThemeSelection> onCreateLoader(int i, Bundle bundle) {
            return new AnnouncementListLoader(activity);
        }

        @Override
        public final void onLoadFinished(Loader<ThemeSelection> loader, ThemeSelection data) {
            if (TextHelper.isEmpty(activity.selectedThemeId)) {
                if (data.selectedTheme != null) {
                    activity.onThemeSelected(data.selectedTheme);
                    return;
                }
                if (!data.themes.isEmpty()) {
                    activity.onThemeSelected(data.themes.get(0));
                    return;
                }
            } else {
                for (ThemeRecord theme : data.themes) {
                    if (TextHelper.contentEquals(theme.getShowcaseId(), activity.selectedThemeId)) {
                        activity.onThemeSelected(theme);
                        return;
                    }
                }
            }
        }

        @Override
        public final void onLoaderReset(Loader<ThemeSelection> loader) {
        }
    }
}
