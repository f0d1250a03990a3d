package com.evleno.search.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.evleno.R;
import com.evleno.content.asset.model.Asset;
import com.evleno.content.asset.model.SearchResultAssetContext;
import com.evleno.content.collections.activities.AddToCollectionActivity;
import com.evleno.content.collections.model.CollectionItem;
import com.evleno.content.picker.model.ContentPickerItem;
import com.evleno.exceptions.AssetExpiredException;
import com.evleno.exceptions.AssetNotAvailableException;
import com.evleno.exceptions.ChannelNodeStillUploadingException;
import com.evleno.model.SPChannelNode;
import com.evleno.search.adapters.viewholders.SearchResultLoadingViewHolder;
import com.evleno.search.adapters.viewholders.SearchResultTitleViewHolder;
import com.evleno.search.apis.OfflineResultsShowingEvent;
import com.evleno.search.exceptions.SearchConnectionChangedException;
import com.evleno.search.fragments.AbstractSearchDialogFragment;
import com.evleno.search.fragments.TagSearchDialogFragment;
import com.evleno.search.interfaces.SearchFilter;
import com.evleno.search.models.FileType;
import com.evleno.search.models.SearchOption;
import com.evleno.search.models.SearchResult;
import com.evleno.search.models.Tag;
import com.evleno.share.activities.ShareActivity;
import com.evleno.share.model.EvlenoShare;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.ui.AppSettings;
import app.ui.AuthenticatedActivity;
import app.ui.EndlessScrollListener;
import app.ui.FileTypeDialogFragment;
import app.ui.FilterListListener;
import app.ui.FilterListener;
import app.ui.Navigator;
import app.ui.RecentSearch;
import app.ui.RecentSearchAdapter;
import app.ui.RecentSearchListener;
import app.ui.RecentSearchLoader;
import app.ui.SearchFilterDelegate;
import app.ui.SearchLoader;
import app.ui.SearchOptionsDialogFragment;
import app.ui.SearchPickerListener;
import app.ui.SearchResultListener;
import app.ui.SearchResults;
import app.ui.SearchActivityResultsAdapter;
import app.ui.StructureSearch;
import app.ui.TextHelper;
import app.ui.ViewUtils;

/**
 * The search screen: the query typed in the toolbar is searched by SearchLoader (online, or on this
 * device without a connection), narrowed by the tag, file-type and option filters chosen in their
 * dialogs and shown as closeable tags. While the query is empty it shows the recent searches, or
 * the first-use view when there are none. Scrolling to the end of the results loads the next page.
 * A folder found opens in this screen, over the results, until Back. getCurrent gives the last one
 * created (null once it is gone).
 */
