/*
 * Shows one message for an empty search, built from a string resource with the filter text
 * inserted. Of bind's arguments only filter is used, and the picker listener and search result are
 * ignored.
 */
package com.evleno.content.picker.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;
import com.evleno.search.models.SearchResult;

import app.ui.ContentPickerListener;
import app.ui.SearchResultRow;

/**
 * Placeholder row for a search with no matches. It has no click or selection handling, and
 * updateSelectPagesLabel does nothing.
 */
public class SearchAutocompleteEmptyViewHolder extends RecyclerView.ViewHolder implements SearchResultRow {

    @BindView(R.id.empty_view)
    TextView textView;

    public SearchAutocompleteEmptyViewHolder(final View view) {
        super(view);

        ButterKnife.bind(this, view);
    }

    @Override
    public final View getRowView() {
        return itemView;
    }

    @Override
    public final void bind(ContentPickerListener pickerListener, CharSequence filter, SearchResult searchResult) {
        // Every "{query}" in the resource text is replaced by the filter. For a filter of
        // "budget", each placeholder becomes "budget".
        final String message = itemView.getContext().getString(R.string.search_result_empty_message_share).replace("{query}", filter);

        textView.setText(message);
    }

    @Override
    public final void updateSelectPagesLabel(boolean boldPageCount) {

    }
}
