/*
 * Shows the detail report for one share of a showcase report as three sections (overview counters,
 * per-asset reports and activity entries) combined in one sectioned adapter. onCreate reads the
 * arguments that newInstance packed, builds the sections, and starts three loaders that read local
 * provider data into them. loadAssets and loadActivity queue API tasks when forced or when their
 * cache has expired, and the task listeners report back to the section adapters. pendingLoads
 * counts the queued tasks so the fragment's loading state stays on until all of them finish.
 * Matching push events and refresh force both loads.
 */
package app.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.evleno.R;
import com.evleno.fcm.model.FCMShowcaseReshared;
import com.evleno.fcm.model.FCMShowcaseViewed;
import com.evleno.showcasereports.adapters.ShowcaseActivityReportEntryAdapter;
import com.evleno.showcasereports.adapters.ShowcaseAssetShareReportAdapter;
import com.evleno.showcasereports.adapters.ShowcaseReportDetailOverviewAdapter;
import com.evleno.showcasereports.fragments.AbstractDetailReportFragment;
import com.evleno.showcasereports.model.ShowcaseAsset;
import com.evleno.showcasereports.model.ShowcaseReport;
import com.evleno.showcasereports.model.ShowcaseShareReport;
import com.evleno.showcasereports.viewmodel.ShowcaseAssetReportViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ShowcaseDetailFragment extends AbstractDetailReportFragment
{
    private static final String ARG_SHARE_REPORT = "showcase_share_report";

    private static final String ARG_ASSETS = "showcase_assets";

    /**
     * Each loader needs its own id within this fragment's LoaderManager, since initLoader with an
     * id already in use returns the existing loader instead of creating a new one.
     */
    private static final int LOADER_ID_REPORT = 73;

    private static final int LOADER_ID_OVERVIEW = 74;

    private static final int LOADER_ID_ACTIVITY = 75;

    private SectionAdapter adapterGroup;

    private ShowcaseAssetShareReportAdapter assetAdapter;

    private ShowcaseReportDetailOverviewAdapter overviewAdapter;

    private ShowcaseActivityReportEntryAdapter activityAdapter;

    /**
     * Replaced whenever ReportLoaderCallbacks receives a newer share report, so later reads such
     * as shareId and the counters see that copy.
     */
    ShowcaseShareReport shareReport;

    private ArrayList<ShowcaseAsset> assets;

    /**
     * Incremented before each task is queued and decremented when it finishes; the fragment shows
     * loading while the value is above zero.
     */
    AtomicInteger pendingLoads = new AtomicInteger(0);

    /**
     * Returns an argument Bundle rather than a fragment. The asset list is copied into an
     * ArrayList because putParcelableArrayList accepts only that type.
     */
    public static Bundle newInstance(ShowcaseReport report, ShowcaseShareReport shareReport, List<ShowcaseAsset> assets)
    {
        Bundle arguments = new Bundle();
        arguments.putParcelable("showcase_report", report);
        arguments.putParcelable(ARG_SHARE_REPORT, shareReport);
        arguments.putParcelableArrayList(ARG_ASSETS, new ArrayList<ShowcaseAsset>(assets));
        return arguments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.shareReport = (ShowcaseShareReport)getArguments().getParcelable(ARG_SHARE_REPORT);
        this.assets = getArguments().getParcelableArrayList(ARG_ASSETS);

        // Sections are added in display order: overview, assets, then activity. Each section's
        // adapter field is pointed back at the group right after it is added.
        adapterGroup = new ShowcaseHeaderSection();

        overviewAdapter = new ShowcaseReportDetailOverviewAdapter(getContext(), R.string.si_recipient_overview);
        // Needs shareReport, which is read from the arguments just above.
        buildOverviewItems();
        adapterGroup.sections.add(overviewAdapter);
        overviewAdapter.adapter = adapterGroup;
        adapterGroup.notifyDataSetChanged();

        assetAdapter = new ShowcaseAssetShareReportAdapter(getContext(), this, showcaseReport.evlenoId, shareReport.recipientEmail);
        adapterGroup.sections.add(assetAdapter);
        assetAdapter.adapter = adapterGroup;
        adapterGroup.notifyDataSetChanged();

        activityAdapter = new ShowcaseActivityReportEntryAdapter(2);
        adapterGroup.sections.add(activityAdapter);
        activityAdapter.adapter = adapterGroup;
        adapterGroup.notifyDataSetChanged();

        // The loaders start only after all three section adapters exist, because their callbacks
        // write straight into those adapters.
        getLoaderManager().initLoader(LOADER_ID_REPORT, null, new ReportLoaderCallbacks());
        getLoaderManager().initLoader(LOADER_ID_OVERVIEW, null, new OverviewLoaderCallbacks());
        getLoaderManager().initLoader(LOADER_ID_ACTIVITY, null, new ActivityLoaderCallbacks());

        // Not forced, so these initial loads queue a task only when its cache has expired.
        loadAssets(assets, false);
        loadActivity(false);
    }

    @Override
    public final RecyclerView.Adapter createAdapter()
    {
        return adapterGroup;
    }

    @Override
    public void onDestroy()
    {
        // The adapters are dropped here; a new onCreate rebuilds all of them.
        super.onDestroy();
        adapterGroup = null;
        overviewAdapter = null;
        activityAdapter = null;
        assetAdapter = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The last-viewed task is queued only for an active share. Its response is the access
        // time, which is copied into shareReport when both are non-null.
        if(shareReport.isActive())
        {
            ShareLastViewedTask shareLastViewedTask = new ShareLastViewedTask(showcaseReport.reportId, shareReport.shareId, shareReport.recipientEmail, shareReport.expiryTime);
            V3ApiClient apiSession = V3ApiClient.getInstance();
            shareLastViewedTask.requestCode = 93;
            apiSession.requestQueue.add(shareLastViewedTask);
            shareLastViewedTask.responseListener = new Response.ResponseListener()
            {
                @Override
                public final void onResponse(Object response)
                {
                    Long accessTime = (Long)response;
                    if(accessTime != null && shareReport != null)
                    {
                        shareReport.accessTime = accessTime.longValue();
                    }
                }
            };
        }
    }

    @Override
    public final void addOptionsMenuItems(Menu menu, MenuInflater menuInflater)
    {
        super.addOptionsMenuItems(menu, menuInflater);
        // The share menu appears only when the referrer is a valid email, because its contact item
        // sends mail to that referrer.
        if(TextHelper.isValidEmail(shareReport.referrer))
        {
            menuInflater.inflate(R.menu.showcase_share, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.menu_showcase_share_contact)
        {
            MailHelper.sendEmail(getActivity(), shareReport.referrer);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the list of items to display in the overview section.
     */
    private void buildOverviewItems()
    {
        ArrayList<ProgressTracker> items = new ArrayList<>();
        // The opens counter is left out for a deleted share, so the overview has four items
        // instead of five.
        if(!shareReport.isDeleted)
        {
            ProgressTracker item = new ProgressTracker(R.drawable.ic_drafts_white_24dp, R.string.si_stats_email_opens);
            item.spanStart = shareReport.viewCount;
            item.spanCount = 0;
            items.add(item);
        }
        ProgressTracker item = new ProgressTracker(R.drawable.ic_remove_red_eye_white_24dp, R.string.si_stats_showcase_views);
        item.spanStart = shareReport.downloadCount;
        item.spanCount = 0;
        items.add(item);

        // This is the only item with a nonzero span count. For example, printCount 5 and pageCount
        // 12 give spanStart 5 and spanCount 12.
        item = new ProgressTracker(R.drawable.ic_content_copy_white_24dp, R.string.si_stats_content_viewed);
        item.spanStart = shareReport.printCount;
        item.spanCount = shareReport.pageCount;
        items.add(item);

        item = new ProgressTracker(R.drawable.ic_file_download_white_24dp, R.string.si_stats_downloads);
        item.spanStart = shareReport.openCount;
        item.spanCount = 0;
        items.add(item);

        item = new ProgressTracker(R.drawable.ic_person_add_white_24dp, R.string.si_stats_reshares);
        item.spanStart = shareReport.forwardCount;
        item.spanCount = 0;
        items.add(item);

        // Replaces the whole overview list each time, which is how the reload path in
        // ReportLoaderCallbacks refreshes the counters.
        overviewAdapter.setItems(items);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Only reload the sections that are not already loading.
        if(!activityAdapter.loading)
        {
            // These reloads are not forced either, so a section whose cache is still fresh stays
            // as it is.
            loadActivity(false);
        }
        if(!assetAdapter.loading)
        {
            loadAssets(assets, false);
        }
    }

    public void onEventMainThread(FCMShowcaseViewed.FCMShowcaseViewedEvent event)
    {
        // Reloads only when the event's showcaseShareEvlenoId equals this share's recipientEmail
        // value, bypassing the cache.
        if(shareReport.recipientEmail.equals(event.showcaseShareEvlenoId))
        {
            loadAssets(assets, true);
            loadActivity(true);
        }
    }

    public void onEventMainThread(FCMShowcaseReshared.FCMShowcaseResharedEvent event)
    {
        // Reshare events are matched on the whole report's evlenoId, so any reshare of this report
        // forces both reloads.
        if(showcaseReport.evlenoId.equals(event.showcaseReportEvlenoId))
        {
            loadAssets(assets, true);
            loadActivity(true);
        }
    }

    private void loadAssets(ArrayList<ShowcaseAsset> assets, boolean force)
    {
        // The task is built on every call so that its cache can be checked, even when it is not
        // queued afterwards.
        AssetReportBatchTask task = new AssetReportBatchTask(showcaseReport.evlenoId, shareReport.assetId, assets, shareReport.shareId, shareReport.recipientEmail);
        if(force || task.isCacheExpired())
        {
            assetAdapter.setLoading(true);
            // Counted before queueing so the loading state turns on. For example, with both loads
            // queued the count is 2; the first to finish leaves 1, so loading stays on, and the
            // second brings it to 0.
            pendingLoads.incrementAndGet();
            setLoading(pendingLoads.get() > 0);
            // The same listener group serves as both response and error listener. super.onFinished
            // runs first so the adapter is handled before the count drops.
            WeakListenerGroup listeners =
                    new WeakListenerGroup(assetAdapter)
                    {
                        @Override
                        public void onFinished(boolean cached)
                        {
                            super.onFinished(cached);
                            pendingLoads.decrementAndGet();
                            ShowcaseDetailFragment.this.setLoading(pendingLoads.get() > 0);
                        }
                    };
            task.responseListener = listeners;
            task.errorListener = listeners;
            V3ApiClient apiSession = V3ApiClient.getInstance();
            task.requestCode = 0;
            apiSession.requestQueue.add(task);
        }
    }

    private void loadActivity(boolean force)
    {
        // Follows the same force, cache, count and queue pattern as loadAssets, with the activity
        // adapter as the listener target.
        ActivityReportTask task = new ActivityReportTask(shareReport.assetId, showcaseReport.evlenoId, shareReport.shareId, shareReport.recipientEmail);
        if(force || task.isCacheExpired())
        {
            activityAdapter.setLoading(true);
            pendingLoads.incrementAndGet();
            setLoading(pendingLoads.get() > 0);
            WeakListenerGroup listeners =
                    new WeakListenerGroup(activityAdapter)
                    {
                        @Override
                        public void onFinished(boolean cached)
                        {
                            super.onFinished(cached);
                            pendingLoads.decrementAndGet();
                            ShowcaseDetailFragment.this.setLoading(pendingLoads.get() > 0);
                        }
                    };
            task.responseListener = listeners;
            task.errorListener = listeners;
            V3ApiClient apiSession = V3ApiClient.getInstance();
            task.requestCode = 0;
            apiSession.requestQueue.add(task);
        }
    }

    @Override
    public final void refresh()
    {
        // Both loads are forced, so they run whatever the cache state.
        loadAssets(assets, true);
        loadActivity(true);
    }

    @Override
    public final boolean matches(String fileId, String name, int page)
    {
        // Analytics are recorded only when the superclass reports a match. A page of 0 or more
        // sends the page event with a Page property, for example page 3; a negative page such as
        // -1 sends the file event.
        boolean superAnswer = super.matches(fileId, name, page);
        if(superAnswer)
        {
            Stopwatch.StopwatchProperties properties = new Stopwatch.StopwatchProperties();
            properties.put("Showcase", showcaseReport.evlenoId);
            properties.put("Share", shareReport.recipientEmail);
            properties.put("File ID", fileId);
            properties.put("File Name", name);
            if(page >= 0)
            {
                properties.put("Page", page);
                String action = "Activities: " + "Preview Page Info (Recipient)";
                SpAnalytics.track(action, properties);
            }
            else
            {
                String action = "Activities: " + "Preview File Info (Recipient)";
                SpAnalytics.track(action, properties);
            }

        }
        return superAnswer;
    }

    final class ActivityLoaderCallbacks implements LoaderManager.LoaderCallbacks
    {
        @Override
        public final void onLoadFinished(Loader loader, Object data)
        {
            List value = (List)data;
            activityAdapter.setItems(value);
        }

        @Override
        public final Loader<List<ReportEntryHolder>> onCreateLoader(int id, Bundle bundle)
        {
            Uri uri = ReportProvider.getShareActivitiesUri(shareReport.shareId);
            // Type 1 with a null asset id builds no selection, so every activity entry under this
            // share's activities URI is loaded.
            return new ActivityReportLoader(getActivity(), 1, uri, null);
        }

        @Override
        public final void onLoaderReset(Loader loader)
        {
        }
    }

    final class OverviewLoaderCallbacks implements LoaderManager.LoaderCallbacks
    {
        @Override
        public final void onLoadFinished(Loader loader, Object data)
        {
            List value = (List)data;
            // Delivers the share's asset reports into the asset section; the overview section is
            // filled by buildOverviewItems instead.
            assetAdapter.setItems(value);
        }

        @Override
        public final Loader<List<ShowcaseAssetReportViewModel>> onCreateLoader(int id, Bundle bundle)
        {
            return new AssetReportByShareLoader(getActivity(), shareReport.shareId);
        }

        @Override
        public final void onLoaderReset(Loader loader)
        {
        }
    }

    final class ReportLoaderCallbacks implements LoaderManager.LoaderCallbacks
    {
        @Override
        public final void onLoadFinished(Loader loader, Object data)
        {
            ShowcaseShareReport value = (ShowcaseShareReport)data;
            // The loaded share report replaces the current one before the overview is rebuilt, so
            // the counters show the new values.
            shareReport = value;
            buildOverviewItems();
        }

        @Override
        public final Loader<ShowcaseShareReport> onCreateLoader(int id, Bundle bundle)
        {
            // Uses the shareId of whatever shareReport is current when the loader is created.
            return new ShowcaseShareReportLoader(getActivity(), shareReport.shareId);
        }

        @Override
        public final void onLoaderReset(Loader loader)
        {
        }
    }
}
