/*
 * Footer row for a paged search-result list that switches between a "load more" label and a
 * progress spinner. The constructor binds both views and makes the whole row clickable only when a
 * listener is given. A click puts the row into its loading look before it asks the listener for
 * more results. The caller brings the label back by calling updateSelectPagesLabel(false) once
 * loading ends. The row holds no search result, so bind leaves it as it is.
 */
package com.evleno.content.picker.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;

import com.evleno.search.models.SearchResult;

import app.ui.ContentPickerListener;
import app.ui.SearchResultRow;

/**
 * Holds the load more footer for the picker search results
 */
public class SearchAutocompleteFooterViewHolder extends RecyclerView.ViewHolder implements SearchResultRow {

    @BindView(R.id.pb_search_footer)
    ProgressBar progressBar;
    @BindView(R.id.tv_load_more)
    TextView textLoadMore;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public SearchAutocompleteFooterViewHolder(View itemView, final LoadMoreListener loadMoreListener) {
        super(itemView);

        ButterKnife.bind(this, itemView);

        // With a null listener the row gets no click handler and never enters the loading state by
        // itself.
        if (loadMoreListener != null) {
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    updateSelectPagesLabel(true);
                    loadMoreListener.onLoadMore();
                }
            });
        }
    }

    @Override
    public final void updateSelectPagesLabel(boolean isLoading) {
        // After the call the spinner and the label are in opposite states. A view's visibility is
        // set only when it differs, and unbound (null) views are skipped.
        if (isLoading) {
            if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (textLoadMore != null && textLoadMore.getVisibility() != View.GONE) {
                textLoadMore.setVisibility(View.GONE);
            }
        } else {
            if (textLoadMore != null && textLoadMore.getVisibility() != View.VISIBLE) {
                textLoadMore.setVisibility(View.VISIBLE);
            }
            if (progressBar != null && progressBar.getVisibility() != View.GONE) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void bind(ContentPickerListener apmListener, CharSequence searchQuery, SearchResult result) {

    }

    @Override
    public final View getRowView() {
        return itemView;
    }
}
