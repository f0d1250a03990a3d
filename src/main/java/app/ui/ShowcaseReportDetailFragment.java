/*
 * Detail screen for one asset of a showcase report, showing an overview stats section, a page list
 * and an activity list inside one sectioned RecyclerView adapter. Arguments built by
 * createArguments supply the report and the asset view model. Two loaders deliver the activity
 * entries and a reloaded view model, and each reload rebuilds the stats. On resume and on refresh
 * it queues a network request for the report's activity unless one is already running, and on
 * resume only when the cache has expired.
 */
package app.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;

import com.evleno.R;
import com.evleno.showcasereports.adapters.ShowcaseActivityReportEntryAdapter;
import com.evleno.showcasereports.adapters.ShowcaseAssetReportPageEntryAdapter;
import com.evleno.showcasereports.adapters.ShowcaseReportDetailOverviewAdapter;
import com.evleno.showcasereports.fragments.AbstractDetailReportFragment;
import com.evleno.showcasereports.model.ShowcaseReport;
import com.evleno.showcasereports.viewmodel.ShowcaseAssetReportViewModel;
import com.evleno.volley.Request;

import java.util.ArrayList;
import java.util.List;

public final class ShowcaseReportDetailFragment extends AbstractDetailReportFragment implements ShowcaseAssetReportPageEntryAdapter.OnPageClickListener {

    private ShowcaseReportDetailOverviewAdapter overviewAdapter;
    private ShowcaseAssetReportPageEntryAdapter pageAdapter;
    private ShowcaseActivityReportEntryAdapter activityAdapter;
    private SectionAdapter adapterGroup;
    private ShowcaseAssetReportViewModel viewModel;

    /**
     * "showcase_asset_report" is read in onCreate below; "showcase_report" is the key
     * AbstractReportActivity reads.
     */
    public static Bundle createArguments(ShowcaseReport report, ShowcaseAssetReportViewModel viewModel) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("showcase_report", report);
        arguments.putParcelable("showcase_asset_report", viewModel);
        return arguments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments from createArguments; without them getArguments() is null and this
        // line throws.
        this.viewModel = getArguments().getParcelable("showcase_asset_report");
        this.adapterGroup = new ShowcaseHeaderSection();
        this.overviewAdapter = new ShowcaseReportDetailOverviewAdapter(getActivity(), R.string.si_content_overview);
        this.pageAdapter = new ShowcaseAssetReportPageEntryAdapter(getActivity(), this);
        // All three adapters must exist before buildStats runs, because it fills the overview and
        // page adapters from viewModel.
        this.activityAdapter = new ShowcaseActivityReportEntryAdapter(1);

        // Build the stats adapter
        buildStats();

        // Attach each section to the group and notify the group of the change
        adapterGroup.sections.add(this.overviewAdapter);
        // Each section gets a back-reference to the group, and the order of adding fixes the
        // display order: overview, pages, then activity.
        this.overviewAdapter.adapter = adapterGroup;
        adapterGroup.notifyDataSetChanged();
        adapterGroup.sections.add(this.pageAdapter);
        this.pageAdapter.adapter = adapterGroup;
        adapterGroup.notifyDataSetChanged();
        adapterGroup.sections.add(this.activityAdapter);
        this.activityAdapter.adapter = adapterGroup;
        adapterGroup.notifyDataSetChanged();

