/*
 * Search filter dialog offering two text-matching options. They are built in onCreate and handed
 * to the inherited adapter in onCreateView, along with the inherited checked filters.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evleno.R;
import com.evleno.search.fragments.AbstractSearchDialogFragment;
import com.evleno.search.models.SearchOption;

import java.util.ArrayList;
import java.util.List;

public class SearchOptionsDialogFragment extends AbstractSearchDialogFragment<SearchOption> {

    private List<SearchOption> options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = new ArrayList<>(2);
        // The keys title_only and exact_phrase identify the options; the visible labels come from
        // string resources, so they follow the device language.
        SearchOption titleOnly = new SearchOption("title_only", getString(R.string.search_filter_option_title_only));
        SearchOption exactPhrase = new SearchOption("exact_phrase", getString(R.string.search_filter_option_exact_phrases));
        options.add(titleOnly);
        options.add(exactPhrase);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        adapter.setItems(options);
        // selectedItems gets the same checkedFilters object, not a copy, so both refer to one
        // collection.
        adapter.selectedItems = checkedFilters;
        return root;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_search_options;
    }
}
