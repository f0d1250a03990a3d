/*
 * Pages the search fragment's result list, and stops paging while the device is offline by taking
 * itself off the recycler view before it fetches. It reads state from the fragment: the search
 * loader answers whether more results exist, and the results adapter's searching flag serves as
 * the loading state. This listener is added to the list only through the fragment's connectivity
 * event handler.
 */
package app.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.LinearLayoutManager;

import com.evleno.search.exceptions.SearchConnectionChangedException;

final class ConnectivityScrollListener extends EndlessScrollListener {
    /**
     * Shared with SearchPagingScrollListener; both read the same loader and adapter, so their
     * loading checks stay in step.
     */
    final ContentPickerSearchFragment fragment;

    ConnectivityScrollListener(ContentPickerSearchFragment fragment, LinearLayoutManager layoutManager) {
        super(layoutManager);
        this.fragment  = fragment;
    }
    
    @Override
    public final boolean hasMoreItems() {
        return fragment.searchLoader.hasMoreResults();
    }

    @Override
    public final boolean isLoading() {
        return fragment.resultsAdapter.searching;
    }

    @Override
    public final void loadMore() {
        if(fragment.getActivity() != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) fragment.getActivity().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Stop paging while offline; the listener is re-added when the connection returns
            if((networkInfo == null) || !networkInfo.isConnectedOrConnecting()) {
            	fragment.recyclerView.removeOnScrollListener(this);
            }
        }

        // The next page is still requested after an offline removal; removal only stops further
        // scroll callbacks from reaching this listener.
        try {
        	fragment.searchLoader.restartSearch();
        	// Posts the follow-up work to the recycler view's message queue, so it runs after the
        	// current scroll callback returns.
        	fragment.recyclerView.post(new LoadMoreRunnable(this));
        } catch(SearchConnectionChangedException exception) {
        	// On a connection change the searching flag is cleared, so isLoading reports false
        	// again, and the adapter's loading row is made visible.
        	fragment.resultsAdapter.setSearching(false);
        	fragment.resultsAdapter.setLoadingVisible(true);
        }
    }
}
