/*
 * Turns the title row's offline retry callback into a
 * ContentPickerSearchFragment.showOfflineMessage call on the owning fragment, which is fixed at
 * construction.
 */
package app.ui;

import com.evleno.search.adapters.viewholders.SearchResultTitleViewHolder;

final class SearchTitleRetryListener implements SearchResultTitleViewHolder.OfflineListener {
    // Fields
    private final ContentPickerSearchFragment owner;

    // Methods
    public SearchTitleRetryListener(ContentPickerSearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onOfflineRetry() {
        ContentPickerSearchFragment.showOfflineMessage(this.owner);
    }
}
