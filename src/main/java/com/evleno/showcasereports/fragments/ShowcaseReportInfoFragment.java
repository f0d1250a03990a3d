/*
 * Shows one showcase report as a single list built from three sections in a SectionAdapter:
 * recipients, fixed detail rows (subject, sent date, message) and activity entries. Two loaders
 * keyed by the report's id fill the recipient and activity sections. A separate network task
 * fetches the activity report when forced or when its cache has expired, and
 * ActivityReportListenerGroup clears the loading flag when that task finishes. Each loading change
 * is forwarded to the activity section and to the refresh spinner.
 */
package com.evleno.showcasereports.fragments;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evleno.R;
import com.evleno.showcasereports.adapters.ShowcaseActivityReportEntryAdapter;
import com.evleno.showcasereports.adapters.ShowcaseDetailAdapter;
import com.evleno.showcasereports.model.ShowcaseRecipient;
import com.evleno.volley.Request;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.ui.ActivityReportLoader;
import app.ui.ActivityReportTask;
import app.ui.AbstractReportActivity;
import app.ui.AppBarAwareSwipeRefreshLayout;
import app.ui.AppBarProvider;
import app.ui.AppSwipeRefreshLayout;
import app.ui.RecipientLoader;
import app.ui.RecipientSection;
import app.ui.ReportEntryHolder;
import app.ui.ReportProvider;
import app.ui.RequestExecutor;
import app.ui.SectionAdapter;
import app.ui.SectionDividerDecoration;
import app.ui.V3ApiClient;
import app.ui.ShowcaseDetailItem;
import app.ui.ShowcaseHeaderSection;