public class SearchActivity extends AuthenticatedActivity implements SearchView.OnQueryTextListener,
        LoaderManager.LoaderCallbacks<SearchResults>, RecentSearchListener, FilterListener, SearchResultListener,
        SearchPickerListener, SearchResultTitleViewHolder.QueryListener, SearchResultTitleViewHolder.OfflineListener,
        SearchResultTitleViewHolder.PoorConnectionListener, SearchResultLoadingViewHolder.RetryListener {
    private static WeakReference<SearchActivity> current = new WeakReference<>(null);

    RecyclerView recyclerViewRecents;
    RecyclerView recyclerViewSearchResults;
    RecyclerView recyclerViewTags;
    View searchFtueView;

    private SearchView searchView;
    private SearchLoader searchLoader;
    private final SearchActivityResultsAdapter resultsAdapter = new SearchActivityResultsAdapter();
    private final RecentSearchAdapter recentsAdapter = new RecentSearchAdapter();
    private final SearchFilterDelegate filtersAdapter = new SearchFilterDelegate();
    private final ArrayList<SearchFilter> filters = new ArrayList<>();

    public static SearchActivity getCurrent() {
        return current.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = new WeakReference<>(this);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_search);
        setupToolbar();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ButterKnife.bind(this);
        searchView = findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(this);

        recentsAdapter.source = this;
        recyclerViewRecents.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewRecents.setAdapter(recentsAdapter);
        resultsAdapter.footerListener = this;
        resultsAdapter.listener = this;
        resultsAdapter.titleCallback = this;
        resultsAdapter.titleListener = this;
        resultsAdapter.titleClickListener = this;
        resultsAdapter.loaderListener = this;
        LinearLayoutManager resultsLayout = new LinearLayoutManager(this);
        recyclerViewSearchResults.setLayoutManager(resultsLayout);
        recyclerViewSearchResults.addOnScrollListener(new EndlessScrollListener(resultsLayout) {
            @Override
            public void loadMore() {
                onRetry();
            }

            @Override
            public boolean hasMoreItems() {
                return searchLoader.hasMoreResults();
            }

            @Override
            public boolean isLoading() {
                return resultsAdapter.loading;
            }
        });
        recyclerViewSearchResults.setAdapter(resultsAdapter);
        filtersAdapter.filterListener = this;
        filtersAdapter.setItems(filters);
        recyclerViewTags.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewTags.setAdapter(filtersAdapter);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateViews();
            }
        });

        searchLoader = (SearchLoader) getSupportLoaderManager().initLoader(0, null, this);
        getSupportLoaderManager().initLoader(1, null, new LoaderManager.LoaderCallbacks<List<RecentSearch>>() {
            @Override
            public Loader<List<RecentSearch>> onCreateLoader(int id, Bundle args) {
                return new RecentSearchLoader(SearchActivity.this);
            }

            @Override
            public void onLoadFinished(Loader<List<RecentSearch>> loader, List<RecentSearch> searches) {
                recentsAdapter.setItems(searches);
                updateViews();
            }

            @Override
            public void onLoaderReset(Loader<List<RecentSearch>> loader) {
                recentsAdapter.setItems(null);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search_tags) {
            showFilters(new TagSearchDialogFragment(), Tag.class);
        } else if (item.getItemId() == R.id.menu_search_file_types) {
            showFilters(new FileTypeDialogFragment(), FileType.class);
        } else if (item.getItemId() == R.id.menu_search_options) {
            showFilters(new SearchOptionsDialogFragment(), SearchOption.class);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The dialog starts with the filters of its kind checked; OK puts its checked ones in their
     * place and searches again.
     */
    private <T extends SearchFilter> void showFilters(AbstractSearchDialogFragment<T> dialog, final Class<T> type) {
        dialog.setCheckedFilters(filtersOf(type));
        dialog.listener = new FilterListListener<T>() {
            @Override
            public void onFiltersLoaded(List<T> checked) {
                filters.removeAll(filtersOf(type));
                filters.addAll(checked);
                search(false);
            }
        };
        dialog.show(getSupportFragmentManager(), "filters");
    }

    private <T extends SearchFilter> ArrayList<T> filtersOf(Class<T> type) {
        ArrayList<T> found = new ArrayList<>();
        for (SearchFilter filter : filters) {
            if (type.isInstance(filter)) {
                found.add(type.cast(filter));
            }
        }
        return found;
    }

    /**
     * Hands the query and filters to the loader, which searches again when any of them changed or
     * force is set.
     */
    private void search(boolean force) {
        String query = searchView.getQuery().toString();
        resultsAdapter.searchQuery = query;
        resultsAdapter.tags = filtersOf(Tag.class);
        filtersAdapter.notifyDataSetChanged();
        if (searchLoader.updateFilters(filtersOf(FileType.class), resultsAdapter.tags, filtersOf(SearchOption.class), query, force) || force) {
            resultsAdapter.setLoading(true);
        }
        updateViews();
    }

    /**
     * Results while there is a query; without one the recent searches, or the first-use view when
     * there are none. None of them while a folder is open.
     */
    private void updateViews() {
        boolean folder = getSupportFragmentManager().getBackStackEntryCount() > 0;
        boolean typed = !TextHelper.isEmpty(searchView.getQuery());
        boolean noRecents = recentsAdapter.items.isEmpty();
        ViewUtils.setVisibilityAll(typed && !folder ? View.VISIBLE : View.GONE, recyclerViewSearchResults);
        ViewUtils.setVisibilityAll(typed || folder || noRecents ? View.GONE : View.VISIBLE, recyclerViewRecents);
        ViewUtils.setVisibilityAll(typed || folder || !noRecents ? View.GONE : View.VISIBLE, searchFtueView);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchView.clearFocus();
        search(true);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        search(false);
        return true;
    }

    @Override
    public Loader<SearchResults> onCreateLoader(int id, Bundle args) {
        SearchLoader loader = new SearchLoader(this);
        loader.filtersEnabled = true;
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<SearchResults> loader, SearchResults results) {
        resultsAdapter.results = results == null ? new SearchResults() : results;
        resultsAdapter.setLoading(false);
        resultsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<SearchResults> loader) {
        resultsAdapter.results = new SearchResults();
    }

    /** The results come from this device: offline, or (slow connection) after the online search failed. */
    public void onEventMainThread(OfflineResultsShowingEvent event) {
        resultsAdapter.expanded = event.isSlowConnection();
    }

    /**
     * Loads the page after the results shown; when the connection the online results came from is
     * gone, the loader row offers a retry instead.
     */
    @Override
    public void onRetry() {
        try {
            searchLoader.restartSearch();
            resultsAdapter.setShowLoader(false);
            resultsAdapter.setLoading(true);
        } catch (SearchConnectionChangedException e) {
            resultsAdapter.setShowLoader(true);
        }
    }

    @Override
    public void onOfflineRetry() {
        search(true);
    }

    @Override
    public void onPoorConnectionRetry() {
        search(true);
    }

    @Override
    public void onQuerySelected(String query) {
        searchView.setQuery(query, true);
    }

    @Override
    public void onRecentSearchSelected(RecentSearch recentSearch) {
        filters.clear();
        filters.addAll(recentSearch.tags);
        filters.addAll(recentSearch.fileTypes);
        searchView.setQuery(recentSearch.query, true);
    }

    @Override
    public void onFilterSelected(SearchFilter searchFilter) {
        filters.remove(searchFilter);
        search(false);
    }

    /** The result's asset as this device holds it: an online result carries only its id, name and type. */
    private Asset deviceAsset(SearchResult searchResult) {
        Asset asset = new AppSettings(this).findAsset(searchResult.getUniqueAssetId());
        return asset == null ? searchResult.asset : asset;
    }

    /** A result without an asset (a folder or web link found on this device) opens through its node. */
    @Override
    public void onSearchResultSelected(SearchResult searchResult) {
        Asset asset = deviceAsset(searchResult);
        SPChannelNode node = asset == null || asset.isEmpty() ? new StructureSearch(this).findNode(searchResult.id) : null;
        Navigator navigator = new Navigator(this);
        navigator.assetContext = new SearchResultAssetContext(asset);
        navigator.container = searchResult;
        navigator.assetTitle = searchResult.getDisplayName();
        try {
            (node == null ? navigator.setAsset(asset) : navigator.setChannelNode(node)).navigate();
        } catch (AssetExpiredException | AssetNotAvailableException | ChannelNodeStillUploadingException e) {
            Toast.makeText(this, R.string.content_unavailable_message, Toast.LENGTH_LONG).show();
        }
    }

    /** Adds the result to a collection (its menu's add-to-collection item). */
    @Override
    public void onSearchResultPicked(SearchResult searchResult) {
        CollectionItem item = new CollectionItem();
        item.setAsset(deviceAsset(searchResult));
        startActivity(AddToCollectionActivity.createIntentForItem(this, item));
    }

    /** Shares the result (its menu's share item). */
    @Override
    public void onContentPicked(ContentPickerItem item) {
        EvlenoShare share = new EvlenoShare();
        share.items.add(item);
        startActivity(ShareActivity.createIntent(this, share));
    }
}
