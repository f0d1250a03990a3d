/*
 * Callback fired when the user selects a single search filter.
 */
package app.ui;

import com.evleno.search.interfaces.SearchFilter;

public interface FilterListener {
    void onFilterSelected(SearchFilter searchFilter);
}
