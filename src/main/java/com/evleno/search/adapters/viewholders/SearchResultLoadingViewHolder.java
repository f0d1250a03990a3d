/*
 * Footer row of a search list that is either loading more results or offering a retry. showLoading
 * and showRetry switch between the progress bar and the message and add or remove the tap handler,
 * so only the retry state reacts to taps. The handler is created once in the constructor and
 * reused on every showRetry call.
 */
package com.evleno.search.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evleno.R;
import butterknife.BindView;
import butterknife.ButterKnife;

import app.ui.ViewUtils;

public class SearchResultLoadingViewHolder extends RecyclerView.ViewHolder {

    public interface RetryListener {
        void onRetry();
    }

    @BindView(R.id.progressbar)
    View progressBar;

    @BindView(R.id.message)
    TextView message;

    private RetryListener retryListener;
    private View.OnClickListener clickListener;

    public SearchResultLoadingViewHolder(View view, final RetryListener listener) {
        super(view);
        ButterKnife.bind(this, view);
        this.retryListener = listener;

        // Built once so that showRetry can attach the same instance on every switch instead of
        // creating a new one.
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    listener.onRetry();
                }
            }
        };
    }

    public final void showLoading() {
        ViewUtils.setVisibilityAll(View.GONE, message);
        ViewUtils.setVisibilityAll(View.VISIBLE, progressBar);
        // With the handler removed, taps while loading never reach onRetry.
        itemView.setOnClickListener(null);
    }

    public final void showRetry() {
        ViewUtils.setVisibilityAll(View.VISIBLE, message);
        ViewUtils.setVisibilityAll(View.GONE, progressBar);
        // The handler calls the listener passed to the constructor; if that listener was null,
        // taps in the retry state do nothing.
        itemView.setOnClickListener(clickListener);
    }
}
