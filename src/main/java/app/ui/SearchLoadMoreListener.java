package app.ui;

import com.evleno.content.picker.viewholders.SearchAutocompleteFooterViewHolder;
import com.evleno.search.exceptions.SearchConnectionChangedException;

/**
 * "Load more" in a search field's suggestions: continues the search after the results shown; a
 * remote search that lost its connection stops loading instead.
 */
public final class SearchLoadMoreListener implements SearchAutocompleteFooterViewHolder.LoadMoreListener {
    private final SearchAutoCompleteView searchView;

    public SearchLoadMoreListener(SearchAutoCompleteView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void onLoadMore() {
        try {
            searchView.searchLoader.restartSearch();
            if (searchView.loadingListener != null) {
                searchView.loadingListener.onLoadingStarted();
            }
        } catch (SearchConnectionChangedException e) {
            searchView.adapter.loading = false;
            searchView.adapter.notifyDataSetChanged();
        }
    }
}
