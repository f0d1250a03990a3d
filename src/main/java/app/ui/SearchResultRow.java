/*
 * Contract for a search result row: it exposes its view, is bound with the picker listener, a
 * display text and the result model, and switches its select-pages label between the done state
 * and the other state.
 */
package app.ui;

import android.view.View;

import com.evleno.search.models.SearchResult;

public interface SearchResultRow {

    View getRowView();

    void bind(
            ContentPickerListener listener,
            CharSequence text,
            SearchResult model
    );

    void updateSelectPagesLabel(boolean isDoneLabel);

}