        // Distinct ids keep the two loaders apart within this fragment's LoaderManager.
        getLoaderManager().initLoader(76, null, new PageLoaderCallbacks());
        getLoaderManager().initLoader(77, null, new ViewModelLoaderCallbacks());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing false means the network is used only when the cached activity has expired.
        loadReport(false);
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        return this.adapterGroup;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapters are released together with the fragment.
        this.adapterGroup = null;
        this.activityAdapter = null;
        this.pageAdapter = null;
        this.overviewAdapter = null;
    }

    private void buildStats() {
        // Declare the list of trackers
        final List<ProgressTracker> trackers = new ArrayList<>();

        // Create some trackers
        ProgressTracker uniqueViews = new ProgressTracker(R.drawable.ic_remove_red_eye_white_24dp, R.string.si_stats_unique_views);
        uniqueViews.spanStart = viewModel.uniqueViewCount;
        uniqueViews.spanCount = 0;
        trackers.add(uniqueViews);
        ProgressTracker downloads = new ProgressTracker(R.drawable.ic_file_download_white_24dp, R.string.si_stats_downloads);
        downloads.spanStart = viewModel.downloadCount;
        downloads.spanCount = 0;
        trackers.add(downloads);
        // Average view time is the total duration divided by the view count, e.g. 90000 over 3
        // views gives 30000; with no views it is 0, so nothing is divided by zero.
        trackers.add(new ProgressTracker(R.drawable.ic_timer_white_24dp, R.string.si_stats_avg_viewtime).setTimestamp(viewModel.viewCount > 0 ? viewModel.totalDuration / viewModel.viewCount : 0L));

        // Update the stats
        this.overviewAdapter.setItems(trackers);

        // Update the page entries
        if (!viewModel.pageEntries.isEmpty()) {
            // An empty list leaves the page adapter's earlier items in place rather than clearing
            // them.
            this.pageAdapter.setItems(viewModel.pageEntries);
        }
    }

    private void loadReport(boolean refresh) {
        // A call made while a request is still running is dropped, including a user refresh.
        if (isLoading()) {
            return;
        }

        ActivityReportTask reportTask = new ActivityReportTask(showcaseReport.reportId, showcaseReport.evlenoId);

        // Refresh always sends the request; a resume sends it only once the task reports its cache
        // expired.
        if (refresh || reportTask.isCacheExpired()) {
            this.activityAdapter.setLoading(true);
            setLoading(true);

            // After the group's own handling, clearing the fragment's flag lets the next
            // loadReport proceed; the same group serves as both response and error listener, so
            // either outcome ends the loading state.
            WeakListenerGroup listenerGroup = new WeakListenerGroup(this.activityAdapter) {
                @Override
                public void onFinished(boolean success) {
                    super.onFinished(success);
                    ShowcaseReportDetailFragment.this.setLoading(false);
                }
            };

            reportTask.responseListener = listenerGroup;
            reportTask.errorListener = listenerGroup;

            // Queue the request
            V3ApiClient client = V3ApiClient.getInstance();
            Request request = reportTask;
            request.retryPolicy = new DefaultRetryPolicy(5000, 0, 1f);
            client.requestQueue.add(request);
        }
    }


    @Override
    public void refresh() {
        loadReport(true);
    }

    @Override
    public void onPageClick(int page) {
        // Passes the asset id, name and clicked page to matches, where the analytics event is
        // recorded.
        matches(viewModel.asset.getId(), viewModel.asset.getName(), page);
    }

    @Override
    public boolean matches(String evlenoId, String evlenoDesc, int page) {
        // The analytics event below is sent only when the base class reports a match.
        boolean success = super.matches(evlenoId, evlenoDesc, page);

        if (success) {
            // Track analytics
            Stopwatch.StopwatchProperties properties = new Stopwatch.StopwatchProperties();
            properties.put("Showcase", showcaseReport.evlenoId);
            properties.put("File ID", viewModel.asset.getId());
            properties.put("File Name", viewModel.asset.getName());
            properties.put("Page", page);

            SpAnalytics.track("Activities: Viewed Page (Content)", properties);
        }

        return success;
    }

    final class PageLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        /**
         * Captures the enclosing fragment so the callbacks read its current report, view model and
         * adapters.
         */
        private ShowcaseReportDetailFragment owner =  ShowcaseReportDetailFragment.this;

        @Override
        public Loader<List<ReportEntryHolder>> onCreateLoader(int id, Bundle args) {
            Uri pagesUri = ReportProvider.getActivitiesUri(owner.showcaseReport.reportId);
            // Queries the activity entries under this report's Uri, filtered by the current asset
            // id.
            return new ActivityReportLoader(owner.getActivity(), 2, pagesUri, owner.viewModel.assetId);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // The callbacks are raw, so the result is cast; the loader built above is expected to
            // deliver a list of ReportEntryHolder.
            owner.activityAdapter.setItems((List<ReportEntryHolder>) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }


    final class ViewModelLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        private ShowcaseReportDetailFragment owner =  ShowcaseReportDetailFragment.this;

        @Override
        public Loader<ShowcaseAssetReportViewModel> onCreateLoader(int id, Bundle args) {
            // Keyed by the record id of the current view model, which after a reload is the
            // replaced one.
            return new SingleAssetReportLoader(owner.getActivity(), owner.viewModel.recordId);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // Replaces the argument view model with the reloaded one and rebuilds the stats and
            // the page list from it.
            owner.viewModel = (ShowcaseAssetReportViewModel)data;
            owner.buildStats();
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

}
