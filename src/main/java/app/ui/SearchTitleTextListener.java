/*
 * Passes a query picked in the search title row, unchanged, to
 * ContentPickerSearchFragment.applySearchViewQuery for the owning fragment, which is fixed at
 * construction.
 */
package app.ui;

import com.evleno.search.adapters.viewholders.SearchResultTitleViewHolder;

final class SearchTitleTextListener implements SearchResultTitleViewHolder.QueryListener {
    // Fields
    private final ContentPickerSearchFragment owner;

    // Methods
    public SearchTitleTextListener(ContentPickerSearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onQuerySelected(String query) {
        ContentPickerSearchFragment.applySearchViewQuery(this.owner, query);
    }
}
