/*
 * Hosts a vertically scrolling card list with pull-to-refresh and a full-screen loading view,
 * leaving the concrete adapter to subclasses. The subclass must put an adapter in the adapter
 * field after onCreate clears it and before onCreateView runs, because view setup reads its
 * selection state right away. The RecyclerView padding is worked out in one place, updatePadding,
 * which runs on view creation, on configuration changes and on adapter changes while resumed.
 * setLoading picks between the full-screen loading view and the swipe-refresh spinner, based on
 * whether the adapter has any items.
 */
package com.evleno.fragments;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evleno.R;

import app.ui.AppSwipeRefreshLayout;
import app.ui.BaseListAdapter;
import app.ui.BaseTrackedFragment;
import app.ui.SeparatorItemDecoration;
import app.ui.ProgressBarBase;
import app.ui.SectionDividerDecoration;
import app.ui.ThemeTinter;

public abstract class CardViewFragment<T extends BaseListAdapter> extends BaseTrackedFragment implements
        AppSwipeRefreshLayout.RefreshListener {

    /**
     * Only onChanged is overridden, so only full data-set change notifications redo the padding;
     * range notifications such as single-item inserts do not.
     */
    private final RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public final void onChanged() {
            updatePadding();
        }
    };

    // Fields
    protected int loadingTextRes;

    public boolean isLoading;

    public T adapter;

    public boolean viewCreated;

    // Views
    @BindView(R.id.loading_view)
    public View loadingView;

    @BindView(R.id.loading_text)
    public TextView loadingText;

    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;

    @BindView(R.id.swipe_refresh_layout)
    public AppSwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.progressbar)
    public ProgressBarBase progressBar;

    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets all state on each create, so a subclass has to assign adapter and loadingTextRes
        // after calling super.onCreate.
        viewCreated = false;
        isLoading = false;
        loadingTextRes = 0;
        adapter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout from getLayoutId must hold every id bound below; loading_text is the only one
        // that may be absent.
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);

        // Set up recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(container.getContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Dividers
        if (getResources().getBoolean(R.bool.si_multipane_layout)) {
            // Selected and pending positions are read once here, so the decoration keeps the
            // values the adapter had when the view was built.
            SectionDividerDecoration dividerDecoration = new SectionDividerDecoration(container.getContext(),
                    adapter.getSelectedPosition(), adapter.getPendingPosition(), adapter);
            dividerDecoration.drawFirstLine = adapter.hasSelection();
            recyclerView.addItemDecoration(dividerDecoration);
        } else {
            recyclerView.addItemDecoration(new SeparatorItemDecoration(container.getContext(), adapter));
            // Single-pane layouts get thin separators on a white list; multipane ones get section
            // dividers and keep the layout's background.
            recyclerView.setBackgroundColor(Color.WHITE);
        }

        recyclerView.setAdapter(adapter);

        // Runs after setAdapter because the top padding depends on adapter.hasSelection().
        updatePadding();

        // Set up loading text
        if (loadingText != null) {
            // loadingTextRes must name a string resource by this point, since it goes straight to
            // setText.
            loadingText.setText(loadingTextRes);
        }

        // Set up swipe refresh layout
        swipeRefreshLayout.setColorSchemeColors(ThemeTinter.getCurrentColor());
        swipeRefreshLayout.setOnRefreshListener(this);

        // Theme progress bar
        ThemeTinter.tintProgressBar(progressBar);

        return view;
    }

    /**
     * Subclasses may override this to supply another layout, as long as it has the same view ids.
     */
    public int getLayoutId() {
        return R.layout.fragment_container;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            // The observer is attached only between onResume and onPause, so data changes made
            // while the fragment is paused do not update the padding.
            adapter.unregisterAdapterDataObserver(adapterObserver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets every bound view field to null, which is why updatePadding, onRefresh and
        // setLoading check for null views.
        unbinder.unbind();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePadding();
    }

    /**
     * The null check skips the work when no view exists, for example when a configuration change
     * or adapter event arrives after onDestroyView.
     */
    private void updatePadding() {
        if (recyclerView != null) {
            Resources resources = getResources();
            int left = resources.getDimensionPixelSize(R.dimen.scrollable_cardview_screen_padding_start);
            // With a selection the list starts flush at the top, with no top padding; otherwise it
            // uses the screen's top padding dimension.
            int top = adapter.hasSelection() ? 0 : resources
                    .getDimensionPixelSize(R.dimen.scrollable_cardview_screen_padding_top);
            int right = resources.getDimensionPixelSize(R.dimen.scrollable_cardview_screen_padding_end);
            int bottom = resources.getDimensionPixelSize(R.dimen.scrollable_cardview_screen_padding_bottom);
            recyclerView.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public void onRefresh() {
        // Keeps the spinner showing once a pull starts; setLoading(false) hides it again through
        // setRefreshing.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * The flag is always stored, but the views change only when viewCreated is true.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;

        if (!viewCreated) {
            return;
        }

        // Example: a null adapter, or one with zero items, together with isLoading true shows only
        // the full-screen loading view; the same call with items present keeps the list and shows
        // the pull-to-refresh spinner instead.
        boolean shouldShowFullscreenLoading = adapter == null || adapter.items.isEmpty();

        if (shouldShowFullscreenLoading && isLoading) {
            // Visibility is set only when it differs from the current value, so repeated calls
            // with the same flag cause no extra view updates.
            if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (swipeRefreshLayout != null && swipeRefreshLayout.getVisibility() != View.GONE) {
                swipeRefreshLayout.setVisibility(View.GONE);
            }
        } else {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(isLoading);
            }
            if (loadingView != null && loadingView.getVisibility() != View.GONE) {
                loadingView.setVisibility(View.GONE);
            }
            if (swipeRefreshLayout != null && swipeRefreshLayout.getVisibility() != View.VISIBLE) {
                swipeRefreshLayout.setVisibility(View.VISIBLE);
            }
        }

    }
}