public class ShowcaseReportInfoFragment extends AbstractReportActivity implements AppSwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.recyclerview) RecyclerView recyclerView;
    @BindView(R.id.swipeRefreshLayout) AppBarAwareSwipeRefreshLayout swipeRefreshLayout;
    private Unbinder unbinder;
    /**
     * The group adapter that owns the three sections; it is created in onCreate, so it exists
     * before onCreateView attaches it and is kept when the view is recreated.
     */
    private SectionAdapter adapterGroup;
    private RecipientSection recipientAdapter;
    private ShowcaseDetailAdapter detailAdapter;
    private ShowcaseActivityReportEntryAdapter activityAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // showcaseReport is read below, so it must be available once super.onCreate returns.
        super.onCreate(savedInstanceState);
        this.adapterGroup = new ShowcaseHeaderSection();
        this.recipientAdapter = new RecipientSection();
        // Attach each section to the grouped adapter and refresh it
        this.adapterGroup.sections.add(this.recipientAdapter);
        this.recipientAdapter.adapter = this.adapterGroup;
        this.adapterGroup.notifyDataSetChanged();
        // The detail rows are fixed at creation from the report's title, endTime and message;
        // neither refresh path rebuilds them.
        List<ShowcaseDetailItem.Item> items = new ArrayList<>();
        items.add(new ShowcaseDetailItem.Item(this.getResources(), R.string.si_subject, this.showcaseReport.title));
        // The sent time (endTime, the catalog's createdAt) is read as epoch milliseconds and shown as the device's medium date, a space,
        // then the device's time format.
        items.add(new ShowcaseDetailItem.Item(this.getResources(), R.string.si_date_sent, DateFormat.getMediumDateFormat(this.getActivity()).format(new Date(this.showcaseReport.endTime)) + " " + DateFormat.getTimeFormat(this.getActivity()).format(new Date(this.showcaseReport.endTime))));
        items.add(new ShowcaseDetailItem.Item(this.getResources(), R.string.si_message, this.showcaseReport.message));
        detailAdapter = new ShowcaseDetailAdapter();
        detailAdapter.setItems(items);
        this.adapterGroup.sections.add(detailAdapter);
        detailAdapter.adapter = this.adapterGroup;
        this.adapterGroup.notifyDataSetChanged();
        // The activity section is appended last and starts empty; its rows come from
        // ActivityLoaderCallbacks.
        activityAdapter = new ShowcaseActivityReportEntryAdapter(0);
        this.adapterGroup.sections.add(activityAdapter);
        activityAdapter.adapter = this.adapterGroup;
        this.adapterGroup.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_showcase_detail_info, container, false);
        this.unbinder = ButterKnife.bind(this, view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        this.recyclerView.setAdapter(this.adapterGroup);
        // Only the multipane non-phone layout gets section dividers; the phone-detail layout gets
        // a white background and no decoration, and single-pane gets neither.
        if(this.getActivity().getResources().getBoolean(R.bool.si_multipane_layout)) {
            if(this.getResources().getBoolean(R.bool.si_detail_phone_layout)) {
                view.setBackgroundColor(Color.WHITE);
            } else {
                this.recyclerView.addItemDecoration(new SectionDividerDecoration(view.getContext()));
            }
        }

        this.swipeRefreshLayout.setOnRefreshListener(this);
        if(this.getActivity() instanceof AppBarProvider) {
            this.swipeRefreshLayout.setAppBarLayoutContainer((AppBarProvider)this.getActivity());
        }

        // Loader ids 78 and 79 keep the two loaders apart in this fragment's LoaderManager, and
        // initLoader reuses an existing loader with the same id, so a recreated view reconnects to
        // earlier results instead of starting over.
        this.getLoaderManager().initLoader(78, null, new ShowcaseReportInfoFragment.ActivityLoaderCallbacks());
        this.getLoaderManager().initLoader(79, null, new ShowcaseReportInfoFragment.RecipientsLoaderCallbacks());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume, no fetch is started while the activity section is already loading; otherwise
        // loadReport(false) queues one only if the cache has expired.
        if (!this.activityAdapter.loading) {
            this.loadReport(false);
        }
    }

    private void loadReport(boolean force) {
        // The task is built each time so its cache age can be checked; nothing is queued unless
        // force is true or isCacheExpired() returns true.
        ActivityReportTask task = new ActivityReportTask(this.showcaseReport.reportId, this.showcaseReport.evlenoId);
        if (force || task.isCacheExpired()) {
            // The section and fragment loading flags are raised before the request is queued, and
            // ActivityReportListenerGroup lowers the fragment's flag when the request finishes.
            this.activityAdapter.setLoading(true);
            this.setLoading(true);
            ActivityReportListenerGroup groupListener = new ActivityReportListenerGroup(this, this.activityAdapter);
            task.responseListener = groupListener;
            task.errorListener = groupListener;
            RequestExecutor executor = V3ApiClient.getInstance();
            Request request = task;
            request.requestCode = 0;
            executor.requestQueue.add(request);
        }

    }

    @Override
    public final void onRefresh() {
        // Pull-to-refresh forces a fetch whatever the cache age, but it is ignored while a load is
        // running.
        if (!this.isLoading()) {
            this.loadReport(true);
        }
    }

    @Override
    public final void onLoadingChanged(boolean loading) {
        // Each target is null-checked, because the swipe layout is cleared on unbind.
        if (this.activityAdapter != null) {
            this.activityAdapter.setLoading(loading);
        }

        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setRefreshing(loading);
        }

    }

    final class RecipientsLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<ShowcaseRecipient>> {
        /**
         * Captures the enclosing fragment so the callbacks can reach its sections and its report.
         */
        private ShowcaseReportInfoFragment fragment = ShowcaseReportInfoFragment.this;

        @Override
        public final void onLoadFinished(Loader<List<ShowcaseRecipient>> loader, List<ShowcaseRecipient> data) {
            // Each finished load replaces the recipient section's items with the new list.
            this.fragment.recipientAdapter.setItems(data);
        }

        @Override
        public final Loader<List<ShowcaseRecipient>> onCreateLoader(int id, Bundle args) {
            return new RecipientLoader(this.fragment.getActivity(), this.fragment.showcaseReport.reportId);
        }

        @Override
        public final void onLoaderReset(Loader<List<ShowcaseRecipient>> loader) {
        }
    }

    final class ActivityLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<ReportEntryHolder>> {
        private ShowcaseReportInfoFragment fragment = ShowcaseReportInfoFragment.this;

        @Override
        public final void onLoadFinished(Loader<List<ReportEntryHolder>> loader, List<ReportEntryHolder> data) {
            // Activity rows come from this loader over the report's activities URI, not directly
            // from the network task.
            this.fragment.activityAdapter.setItems(data);
        }

        @Override
        public final Loader<List<ReportEntryHolder>> onCreateLoader(int id, Bundle args) {
            Uri uri = ReportProvider.getActivitiesUri(this.fragment.showcaseReport.reportId);
            return new ActivityReportLoader(this.fragment.getActivity(), 0, uri, null);
        }

        @Override
        public final void onLoaderReset(Loader<List<ReportEntryHolder>> loader) {
        }
    }
}
