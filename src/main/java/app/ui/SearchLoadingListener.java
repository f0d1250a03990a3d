package app.ui;

import com.evleno.search.adapters.viewholders.SearchResultLoadingViewHolder;

/**
 * Passes a retry tap on a loading row to the owning search fragment's reloadSearch.
 */
final class SearchLoadingListener implements SearchResultLoadingViewHolder.RetryListener {
    // Fields
    private final ContentPickerSearchFragment owner;

    // Methods
    public SearchLoadingListener(ContentPickerSearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onRetry() {
        ContentPickerSearchFragment.reloadSearch(this.owner);
    }
}
