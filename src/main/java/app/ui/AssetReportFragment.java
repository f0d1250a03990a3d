/*
 * Shows the file activity for one showcase report as a list and opens a file's detail either in a
 * side pane or in a separate activity. Rows come from a loader keyed on the report id. Remote
 * refreshes go through the host activity's loader helper: each asset list it delivers becomes a
 * batch request, which is queued only when forced or when the task's cache has expired. The
 * adapter holds the selected row id, which is saved and restored across recreation and makes
 * repeat taps do nothing. The host must be a ShowcaseReportActivity2, and the listener registered
 * in onActivityCreated is removed in onDestroyView.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evleno.R;
import com.segment.analytics.Properties;
import com.evleno.showcasereports.adapters.ShowcaseAssetReportAdapter;
import com.evleno.showcasereports.fragments.AbstractMasterReportFragment;
import com.evleno.showcasereports.model.ShowcaseAsset;
import com.evleno.showcasereports.viewmodel.ShowcaseAssetReportViewModel;

import java.util.List;

public class AssetReportFragment extends AbstractMasterReportFragment implements AssetLoadListener,
		ShowcaseAssetReportAdapter.OnAssetClickListener {

	private static final String TAG = AssetReportFragment.class.getSimpleName();

	private ShowcaseAssetReportAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new ShowcaseAssetReportAdapter();
		adapter.onAssetClickListener = this;

		if (savedInstanceState != null) {
			// Brings back the row selected before recreation, as stored by onSaveInstanceState; -1
			// is used when the key is absent.
			long selectedId = savedInstanceState.getLong("selected_id", -1);

			adapter.selectedId = selectedId;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Loader id 71 is bound to AssetLoaderCallbacks, whose onLoadFinished fills the adapter.
		// After recreation, initLoader reconnects to an existing loader with that id instead of
		// making a new one.
		getLoaderManager().initLoader(71, null, new AssetLoaderCallbacks());
	}

	/**
	 * Registers this fragment with the activity's loader helper so onAssetsLoaded and onError
	 * below receive its results; the cast fails if the host is not a ShowcaseReportActivity2.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ShowcaseReportActivity2) getActivity()).loaderHelper.addListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putLong("selected_id", adapter.selectedId);
	}

	@Override
	public void onDestroyView() {
		// Undoes the registration made in onActivityCreated before the view is torn down.
		ShowcaseAssetLoaderHelper assetLoader = ((ShowcaseReportActivity2) getActivity()).loaderHelper;
		// listeners are shared with the loader thread
		synchronized (ShowcaseAssetLoaderHelper.LOCK) {
			assetLoader.readyListeners.remove(this);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Releases the adapter along with the fragment.
		adapter = null;
	}

	@Override
	public final RecyclerView.Adapter createAdapter() {
		return adapter;
	}

	@Override
	public final void onAssetClick(ShowcaseAssetReportViewModel asset) {
		// Tapping the row that is already selected sends no analytics event and opens nothing.
		if (adapter.selectedId == asset.recordId) {
			return;
		}

		Properties properties = new Properties();
		properties.put("Showcase", showcaseReport.evlenoId);
		properties.put("File ID", asset.asset.getId());
		properties.put("File Name", asset.asset.getName());
		SpAnalytics.track("Activities: " + "Viewed File Activity", properties);

		// The same arguments serve both layouts: the detail fragment on a wide layout and the
		// detail activity's extras otherwise.
		Bundle detailArguments = ShowcaseReportDetailFragment.createArguments(showcaseReport, asset);

		// On a multipane layout the tapped row is highlighted and the detail is swapped in under
		// TAG, which onRefresh uses to find it again.
		if (getActivity().getResources().getBoolean(R.bool.si_multipane_layout)) {
			adapter.selectedId = asset.recordId;
			adapter.notifyDataSetChanged();

			Fragment detailFragment = new ShowcaseReportDetailFragment();
			detailFragment.setArguments(detailArguments);

			getFragmentManager().beginTransaction()
					.replace(R.id.placeholder_detail, detailFragment, TAG)
					.commit();
		}
		else {
			Intent intent = new Intent(getActivity(), ShowcaseAssetReportActivity.class);
			intent.putExtras(detailArguments);
			startActivity(intent);
		}
	}

	@Override
	public final void refresh() {
		setLoading(true);

		ShowcaseReportActivity2 activity = (ShowcaseReportActivity2) getActivity();
		// The anonymous listener passes force=true to loadAssets, so the batch request is queued
		// even when its cache is still valid; on failure only the loading state is cleared and the
		// error logged.
		activity.loaderHelper.requestAssets(new AssetLoadListener() {
			@Override
			public final void onAssetsLoaded(List<ShowcaseAsset> assets) {
				loadAssets(assets, true);
			}

			@Override
			public final void onError(Exception e) {
				setLoading(false);
				Logger.warning("ShowcaseAssetsReportFra", e);
			}
		}, true);
	}


	@Override
	public final void onRefresh() {
		// When nothing is loading on a multipane layout, the open detail is refreshed as well, but
		// only if it is attached and implements ReportRefreshable; the list itself is refreshed by
		// the superclass.
		if (!isLoading() && getActivity().getResources().getBoolean(R.bool.si_multipane_layout)) {
			Fragment f = getFragmentManager().findFragmentByTag(TAG);
			if (f != null && f.isAdded() && f instanceof ReportRefreshable) {
				((ReportRefreshable) f).refresh();
			}
		}

		super.onRefresh();
	}

	@Override
	public final void onAssetsLoaded(List<ShowcaseAsset> assets) {
		// Lists delivered through the registered listener are not forced, so an unexpired cache
		// means no request.
		loadAssets(assets, false);
	}

	@Override
	public final void onError(Exception e) {
		setLoading(false);
		Logger.warning("ShowcaseAssetsReportFra", e);
	}

	private void loadAssets(List<ShowcaseAsset> assets, boolean force) {
		AssetReportBatchTask task = new AssetReportBatchTask(showcaseReport.evlenoId, showcaseReport.reportId, assets);
		// Example: with force false and an unexpired cache nothing is queued and the loading state
		// stays as it was. Otherwise loading is shown and the task is queued under request code 0,
		// with the inherited listener receiving both response and error.
		if (force || task.isCacheExpired()) {
			setLoading(true);

			task.responseListener = listener;
			task.errorListener = listener;
			V3ApiClient client = V3ApiClient.getInstance();
			task.requestCode = 0;
			client.requestQueue.add(task);
		}
	}

	final class AssetLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<ShowcaseAssetReportViewModel>> {
		private AssetReportFragment host = AssetReportFragment.this;

		@Override
		public final Loader<List<ShowcaseAssetReportViewModel>> onCreateLoader(int id, Bundle args) {
			return new AssetReportByReportLoader(host.getActivity(), host.showcaseReport.reportId);
		}
		@Override
		public final void onLoadFinished(Loader<List<ShowcaseAssetReportViewModel>> loader, List<ShowcaseAssetReportViewModel> data) {
			// Replaces the adapter's rows with the loader's list, then lets the base class update
			// its empty view.
			host.adapter.setItems(data);

			host.updateEmptyView();
		}
		/**
		 * Nothing is released on reset; the adapter keeps its last items.
		 */
		@Override
		public final void onLoaderReset(Loader<List<ShowcaseAssetReportViewModel>> loader) {}
	}
}
