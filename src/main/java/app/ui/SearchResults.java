package app.ui;

import com.evleno.search.models.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Results of a search. These are local results, all held at once; a remote page overrides both
 * methods.
 */
public class SearchResults {
    public final List<SearchResult> items = new ArrayList<>();

    public boolean isRemote() {
        return false;
    }

    public int getTotalCount() {
        return items.size();
    }
}
