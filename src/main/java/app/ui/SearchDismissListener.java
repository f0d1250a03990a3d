/*
 * Hooks a search field's suggestion popup to its loading listener, so that closing the popup calls
 * onLoadingFinished whenever a listener is set.
 */
package app.ui;

import android.widget.AutoCompleteTextView;

/**
 * Closing a search field's suggestions ends its loading state.
 */
public final class SearchDismissListener implements AutoCompleteTextView.OnDismissListener {
    private final SearchAutoCompleteView searchView;

    public SearchDismissListener(SearchAutoCompleteView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void onDismiss() {
        // The listener is read when the popup closes, so one set or cleared after construction is
        // still honoured.
        if (searchView.loadingListener != null) {
            searchView.loadingListener.onLoadingFinished();
        }
    }
}
