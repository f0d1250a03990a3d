/*
 * Pages through search results on scroll by restarting the fragment's search loader when the base
 * listener calls loadMore. Loading state comes from the adapter's searching flag, and whether more
 * results exist comes from the loader.
 */
package app.ui;

import android.support.v7.widget.LinearLayoutManager;

import com.evleno.search.exceptions.SearchConnectionChangedException;

final class SearchPagingScrollListener extends EndlessScrollListener {
    private ContentPickerSearchFragment fragment; 

	SearchPagingScrollListener(ContentPickerSearchFragment fragment, LinearLayoutManager layoutManager) {
		super(layoutManager);

		this.fragment = fragment;
	}
	
    @Override
    public final boolean isLoading() {
        return fragment.resultsAdapter.searching;
    }

    @Override
    public final boolean hasMoreItems() {
        return fragment.searchLoader.hasMoreResults();
    }

    @Override
    public final void loadMore() {
        try {
            fragment.searchLoader.restartSearch();
            // Setting searching makes isLoading true until SearchLoaderCallbacks clears it when
            // the results arrive.
            fragment.resultsAdapter.setSearching(true);
        } catch (SearchConnectionChangedException e) {
            // When the connection has changed, the adapter shows its loading row and the searching
            // flag is left as it is.
            fragment.resultsAdapter.setLoadingVisible(true);
        }
    }

}
