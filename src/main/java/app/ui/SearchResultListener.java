/*
 * Callback receiving the search result the user selected.
 */
package app.ui;

import com.evleno.search.models.SearchResult;

public interface SearchResultListener {
    void onSearchResultSelected(SearchResult searchResult);
}
