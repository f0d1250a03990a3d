/*
 * Shows content picker search results while the user types. setQuery stores the query and sends
 * handler message 9, delayed by 200 ms, and runSearch handles it by starting loader 22 if needed
 * and passing the query to the loader's filters. SearchLoaderCallbacks push each result set into
 * the SearchResultsAdapter and clear its searching flag. The fragment view is hidden whenever the
 * query is empty. Scroll listeners page through the results, and the onEventMainThread handlers
 * react to connectivity changes, offline results and invalidated results. The static helpers take
 * the fragment as an argument for callers elsewhere in the package.
 */
package app.ui;

import android.support.v4.app.LoaderManager;

import android.support.v4.content.Loader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.segment.analytics.internal.Utils;
import com.evleno.R;
import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.picker.ContentPickerActivity;
import com.evleno.content.picker.fragments.AbstractContentPickerFragment;
import com.evleno.content.picker.model.ContentPickerItem;
import com.evleno.content.picker.viewholders.AssetContainerViewHolder;
import com.evleno.receivers.ConnectivityReceiverHelper;
import com.evleno.search.InvalidateSearchResultsEvent;
import com.evleno.search.apis.OfflineResultsShowingEvent;

public class ContentPickerSearchFragment extends AbstractContentPickerFragment
    implements AssetContainerViewHolder.AssetContainerListener {

    final class SearchLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        private ContentPickerSearchFragment fragment;

        @Override
        public final void onLoadFinished(Loader loader, Object data) {
        	SearchResults results = (SearchResults) data;
        	fragment.resultsAdapter.setResults(results);
        	// The results are set before searching is cleared, so loading stops only once the new
        	// results are in the adapter.
        	fragment.resultsAdapter.setSearching(false);
        }

        @Override
        public final Loader<SearchResults> onCreateLoader(int id, Bundle args) {
            // Both runSearch's initLoader and reloadSearch's restartLoader create loaders here, so
            // every search loader has filters, shared content and a limit of 40.
            SearchLoader loader = new SearchLoader(fragment.getContext());
            loader.filtersEnabled = true;
            loader.includeShared = true;
            loader.limit = 40;
            return loader;
        }

        @Override
        public final void onLoaderReset(Loader loader) {
        	// On reset the adapter gets an empty SearchResults rather than null.
        	fragment.resultsAdapter.setResults(new SearchResults());
        	fragment.resultsAdapter.setSearching(false);
        }

        private SearchLoaderCallbacks() {
            fragment = ContentPickerSearchFragment.this;
        }

    }
	
	/**
	 * Message 9 triggers runSearch. setQuery posts it delayed, and onDestroy removes it.
	 */
	private final Handler handler = new Handler() {
	    @Override
	    public final void handleMessage(Message message) {
	        ContentPickerSearchFragment.this.runSearch();
	    }

	};
	
	/**
	 * Created in the constructor, so initLoader and restartLoader always register the same
	 * callbacks object.
	 */
	final SearchLoaderCallbacks loaderCallbacks;

	private String query;
	public SearchResultsAdapter resultsAdapter;
	/**
	 * Stays null until the first runSearch; the scroll listeners call hasMoreResults on it, so
	 * they depend on a search having run.
	 */
	SearchLoader searchLoader;
	
    /**
     * Created once and kept when the view is recreated. It is not added in onCreateView; only a
     * connectivity event with a connection adds it.
     */
    private EndlessScrollListener searchScrollListener;
    
    public ContentPickerSearchFragment() {
        loaderCallbacks =  new SearchLoaderCallbacks();
    }

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// On restore the saved query is applied with force true, because setQuery would otherwise
		// skip it as unchanged. The view and adapter do not exist yet, which is why setQuery
		// checks for null.
		if (bundle == null) {
			query = null;
		} else {
			query = bundle.getString("query");
			setQuery(query, true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putString("query", query);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

        if (searchScrollListener == null) {
            searchScrollListener = new ConnectivityScrollListener(this, (LinearLayoutManager) recyclerView.getLayoutManager());
        }

		SearchTitleTextListener resultListener = new SearchTitleTextListener(this);
		SearchTitleSecondaryListener titleListener = new SearchTitleSecondaryListener(this);
		SearchTitleRetryListener titleCallback = new SearchTitleRetryListener(this);
		SearchLoadingListener loadingCallback = new SearchLoadingListener(this);
		
		// The title, retry and loading listeners each hold this fragment; the static helpers at
		// the end of the class take a fragment the same way.
		SearchResultsAdapter searchResultsAdapter = new SearchResultsAdapter(listener, this);
		searchResultsAdapter.resultListener = resultListener;
		searchResultsAdapter.titleListener = titleListener;
		searchResultsAdapter.titleCallback = titleCallback;
		searchResultsAdapter.loadingCallback = loadingCallback;
		resultsAdapter = searchResultsAdapter;
		emptyView.setText(R.string.search_empty);
		
		recyclerView.setAdapter(resultsAdapter);
		recyclerView.addItemDecoration(new SeparatorItemDecoration(getContext(), resultsAdapter));
		view.setBackgroundColor(0xffffffff);
		// The view's visibility matches the query: it is gone for an empty query and visible
		// otherwise, the same rule setQuery applies.
		if (TextHelper.isEmpty(query)) {
			if (view != null && view.getVisibility() != View.GONE) {
				view.setVisibility(View.GONE);
			}
		} else if (view != null && view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}

        RecyclerView.LayoutManager mLayoutManager = recyclerView.getLayoutManager();
		if (mLayoutManager instanceof LinearLayoutManager) {
            // Added on every view creation, and only when the layout manager is linear, since the
            // listener needs a LinearLayoutManager.
            recyclerView.addOnScrollListener(new SearchPagingScrollListener(this, (LinearLayoutManager) mLayoutManager));
        }

		return view;	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending debounced search, so runSearch does not fire after onDestroy.
		handler.removeMessages(9);
	}

	@Override
	public final void onItemClick(AssetContainer container) {
		ContentPickerItem item = container.createContentPickerItem();
		listener.toggleItem(item);
	}

	@Override
	public final void onPreview(AssetContainer container) {
		this.container = container;
		listener.openContainer(container);
	}

	@Override
	public final void onSelectPages(AssetContainer container) {
		if (container != null) {
			this.container = container;
			openAsset();
		}
	}

	/**
	 * Requires the view to exist, since it uses resultsAdapter and recyclerView; it is reached
	 * through the delayed message, events and helpers.
	 */
	final void runSearch() {
		if (searchLoader == null) {
		    searchLoader = (SearchLoader) getLoaderManager().initLoader(22, null, loaderCallbacks);
		}
		resultsAdapter.query = query;
		// The query goes to the loader as a filter; the adapter also keeps its own copy. Searching
		// is then set, and the list scrolls back to the top for the new results.
		searchLoader.updateFilters(null, null, null, query, false);
		resultsAdapter.setSearching(true);
		recyclerView.smoothScrollToPosition( 0);
	}

	public final void setQuery(String query, boolean force) {
		// An unchanged query is ignored unless force is true.
		if (!TextHelper.contentEquals(this.query, query) || force) {
			this.query = query;

			if (TextHelper.isEmpty(this.query)) {
				View view = getView();
				if (view != null && view.getVisibility() != View.GONE) {
					view.setVisibility(View.GONE);
				}
				// Clearing the query also cancels any pending debounced search, so stale text is
				// never searched.
				handler.removeMessages(9);
				return;
			}
			if (resultsAdapter != null) {
				resultsAdapter.setSearching(true);
			}
			View view = getView();
			if (view != null && view.getVisibility() != View.VISIBLE) {
				view.setVisibility(View.VISIBLE);
			}

            // Debounce typing: only the last query within 200 ms is searched
            handler.removeMessages(9);
            handler.sendMessageDelayed(handler.obtainMessage(9), 200L);
		}
	}

    public void onEventMainThread(ConnectivityReceiverHelper.Event event) {
        if (event.getHasConnection()){
            // Removing before adding keeps the listener from being registered twice when several
            // connected events arrive.
            recyclerView.removeOnScrollListener(searchScrollListener);
            recyclerView.addOnScrollListener(searchScrollListener);
        }
    }

    public void onEventMainThread(OfflineResultsShowingEvent event) {
    	// A slow connection turns on the adapter's empty state, the first row is reported as
    	// removed, and offline paging stops.
    	resultsAdapter.showEmptyState = event.isSlowConnection();
    	resultsAdapter.notifyItemRangeRemoved(0, 1);
        recyclerView.removeOnScrollListener(searchScrollListener);
    }

    public void onEventMainThread(InvalidateSearchResultsEvent event) {
        if(this.searchLoader != null) {
        	// Resets the loader's source before searching again; when no loader exists yet,
        	// runSearch creates one.
        	this.searchLoader.source.reset();
        }
        this.runSearch();
    }

    static void applySearchViewQuery(ContentPickerSearchFragment fragment, String query) {
        // Does nothing unless the host is a ContentPickerActivity, the only activity type whose
        // searchView is reached here.
        if (fragment.getActivity() instanceof ContentPickerActivity) {
            ((ContentPickerActivity) fragment.getActivity()).searchView.setQuery(query, true);
        }
    }

    static void retrySearchOnline(ContentPickerSearchFragment fragment) {
        fragment.runSearch();
        View recyclerView = fragment.recyclerView;
        CollectionSnackbar.make(recyclerView, recyclerView.getResources().getText(R.string.search_retry_searching_online), 0)
                .show();
    }

    static void showOfflineMessage(ContentPickerSearchFragment fragment) {
        // The snackbar appears only when the fragment is attached and the device reports no
        // connection.
        if (fragment.getActivity() != null && !Utils.isConnected(fragment.getActivity())) {
            View recyclerView = fragment.recyclerView;
            CollectionSnackbar.make(recyclerView, recyclerView.getResources().getText(R.string.error_no_connection), 0).show();
        }
    }

    static void reloadSearch(ContentPickerSearchFragment fragment) {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            // restartLoader discards the old loader and builds a new one through onCreateLoader;
            // runSearch then applies the query to it, because searchLoader is no longer null.
            fragment.searchLoader = (SearchLoader) fragment.getLoaderManager().restartLoader(22, null, fragment.loaderCallbacks);
            fragment.runSearch();
            fragment.recyclerView.smoothScrollToPosition(0);
            fragment.resultsAdapter.setLoadingVisible(false);
        }
    }
}
