/*
 * Callback receiving a loaded list of search filters of one type.
 */
package app.ui;

import com.evleno.search.interfaces.SearchFilter;

import java.util.List;

public interface FilterListListener<T extends SearchFilter> {
    void onFiltersLoaded(List<T> filters);
}
