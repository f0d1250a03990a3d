/*
 * Base fragment for a detail report screen. It inflates a vertical list whose adapter comes from
 * the subclass's createAdapter(), picks an item decoration from the layout flags, and wires
 * pull-to-refresh to its own refresh() and to that of a ReportRefreshable parent. Each loading
 * change drives the refresh spinner. matches() turns a file URL and a zero-based page into a view
 * intent for AssetActivity, or into a toast when the URL is empty.
 */
package com.evleno.showcasereports.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evleno.R;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.content.asset.activities.AssetActivity;

import app.ui.AbstractReportActivity;
import app.ui.AppBarProvider;
import app.ui.AppSwipeRefreshLayout;
import app.ui.AppBarAwareSwipeRefreshLayout;
import app.ui.SeparatorItemDecoration;
import app.ui.PositionFilter;
import app.ui.ReportRefreshable;
import app.ui.SectionDividerDecoration;
import app.ui.SessionManager;
import app.ui.StringPairFilter;

public abstract class AbstractDetailReportFragment extends AbstractReportActivity implements AppSwipeRefreshLayout.OnRefreshListener, ReportRefreshable, StringPairFilter {
    @BindView(R.id.recyclerview) RecyclerView recyclerView;
    @BindView(R.id.swipeRefreshLayout) AppBarAwareSwipeRefreshLayout swipeRefreshLayout;
    private Unbinder unbinder;
    /**
     * Holds the toast from the latest matches() call with an empty URL, so that a newer one
     * replaces it and it can be cancelled when the view goes away.
     */
    private Toast toast;

    public abstract RecyclerView.Adapter createAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_showcasereports_detail, container, false);
        this.unbinder = ButterKnife.bind(this, view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        this.recyclerView.setAdapter(this.createAdapter());

        // Stays null unless the adapter implements PositionFilter, and the decorations below
        // receive it either way.
        PositionFilter filter = null;
        if (this.createAdapter() instanceof PositionFilter) {
            filter = (PositionFilter)this.createAdapter();
        }

        // Single-pane layouts and the multipane phone-detail layout use SeparatorItemDecoration;
        // the phone-detail one also gets a white background. Other multipane layouts use section
        // dividers.
        if(this.getActivity().getResources().getBoolean(R.bool.si_multipane_layout)) {
            if(this.getResources().getBoolean(R.bool.si_detail_phone_layout)) {
                view.setBackgroundColor(Color.WHITE);
                this.recyclerView.addItemDecoration(new SeparatorItemDecoration(this.getActivity(), filter));
            } else {
                this.recyclerView.addItemDecoration(new SectionDividerDecoration(view.getContext(), 0, filter));
            }
        } else {
            this.recyclerView.addItemDecoration(new SeparatorItemDecoration(this.getActivity(), filter));
        }

        this.swipeRefreshLayout.setOnRefreshListener(this);
        // Only an activity that implements AppBarProvider is linked to the swipe layout; otherwise
        // no container is set.
        if (getActivity() instanceof AppBarProvider) {
            this.swipeRefreshLayout.setAppBarLayoutContainer((AppBarProvider) getActivity());
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views, which is why onLoadingChanged checks swipeRefreshLayout
        // for null; a second unbind throws IllegalStateException.
        this.unbinder.unbind();
        // A toast that is still showing is cancelled so it does not outlive the view.
        if (this.toast != null) {
            this.toast.cancel();
            this.toast = null;
        }
    }

    @Override
    public final void onRefresh() {
        // A pull while a load is already running is ignored, so no second refresh is issued.
        if (!this.isLoading()) {
            GetAnnouncementApiCall.SettingsStore settings = new GetAnnouncementApiCall.SettingsStore(this.getActivity(), SessionManager.getInstance());
            // The stored time settings under the "showcase_report_" prefix are removed before
            // refresh() runs, and then the parent fragment is refreshed too if it is
            // ReportRefreshable.
            settings.getTimeSettings().clearPrefix("showcase_report_");
            this.refresh();
            Fragment parent = this.getParentFragment();
            if (parent != null && parent instanceof ReportRefreshable) {
                ((ReportRefreshable)parent).refresh();
            }
        }
    }

    @Override
    public final void onLoadingChanged(boolean loading) {
        // The view may already be unbound when loading changes, so the spinner is only touched
        // while it is bound.
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setRefreshing(loading);
        }
    }

    @Override
    public boolean matches(String url, String editionId, int page) {
        // A null or empty URL cancels any earlier toast, shows a long file-not-available toast and
        // returns false without opening anything.
        if (TextUtils.isEmpty(url)) {
            if (this.toast != null) {
                this.toast.cancel();
                this.toast = null;
            }

            this.toast = Toast.makeText(this.getActivity(), R.string.file_not_available, Toast.LENGTH_LONG);
            this.toast.show();
            return false;
        } else {
            Intent intent = new Intent(this.getActivity(), AssetActivity.class);
            Uri.Builder builder = new Uri.Builder();
            builder
                    .scheme("evleno")
                    .authority("file")
                    .appendPath(url)
                    .appendQueryParameter("page", String.valueOf(page + 1))
                    .appendQueryParameter("modal", "1");

            intent.setData(builder.build());
            intent.setAction(Intent.ACTION_VIEW);
            this.startActivity(intent);
            return true;
        }
    }
}
