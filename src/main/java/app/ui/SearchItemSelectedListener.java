package app.ui;

import com.evleno.content.picker.model.ContentPickerItem;

/**
 * A picked suggestion of a search field: closes the suggestions, clears the field and hands the item
 * to the field's own listener.
 */
public final class SearchItemSelectedListener implements SearchAutoCompleteView.ItemSelectedListener {
    private final SearchAutoCompleteView searchView;

    public SearchItemSelectedListener(SearchAutoCompleteView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void onItemSelected(ContentPickerItem item) {
        searchView.dismissDropDown();
        searchView.setText("");
        if (searchView.itemSelectedListener != null) {
            searchView.itemSelectedListener.onItemSelected(item);
        }
    }
}
