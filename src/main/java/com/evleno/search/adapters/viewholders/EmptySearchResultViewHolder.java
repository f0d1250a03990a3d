/*
 * Shows the "no results" row of a search list: a main message built from the user's query, plus an
 * optional tappable line that offers a different query. The constructor binds both text views and
 * tints the alternative line. bindAlternativeQuery fills and reveals that line, then calls
 * bindResultMessage for the main text. bindResultMessage on its own leaves the alternative line as
 * it was.
 */
package com.evleno.search.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;

import app.ui.TextHelper;
import app.ui.ThemeTinter;

public class EmptySearchResultViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tv_search_result)
    TextView tvSearchResult;

    @BindView(R.id.tv_search_alternative)
    public TextView tvSearchAlternative;

    public EmptySearchResultViewHolder(View view) {
        super(view);
        // Fills the annotated fields; it must run before the next line, which dereferences
        // tvSearchAlternative.
        ButterKnife.bind(this, view);
        tvSearchAlternative.setTextColor(ThemeTinter.getCurrentColor());
    }

    public final void bindAlternativeQuery(String searchQuery, String alternativeQuery, int itemCount, final SearchResultTitleViewHolder.QueryListener listener) {
        // The template comes from one of two string resources chosen with itemCount, and its
        // "{query}" placeholder is then swapped for the alternative query.
        String resultMessage = TextHelper.getPluralString(itemView.getContext(), itemCount, R.string.search_for_alternative_query_single, R.string.search_for_alternative_query_multiple);
        tvSearchAlternative.setText(resultMessage.replace("{query}", alternativeQuery));
        tvSearchAlternative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The tap hands back the alternative query, not the original, so the listener
                    // can rerun the search with it; with a null listener the tap does nothing.
                    listener.onQuerySelected(alternativeQuery);
                }
            }
        });
        tvSearchAlternative.setVisibility(View.VISIBLE);
        bindResultMessage(searchQuery);
    }

    public final void bindResultMessage(String searchQuery) {
        String messageToFormat;
        if (TextHelper.isEmpty(searchQuery)) {
            itemView.getContext();
            // An empty query gets a fixed sentence instead of the template, so the placeholder is
            // never filled with nothing.
            messageToFormat = "There are no results for your search";
        } else {
            searchQuery = TextHelper.isEmpty(searchQuery) ? "" : searchQuery;
            String result = itemView.getContext().getString(R.string.search_result_empty_message);
            // For example, a template "No results for {query}" and the query "cats" give "No
            // results for cats"; every occurrence of the placeholder is replaced.
            messageToFormat = result.replace("{query}", searchQuery);
        }
        tvSearchResult.setText(messageToFormat);
    }
}
