/*
 * Callback for a picked item, which is either a search result or a content picker item.
 */
package app.ui;

import com.evleno.content.picker.model.ContentPickerItem;
import com.evleno.search.models.SearchResult;

public interface SearchPickerListener {
    void onSearchResultPicked(SearchResult searchResult);

    void onContentPicked(ContentPickerItem item);
}
