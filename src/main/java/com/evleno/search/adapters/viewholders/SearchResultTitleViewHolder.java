/*
 * Header row of search results: a count title plus an optional caption for offline,
 * poor-connection or alternative-query states. showTitle sets the title, hides the loading spinner
 * and returns the holder for chaining. Each caption method makes the caption visible, sets its
 * text and replaces the row's click listener, so the last caption method called decides what a tap
 * on the row does. The three listener fields are read only when a tap happens, so they can be set
 * before or after the caption method.
 */
package com.evleno.search.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;

import app.ui.TextHelper;
import app.ui.ThemeTinter;
import app.ui.UploadRecord;
import app.ui.ViewUtils;

public class SearchResultTitleViewHolder extends RecyclerView.ViewHolder {

    /**
     * Notified when the row is tapped while the offline caption is showing.
     */
    public interface OfflineListener {
        void onOfflineRetry();
    }

    /**
     * Notified when the row is tapped while the poor-connection caption is showing.
     */
    public interface PoorConnectionListener {
        void onPoorConnectionRetry();
    }

    /**
     * Receives the suggested query when the row is tapped while the alternative-query caption is
     * showing.
     */
    public interface QueryListener {
        void onQuerySelected(String query);
    }

    @BindView(R.id.textview_search_result_title)
    public TextView textViewTitle;

    @BindView(R.id.progressbar_data_loading)
    public ProgressBar progressBarLoading;

    @BindView(R.id.search_title_caption)
    public TextView caption;

    public OfflineListener offlineListener;
    public PoorConnectionListener poorConnectionListener;
    public QueryListener queryListener;

    public SearchResultTitleViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    public final SearchResultTitleViewHolder showTitle(int count, CharSequence text) {
        // UploadRecord assembles the title from count and text; this holder only displays it.
        String title = UploadRecord.buildResultTitle(itemView.getContext(), count, text);
        textViewTitle.setText(title);
        // The spinner is hidden as soon as a title is shown; no method here shows it again.
        ViewUtils.setVisibilityAll(View.GONE, progressBarLoading);
        return this;
    }

    public final void showOffline() {
        if (caption != null) {
            // Visibility is changed only when the caption is not already visible; the other two
            // caption methods start with the same guard.
            if (caption.getVisibility() != View.VISIBLE) {
                caption.setVisibility(View.VISIBLE);
            }
        }

        caption.setText(itemView.getContext().getString(R.string.search_offline_message));
        // This new listener replaces whatever an earlier caption method installed, so after
        // showOffline a tap never reaches queryListener or poorConnectionListener.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (offlineListener != null) {
                    offlineListener.onOfflineRetry();
                }
            }
        });
    }

    public final void showPoorConnection() {
        if (caption != null) {
            if (caption.getVisibility() != View.VISIBLE) {
                caption.setVisibility(View.VISIBLE);
            }
        }

        caption.setText(itemView.getContext().getString(R.string.search_poor_connection_message));
        // This replaces any previous row listener, so taps now go only to poorConnectionListener.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (poorConnectionListener != null) {
                    poorConnectionListener.onPoorConnectionRetry();
                }
            }
        });
    }

    public final void showAlternativeQuery(final String query, int count) {
        if (caption != null) {
            if (caption.getVisibility() != View.VISIBLE) {
                caption.setVisibility(View.VISIBLE);
            }
        }

        // count chooses between the single and multiple templates, and every "{query}" in the
        // chosen one is replaced with query.
        String text = TextHelper.getPluralString(itemView.getContext(), count, R.string.search_for_alternative_query_single, R.string.search_for_alternative_query_multiple);
        text = text.replace("{query}", query);
        // Only this method tints the caption, and the color stays on the view. A holder that
        // showed an alternative query earlier keeps the tint for later offline or poor-connection
        // captions.
        caption.setTextColor(ThemeTinter.getCurrentColor());
        caption.setText(text);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (queryListener != null) {
                    // query is captured per call, so each listener reports the query from the
                    // showAlternativeQuery call that created it.
                    queryListener.onQuerySelected(query);
                }
            }
        });
    }
}
