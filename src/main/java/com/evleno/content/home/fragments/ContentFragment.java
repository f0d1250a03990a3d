/*
 * Builds the home screen from a horizontal row of channels that can be reordered by dragging. When
 * the user's collectionsEnabled flag is set, it adds a one-row horizontal grid of collections.
 * Each row is filled by its own loader, with ids 0x50 and 0x51, and its callbacks push the list
 * into the adapter and the count into a text view. A shared scroll listener and the drag callbacks
 * turn pull-to-refresh off while a row moves, and a refresh only swaps the update dialog on
 * HomeActivity and stops the spinner. Item clicks and the view-all links go through Navigator.
 */
package com.evleno.content.home.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evleno.R;
import com.evleno.activities.HomeActivity;
import com.evleno.content.collections.model.Collection;
import com.evleno.content.home.adapters.ContentChannelsAdapter;
import com.evleno.content.home.adapters.ContentCollectionsAdapter;
import com.evleno.events.TintColorUpdatedEvent;
import com.evleno.model.SPChannel;
import com.evleno.search.activities.SearchActivity;

import java.util.List;

import app.ui.AnnouncementSyncJob;
import app.ui.AppHelper;
import app.ui.AppSwipeRefreshLayout;
import app.ui.AsyncTaskExecutors;
import app.ui.BaseAssetFragment;
import app.ui.BaseListAdapter;
import app.ui.BuildGuard;
import app.ui.ChannelListLoader;
import app.ui.ChannelsActivity;
import app.ui.DragDropCallback;
import app.ui.CollectionBundle;
import app.ui.CollectionListLoader;
import app.ui.CollectionsActivity;
import app.ui.ContentLeftPaddingDecoration;
import app.ui.ContentMenuSupplier;
import android.support.v4.content.Loader;
import android.support.v7.widget.helper.ItemTouchHelper;
import app.ui.FindAssetTask;
import app.ui.GridSpacingDecoration;
import android.support.v4.app.LoaderManager;
import app.ui.Navigator;
import app.ui.SaveChannelOrderTask;
import app.ui.SessionManager;
import app.ui.SpAnalytics;
import app.ui.ThemeTinter;
import kotlin.Unit;
import app.ui.ViewUtils;

public class ContentFragment extends BaseAssetFragment implements ContentChannelsAdapter.ChannelsListener, ContentCollectionsAdapter.CollectionSelectionListener, AppSwipeRefreshLayout.OnRefreshListener, ContentCollectionsAdapter.FtueListener {

