/*
 * Lists the people a showcase report was shared with and opens a chosen share's detail either in a
 * side pane or in a separate activity. Rows come from a loader keyed on the report id. Remote
 * reloads are queued as a ShareReportListTask when forced or when its cache has expired. Reloads
 * are forced by refresh and by view or reshare events for this showcase. Opening a share first
 * fetches the showcase's assets through the host activity's loader helper and then builds the
 * detail from them. A share id passed in the arguments is opened automatically, once, on the first
 * non-empty load.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.evleno.R;
import com.evleno.fcm.model.FCMShowcaseReshared;
import com.evleno.fcm.model.FCMShowcaseViewed;
import com.evleno.showcasereports.adapters.ShowcaseShareReportAdapter;
import com.evleno.showcasereports.fragments.AbstractMasterReportFragment;
import com.evleno.showcasereports.model.ShowcaseAsset;
import com.evleno.showcasereports.model.ShowcaseShareReport;
import com.evleno.volley.Request;

import java.util.ArrayList;
import java.util.List;

public class ShareReportFragment extends AbstractMasterReportFragment
		implements ShowcaseShareReportAdapter.ShareReportListener {

	private ShowcaseShareReportAdapter adapter;
	private ShareLoaderCallbacks loaderCallbacks;
	/**
	 * Share to open automatically. It is read from the arguments only on first creation and is
	 * cleared after the first non-empty load has looked for it.
	 */
	private String sharePadId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new ShowcaseShareReportAdapter(getContext(), this);
		if (savedInstanceState == null) {
			if(getArguments() != null) {
				sharePadId = getArguments().getString("share_evleno_id", null);
			}
		} else {
			long selectedId = savedInstanceState.getLong("selected_id", -1);
			adapter.selectedId = selectedId;
			adapter.notifyDataSetChanged();
		}

		loaderCallbacks = new ShareLoaderCallbacks();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Loader id 72 feeds ShareLoaderCallbacks, which fills the adapter and handles the
		// automatic opening.
		getLoaderManager().initLoader(72, null, loaderCallbacks);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs a non-forced reload on each resume; it queues a request only if nothing is loading
		// and the cache has expired.
		loadShareReports(false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter = null;
	}

	@Override
	public final RecyclerView.Adapter createAdapter() {
		return adapter;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putLong("selected_id", adapter.selectedId);
	}

	/**
	 * Forces a reload only when the event concerns this fragment's showcase; events for other
	 * showcases are ignored.
	 */
	public void onEventMainThread(FCMShowcaseViewed.FCMShowcaseViewedEvent event) {
		if (showcaseReport.evlenoId.equals(event.showcaseReportEvlenoId)) {
			loadShareReports(true);
		}
	}
	
	public void onEventMainThread(FCMShowcaseReshared.FCMShowcaseResharedEvent event) {
		if (showcaseReport.evlenoId.equals(event.showcaseReportEvlenoId)) {
			loadShareReports(true);
		}
	}
	
	@Override
	public final void refresh() {
		loadShareReports(true);
	}

	private void loadShareReports(boolean force) {
		// While a request is in flight, further calls return at once, so repeated events or
		// refreshes don't queue duplicates.
		if (isLoading()) {
			return;
		}

		ShareReportListTask task = new ShareReportListTask(showcaseReport.reportId, showcaseReport.evlenoId);
		if (force || task.isCacheExpired()) {
			setLoading(true);

			task.responseListener = listener;
			task.errorListener = listener;
			V3ApiClient client = V3ApiClient.getInstance();
			Request request = task;
			// The share list request is tagged with code 91, while the asset tab queues its batch
			// request with 0.
			request.requestCode = 91;
			client.requestQueue.add(request);
		}
	}

	@Override
	public final void onReportClick(final ShowcaseShareReport report) {
		// A tap on the share that is already selected is ignored.
		if (adapter.selectedId == report.shareId) {
			return;
		}

		AssetLoadListener listener;

		// On a multipane layout the row is highlighted at once, before the assets arrive. Both
		// branches build the detail arguments from the report and a copy of the asset list.
		if (getActivity().getResources().getBoolean(R.bool.si_multipane_layout)) {
			adapter.selectedId = report.shareId;
			adapter.notifyDataSetChanged();

			listener = new AssetLoadListener() {
				@Override
				public final void onAssetsLoaded(List<ShowcaseAsset> assets) {
					Bundle detailArguments = ShowcaseDetailFragment.newInstance(ShareReportFragment.this.showcaseReport, report, new ArrayList<>(assets));
					Fragment detailFragment = new ShowcaseDetailFragment();
					detailFragment.setArguments(detailArguments);

					// Tagged "ShowcaseShareReportFragment" so that onRefresh can find it again.
					getFragmentManager().beginTransaction()
							.replace(R.id.placeholder_detail, detailFragment, "ShowcaseShareReportFragment")
							.commit();
				}

				@Override
				public final void onError(Exception e) {
					setLoading(false);
					Logger.warning("ShowcaseShareReportFrag", e);
				}
			};
		}
		else {
			listener = new AssetLoadListener() {
				@Override
				public final void onAssetsLoaded(List<ShowcaseAsset> assets) {
					Bundle detailArguments = ShowcaseDetailFragment.newInstance(ShareReportFragment.this.showcaseReport, report, new ArrayList<>(assets));

					Intent i = new Intent(getActivity(), ShowcaseShareReportActivity.class);
					i.putExtras(detailArguments);
					startActivity(i);
				}

				@Override
				public final void onError(Exception e) {
					setLoading(false);
					Logger.warning("ShowcaseShareReportFrag", e);
				}
			};
		}

		ShowcaseReportActivity2 activity = (ShowcaseReportActivity2) getActivity();
		activity.loaderHelper.requestAssets(listener, false);

		// The analytics event is sent as soon as the assets are requested, without waiting for
		// them to arrive.
		Stopwatch.StopwatchProperties properties = new Stopwatch.StopwatchProperties();
		properties.put("Showcase", ShareReportFragment.this.showcaseReport.evlenoId);
		properties.put("Share", report.recipientEmail);
		SpAnalytics.track("Activities: " + "Viewed Showcase Recipient", properties);
	}
	
	@Override
	public final void onRefresh() {
		if (!isLoading() && getActivity().getResources().getBoolean(R.bool.si_multipane_layout)) {
			// Only a detail fragment implementing ReportRefreshable is refreshed; the list itself
			// is then refreshed by the superclass.
			Fragment f = getFragmentManager().findFragmentByTag("ShowcaseShareReportFragment");
			if (f != null && f instanceof ReportRefreshable) {
				((ReportRefreshable) f).refresh();
			}
		}

		super.onRefresh();
	}

	final class ShareLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<ShowcaseShareReport>> {
		private ShareReportFragment host = ShareReportFragment.this;

		@Override
		public final Loader<List<ShowcaseShareReport>> onCreateLoader(int id, Bundle args) {
			return new ShowcaseShareReportListLoader(host.getActivity(), host.showcaseReport.reportId);
		}

		@Override
		public final void onLoadFinished(Loader<List<ShowcaseShareReport>> loader, List<ShowcaseShareReport> data) {
			host.adapter.setItems(data);

			// An empty list leaves the progress bar and the pending share id untouched, so a later
			// non-empty load can still open that share; the empty view is updated in either case.
			if(!data.isEmpty()) {
				ViewUtils.setVisibilityAll(View.GONE, host.progressBar);
				// The activity, if it listens, is given the number of shares loaded.
				if(host.getActivity() instanceof OnPageSelectedListener) {
					((OnPageSelectedListener) host.getActivity()).onPageSelected(data.size());
				}

				// Example: with three shares where the second's recipientEmail equals sharePadId,
				// only the second is opened; with no match nothing opens. The id is cleared in
				// both cases.
				if(!TextUtils.isEmpty(host.sharePadId)) {
					// sharePadId is compared with the share id (recipientEmail). Only the first match is opened.
					for(ShowcaseShareReport report : data) {
						if(host.sharePadId.equals(report.recipientEmail)) {
							host.onReportClick(report);
							break;
						}
					}

					host.sharePadId = null;
				}
			}

			host.updateEmptyView();
		}

		@Override
		public final void onLoaderReset(Loader<List<ShowcaseShareReport>> loader) {}
	}
}
