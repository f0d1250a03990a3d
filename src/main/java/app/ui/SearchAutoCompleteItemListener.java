/*
 * Handles a picked suggestion by passing it on to the search view's own listener, then resetting
 * the adapter query, the text and the drop-down.
 */
package app.ui;

import com.evleno.content.picker.model.ContentPickerItem;

public final class SearchAutoCompleteItemListener implements SearchAutoCompleteView.ItemSelectedListener {
    private SearchAutoCompleteView searchView;

    public SearchAutoCompleteItemListener(final SearchAutoCompleteView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onItemSelected(final ContentPickerItem pickerItem) {
        // The outer listener is called before the reset, so it still sees the typed text.
        if (searchView.itemSelectedListener != null) {
            searchView.itemSelectedListener.onItemSelected(pickerItem);
        }

        searchView.adapter.query = null;
        searchView.setText("");
        searchView.dismissDropDown();
    }
}