    @BindView(R.id.swipe_refresh_layout) public AppSwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerview_channels) RecyclerView recyclerViewChannels;
    @BindView(R.id.recyclerview_collections) RecyclerView recyclerViewCollections;
    @BindView(R.id.textview_channels_view_all) TextView textViewChannelsViewAll;
    @BindView(R.id.textview_collections_view_all) TextView textViewCollectionsViewAll;
    @BindView(R.id.collections_title_container) View collectionsTitleContainer;

    // Base
    private Unbinder unbinder;
    // Channels
    private ContentChannelsAdapter channelsAdapter;
    /**
     * Shared with ChannelsSwipeListener, which calls startDrag on it for the holder that asked to
     * be dragged.
     */
    private ItemTouchHelper itemTouchHelper;
    @BindView(R.id.textview_channels_count) TextView textViewChannelsCount;
    // Collections
    private ContentCollectionsAdapter collectionsAdapter;
    @BindView(R.id.textview_collections_count) TextView textViewCollectionsCount;

    public ContentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        channelsAdapter = new ContentChannelsAdapter();
        // Clicks come back to this fragment through listener2, and drag start and reorder come
        // back through the ChannelsSwipeListener in listener.
        channelsAdapter.listener2 = this;
        channelsAdapter.listener = new ChannelsSwipeListener();

        // Channel cards get a fixed width in pixels, read from a dimension resource.
        channelsAdapter.itemWidth =  getResources().getDimensionPixelSize(R.dimen.content_channel_width);

        // The flag is read here and again in onCreateView and onEventMainThread. When it is off,
        // collectionsAdapter stays null.
        if (SessionManager.getInstance().getUserInfo().featureFlags.collectionsEnabled) {
            collectionsAdapter = new ContentCollectionsAdapter();
            collectionsAdapter.itemClickListener = this;
            collectionsAdapter.ftueListener = this;
            collectionsAdapter.fixedWidthCards = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_content, container, false);
        // The unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);

        // recyclerViewChannels
        recyclerViewChannels.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewChannels.setLayoutManager(layoutManager);
        recyclerViewChannels.setAdapter(channelsAdapter);
        recyclerViewChannels.addItemDecoration(new GridSpacingDecoration(getResources(), (byte) 0));
        recyclerViewChannels.addItemDecoration(new ContentLeftPaddingDecoration(getResources()));
        recyclerViewChannels.addOnScrollListener(scrollListener);

        // Drag handling wraps channelsAdapter, so moves reorder that adapter's items.
        itemTouchHelper = new ItemTouchHelper(new DragDropCallback(channelsAdapter) {
            @Override public int getMovementFlags(final RecyclerView.ViewHolder viewHolder) {
                // Holders of view type 0 get movement flags. All others get 0 and cannot be moved.
                if (viewHolder.getItemViewType() == 0) {
                    // drag left/right, no swipe
                    return 786444;
                }
                return 0;
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerViewChannels);
        // initLoader reuses an existing loader with this id when the view is recreated instead of
        // reloading. The distinct ids 0x50 and 0x51 let both loaders live in one LoaderManager.
        getLoaderManager().initLoader(0x50, null, new ContentChannelsLoader());

        if (SessionManager.getInstance().getUserInfo().featureFlags.collectionsEnabled) {
            // recyclerViewCollections
            recyclerViewCollections.setHasFixedSize(true);
            // A span count of 1 with horizontal orientation lays the collections out as a single
            // row scrolling sideways. It reuses the channel row's layoutManager variable, since
            // GridLayoutManager extends LinearLayoutManager.
            layoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false);
            recyclerViewCollections.setLayoutManager(layoutManager);
            recyclerViewCollections.setAdapter(collectionsAdapter);
            recyclerViewCollections.addItemDecoration(new GridSpacingDecoration(getResources(), (byte) 0));
            recyclerViewCollections.addItemDecoration(new ContentLeftPaddingDecoration(getResources()));
            recyclerViewCollections.addOnScrollListener(scrollListener);
            getLoaderManager().initLoader(0x51, null, new ContentCollectionsLoader());
        } else {
            // With the flag off, both the list and its title block are hidden.
            ViewUtils.setVisibilityAll(View.GONE, recyclerViewCollections, collectionsTitleContainer);
        }

        swipeRefreshLayout.setColorSchemeColors(ThemeTinter.getCurrentColor());
        swipeRefreshLayout.setOnRefreshListener(this);
        return view;
	}

    final class ContentChannelsLoader implements LoaderManager.LoaderCallbacks {
        private ContentFragment fragment = ContentFragment.this;

        @Override public Loader<List<SPChannel>> onCreateLoader(final int action, final Bundle args) {
            return new ChannelListLoader(fragment.getContext());
        }

        @Override
        public void onLoadFinished(final Loader loader, final Object result) {
            @SuppressWarnings("unchecked") List<SPChannel> data = (List<SPChannel>) result;
            fragment.channelsAdapter.setItems(data);
            // The count label shows the size of the list the loader returned.
            fragment.textViewChannelsCount.setText(String.valueOf(data.size()));
        }

        @Override public void onLoaderReset(final Loader loader) {
            fragment.channelsAdapter.setItems(null);
        }
    }

    final class ContentCollectionsLoader implements LoaderManager.LoaderCallbacks {
        private ContentFragment fragment = ContentFragment.this;

        @Override public Loader<List<Collection>> onCreateLoader(final int action, final Bundle args) {
            return new CollectionListLoader(fragment.getContext(), null);
        }

        @Override
        public void onLoadFinished(final Loader loader, final Object result) {
            @SuppressWarnings("unchecked") List<Collection> data = (List<Collection>) result;
            // The adapter exists only when the flag was on in onCreate.
            if (fragment.collectionsAdapter != null) {
                fragment.collectionsAdapter.setItems(data);
                fragment.textViewCollectionsCount.setText(String.valueOf(data.size()));
            }
        }

        @Override public void onLoaderReset(final Loader loader) {
            fragment.collectionsAdapter.setItems(null);
        }
    }

    /**
     * Shared by both rows. Refresh is disabled while a row is dragged or settling and enabled
     * again once it is idle, so a sideways scroll does not start a refresh.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // The bound view is null after unbind, so late scroll callbacks stop here.
            if (swipeRefreshLayout == null) {
                return;
            }

            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    swipeRefreshLayout.setEnabled(true);
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    swipeRefreshLayout.setEnabled(false);
                    break;
            }
        }
    };

    public static Unit makeQuickActionsVisible(final Menu menu) {
        // Makes the qa_options item of the given menu visible.
        menu.findItem(R.id.qa_options).setVisible(true);
        return null;
    }

    @Override
    public void onRefresh() {
        // Only a HomeActivity host gets the dialog swap. The old exitDialog is dismissed before a
        // new update dialog is stored in its place, so the next refresh dismisses that one first.
        if (getActivity() instanceof  HomeActivity) {
            HomeActivity activity = (HomeActivity) getActivity();
            CollectionBundle.dismissAll(activity, activity.exitDialog);
            activity.exitDialog = CollectionBundle.createUpdateDialog(activity);
        }

        // The spinner is stopped at once, because the refresh work is the dialog shown above.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scheduling happens on every resume, not just on the first one.
        AnnouncementSyncJob.Scheduler.scheduleWeeklySync();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void addOptionsMenuItems(final Menu menu, final MenuInflater inflater) {
        super.addOptionsMenuItems(menu, inflater);
        inflater.inflate(R.menu.content, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            startActivity(new Intent(getContext(), SearchActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        BuildGuard.Helper helper = BuildGuard.instance;
        helper.runOnReleaseOrDebug(new ContentMenuSupplier(menu));
    }

    @Override
    public void onChannelClick(final SPChannel channel) {
        new Navigator(this).setChannel(channel).navigate();
    }

    @Override
    public void onFtueStarted() {
        AsyncTaskExecutors.executeDefault(new FindAssetTask(getActivity()));
    }

    @Override
    @OnClick
    public void onViewMoreChannelsClick() {
        // The target activity is handed to Navigator as a pendingIntent rather than started
        // directly.
        Intent launch = new Intent(getContext(), ChannelsActivity.class);
        Navigator navigator = new Navigator(this);
        navigator.pendingIntent = launch;
        navigator.navigate();
    }

    @Override public void onCollectionClicked(final Collection collection) {
        Bundle extras = new Bundle();
        extras.putString("coming_from", "Existing Collection");
        // Same flow as the collections screen, but the view is recorded with the source "Home
        // Screen".
        AppHelper.trackCollectionViewed(collection.sharedFlag, "Home Screen");

        Navigator navigator = new Navigator(this);
        navigator.collection = collection;
        if (navigator.extras == null) {
            navigator.extras = extras;
        } else {
            navigator.extras.putAll(extras);
        }
        navigator.navigate();
    }

    @OnClick
    public void onViewAllCollectionsClick() {
        Intent launch = new Intent(getContext(), CollectionsActivity.class);
        Navigator navigator = new Navigator(this);
        navigator.pendingIntent = launch;
        navigator.navigate();

        SpAnalytics.track("Collections: View All");
    }

    /**
     * Re-tints the view-all links and refresh colors when the theme color changes. The collections
     * link is tinted only under the flag, since it is hidden otherwise.
     */
    public void onEventMainThread(TintColorUpdatedEvent event) {
        textViewChannelsViewAll.setTextColor(ThemeTinter.getCurrentColor());
        if (SessionManager.getInstance().getUserInfo().featureFlags.collectionsEnabled) {
            textViewCollectionsViewAll.setTextColor(ThemeTinter.getCurrentColor());
        }
        swipeRefreshLayout.setColorSchemeColors(ThemeTinter.getCurrentColor());
    }

    /**
     * Drag events for the channel row. onItemClear turns refresh off and starts the drag.
     * onItemsChanged saves the new order in the background and turns refresh back on.
     */
    final class ChannelsSwipeListener implements BaseListAdapter.ItemListener<SPChannel> {
        private ContentFragment fragment = ContentFragment.this;

        @Override public void onItemClear(final RecyclerView.ViewHolder viewHolder) {
            fragment.swipeRefreshLayout.setEnabled(false);
            fragment.itemTouchHelper.startDrag(viewHolder);
        }

        @Override public void onItemsChanged(final List<SPChannel> channels) {
            AsyncTaskExecutors.executeDefault(new SaveChannelOrderTask(fragment.getContext(), channels));
            fragment.swipeRefreshLayout.setEnabled(true);
        }
    }
}
