/*
 * Turns the title row's poor-connection retry callback into a
 * ContentPickerSearchFragment.retrySearchOnline call on the owning fragment, which is fixed at
 * construction.
 */
package app.ui;

import com.evleno.search.adapters.viewholders.SearchResultTitleViewHolder;

final class SearchTitleSecondaryListener implements SearchResultTitleViewHolder.PoorConnectionListener {
    // Fields
    private final ContentPickerSearchFragment owner;

    // Methods
    public SearchTitleSecondaryListener(ContentPickerSearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onPoorConnectionRetry() {
        ContentPickerSearchFragment.retrySearchOnline(this.owner);
    }
}
