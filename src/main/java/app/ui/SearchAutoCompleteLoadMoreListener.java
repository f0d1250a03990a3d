/*
 * Wires the footer's load-more action to restarting the search view's loader.
 */
package app.ui;

import com.evleno.content.picker.viewholders.SearchAutocompleteFooterViewHolder;
import com.evleno.search.exceptions.SearchConnectionChangedException;

public final class SearchAutoCompleteLoadMoreListener implements SearchAutocompleteFooterViewHolder.LoadMoreListener {
    private SearchAutoCompleteView searchView;

    public SearchAutoCompleteLoadMoreListener(final SearchAutoCompleteView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onLoadMore() {
        // searchLoader must be non-null here; a SearchConnectionChangedException is swallowed, so
        // that request is silently dropped.
        try {
            searchView.searchLoader.restartSearch();
        } catch (SearchConnectionChangedException e) {
            // ignored
        }
    }
}
