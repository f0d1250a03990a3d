/*
 * A tag-picking dialog built on the base filter dialog. onCreate starts a tag loader, and
 * onLoadFinished fills the adapter with the loaded tags and the currently checked ones. The search
 * view filters the adapter as the user types. Opening the search view swaps the title for a back
 * arrow, and the arrow collapses the search view again. The loader callbacks act only for the tag
 * loader id, and a reset clears the adapter's items and selection.
 */
package com.evleno.search.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.evleno.R;
import com.evleno.search.models.Tag;

import java.util.List;

import app.ui.TagLoader;
import app.ui.TintedImageView;

public class TagSearchDialogFragment extends AbstractSearchDialogFragment<Tag>
        implements LoaderManager.LoaderCallbacks<List<Tag>> {
    @BindView(R.id.imageview_arrow_left)
    TintedImageView arrowImageView;
    @BindView(R.id.search_view)
    SearchView searchView;

    @Override
    public final void onLoadFinished(Loader<List<Tag>> loader, List<Tag> list) {
        if (loader.getId() == LOADER_ID_TAG) {
            adapter.setItems(list);
            // The fragment's own list is assigned rather than a copy, so the adapter's selection
            // and checkedFilters are the same list object.
            adapter.selectedItems = checkedFilters;

            // Hide the search field and cancel button when there are no tags
            int searchVisibility = list.isEmpty() ? View.GONE : View.VISIBLE;
            // The views are null before binding and after unbind, and the load can finish at
            // either time.
            if (searchView != null && searchView.getVisibility() != searchVisibility) {
                searchView.setVisibility(searchVisibility);
            }

            // The cancel button uses the same empty-list rule as the search view: no tags means it
            // is hidden.
            int cancelVisibility = list.isEmpty() ? View.GONE : View.VISIBLE;
            if (cancelButton != null && cancelButton.getVisibility() != cancelVisibility) {
                cancelButton.setVisibility(cancelVisibility);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The loader starts here, before onCreateView has bound any views, which is why
        // onLoadFinished checks the views for null.
        getLoaderManager().initLoader(LOADER_ID_TAG, null, this);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_search_tag;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);

        // Expanding the search view hides the title and shows the back arrow in its place.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                titleTextView.setVisibility(View.GONE);
                arrowImageView.setVisibility(View.VISIBLE);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public final boolean onClose() {
                titleTextView.setVisibility(View.VISIBLE);
                arrowImageView.setVisibility(View.GONE);
                // Returning false leaves the SearchView's default close handling in place.
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView handle submission itself; filtering already
                // happens on every change.
                return false;
            }

            @Override
            public final boolean onQueryTextChange(String newText) {
                // The adapter is filtered on every keystroke, and returning true marks the change
                // as handled.
                adapter.getFilter().filter(newText);
                return true;
            }
        });

        return view;
    }

    @OnClick(R.id.imageview_arrow_left)
    public void onClickArrow() {
        // This acts only when the search view is expanded.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
        }
    }

    /**
     * The one loader id that all three loader callbacks check for.
     */
    private static final int LOADER_ID_TAG = 21;

    @Override
    public final Loader<List<Tag>> onCreateLoader(final int id, final Bundle args) {
        if (id == LOADER_ID_TAG) {
            return new TagLoader(getActivity());
        }
        // Any other id gets no loader.
        return null;
    }

    @Override
    public final void onLoaderReset(Loader<List<Tag>> loader) {
        if (loader.getId() == LOADER_ID_TAG) {
            // The cast selects the List overload of setItems.
            adapter.setItems((List<Tag>) null);
            adapter.selectedItems = null;
        }
    }
}
