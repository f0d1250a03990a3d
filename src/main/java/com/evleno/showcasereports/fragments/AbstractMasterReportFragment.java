/*
 * Base fragment for a master report list. It binds a vertical list with separators at all
 * positions, an adapter from createAdapter(), a theme-tinted refresh spinner, and optional
 * progress and empty views. A pull to refresh, when nothing is loading, removes the
 * "showcase_report_" time settings and calls refresh(). Each loading change updates the spinner,
 * shows the progress bar only for an empty list that is loading, and then updates the empty view.
 */
package com.evleno.showcasereports.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evleno.R;
import com.evleno.announcements.api.GetAnnouncementApiCall;

import app.ui.AbstractReportActivity;
import app.ui.AppBarAwareSwipeRefreshLayout;
import app.ui.AppBarProvider;
import app.ui.AllPositionsFilter;
import app.ui.SeparatorItemDecoration;
import app.ui.ReportRefreshable;
import app.ui.SessionManager;
import app.ui.AppSwipeRefreshLayout;
import app.ui.ThemeTinter;

public abstract class AbstractMasterReportFragment extends AbstractReportActivity implements AppSwipeRefreshLayout.OnRefreshListener, ReportRefreshable {
    @BindView(R.id.recyclerview) RecyclerView recyclerView;
    @BindView(R.id.progressbar) public View progressBar;
    @BindView(R.id.swipeRefreshLayout) AppBarAwareSwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.emptyview) View emptyView;
    private Unbinder unbinder;

    public abstract RecyclerView.Adapter createAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_showcasereports_master, container, false);
        this.unbinder = ButterKnife.bind(this, view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        this.recyclerView.addItemDecoration(new SeparatorItemDecoration(view.getContext(), new AllPositionsFilter()));
        this.recyclerView.setAdapter(this.createAdapter());
        // The spinner colour is read from ThemeTinter once, when the view is created.
        this.swipeRefreshLayout.setColorSchemeColors(ThemeTinter.getCurrentColor());
        this.swipeRefreshLayout.setOnRefreshListener(this);
        if(this.getActivity() instanceof AppBarProvider) {
            this.swipeRefreshLayout.setAppBarLayoutContainer((AppBarProvider)this.getActivity());
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears all four bound views; the null checks in onLoadingChanged and updateEmptyView
        // cover calls that arrive after this.
        this.unbinder.unbind();
    }

    @Override
    public void onRefresh() {
        if (!this.isLoading()) {
            GetAnnouncementApiCall.SettingsStore settings = new GetAnnouncementApiCall.SettingsStore(this.getActivity(), SessionManager.getInstance());
            settings.getTimeSettings().clearPrefix("showcase_report_");
            this.refresh();
        }
    }

    @Override
    public final void onLoadingChanged(boolean loading) {
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setRefreshing(loading);
        }

        // The progress bar shows only when the list is empty and loading: 0 items with loading
        // true gives VISIBLE, while 0 items idle or 5 items loading give GONE.
        if (this.createAdapter() != null) {
            int desiredVisibility = this.createAdapter().getItemCount() == 0? View.VISIBLE : View.GONE;
            desiredVisibility = desiredVisibility != View.GONE && loading? View.VISIBLE : View.GONE;
            // progressBar can be null (optional binding, or after unbind), and its visibility is
            // set only when it actually changes.
            if (this.progressBar != null && this.progressBar.getVisibility() != desiredVisibility) {
                this.progressBar.setVisibility(desiredVisibility);
            }
        }

        this.updateEmptyView();
    }

    public final void updateEmptyView() {
        if (this.createAdapter() != null) {
            int desiredVisibility = this.createAdapter().getItemCount() == 0?  View.VISIBLE : View.GONE;
            // Uses the same test as the progress bar but with isLoading() negated, so an empty
            // list shows the empty view only once loading has stopped.
            desiredVisibility = desiredVisibility != View.GONE && !this.isLoading()? View.VISIBLE : View.GONE;
            if (this.emptyView != null && this.emptyView.getVisibility() != desiredVisibility) {
                this.emptyView.setVisibility(desiredVisibility);
            }
        }

    }
}
