/*
 * Clears the search field's text whenever its suggestion drop-down is dismissed, so a closed list
 * leaves no typed query behind.
 */
package app.ui;

import android.widget.AutoCompleteTextView;

public final class SearchAutoCompleteDismissListener implements AutoCompleteTextView.OnDismissListener {
    private SearchAutoCompleteView searchView;

    public SearchAutoCompleteDismissListener(final SearchAutoCompleteView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onDismiss() {
        searchView.setText("");
    }
}
