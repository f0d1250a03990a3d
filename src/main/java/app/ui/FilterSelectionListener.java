/*
 * Callback told whether a filter was just checked or unchecked.
 */
package app.ui;

import com.evleno.search.interfaces.SearchFilter;

public interface FilterSelectionListener<T extends SearchFilter> {
    void onFilterChanged(boolean filterSelected, T filter);
}
