/*
 * Shows a searchable, sortable list of showcase reports, or an upgrade screen when the user's
 * sales-engagement feature flag is off. Local data comes through a loader restarted with the
 * current sorting and search query, and network refreshes are queued as requests whose callback
 * clears the loading state. Sorting, query and the insights flag are shared state read by the
 * loader callbacks, the refresh path and the menu. Typing in the search view reloads local data at
 * once and schedules a debounced network refresh through a handler. Push events and
 * pull-to-refresh force a network refresh.
 */
package com.evleno.showcasereports.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import butterknife.BindView;
import butterknife.OnClick;

import com.evleno.R;
import com.evleno.fcm.model.FCMShowcaseReshared;
import com.evleno.fcm.model.FCMShowcaseViewed;
import com.evleno.fragments.CardViewFragment;
import com.evleno.share.activities.ShareActivity;
import com.evleno.share.model.EvlenoShare;
import com.evleno.share.model.Sorting;
import com.evleno.showcasereports.adapters.ShowcaseReportsAdapter;
import com.evleno.showcasereports.model.ShowcaseReport;
import com.evleno.volley.Request;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.ui.SpAnalytics;
import app.ui.CatalogReportListTask;
import android.support.v4.content.Loader;
import android.support.v4.app.LoaderManager;
import app.ui.MarkAsReadRequest;
import android.support.v4.view.MenuItemCompat;
import app.ui.Navigator;
import app.ui.RequestExecutor;
import app.ui.ResponseCallback;
import app.ui.V3ApiClient;
import app.ui.SessionManager;
import app.ui.ShowcaseReportActivity2;
import app.ui.ShowcaseReportListLoader;
import app.ui.Stopwatch.StopwatchProperties;
import app.ui.SummaryRequest;
import app.ui.TextHelper;
import app.ui.ViewUtils;

public class ShowcaseReportsFragment extends CardViewFragment<ShowcaseReportsAdapter> implements ShowcaseReportsAdapter.ReportsListener, SearchView.OnQueryTextListener {
	/**
	 * Loader id passed to restartLoader, so each reload replaces the previous loader instead of
	 * adding another.
	 */
	private static final int REQUEST_SHOW_REPORTS = 70;

	private ReportsLoaderCallbacks loaderCallbacks;
	private Sorting sorting;
	private String query;
	private MenuItem markAsReadItem;
	private ReportsHandler handler;
	private ResponseCallback reloadCallback;

	private boolean insightsEnabled;

	@BindView(R.id.stub_not_enabled)
	public ViewStub viewStubNotEnabled;
	@BindView(R.id.emptyview)
	public View emptyView;
	@BindView(R.id.fab_compose)
	FloatingActionButton fabCompose;

    private MenuItem sortDateSentItem;
    private MenuItem sortActivityItem;

	public ShowcaseReportsFragment() {
		// The same callback is set as both the response and the error listener, so loading ends
		// whether the refresh succeeds or fails.
		reloadCallback = new ResponseCallback() {
			@Override
			public final void onFinished(boolean success) {
				setLoading(false);
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sorting = Sorting.lastActivityDescending;
		loaderCallbacks = new ReportsLoaderCallbacks();
		query = null;
		handler = new ReportsHandler(this);

		// Read once here; every later load, refresh and menu step checks this flag and does
		// nothing when it is false.
		insightsEnabled = SessionManager.getInstance().getUserInfo().featureFlags.salesEngagementEnabled;

		adapter = new ShowcaseReportsAdapter(getActivity(), this, sorting, getResources().getBoolean(R.bool.si_multipane_layout));

		// The view may not exist yet at this point, so the adapter is attached only if the list is
		// already there.
		if (recyclerView != null) {
			recyclerView.setAdapter(adapter);
		}

		loadingTextRes = R.string.si_showcases_loading;

		if (loadingText != null) {
			loadingText.setText(loadingTextRes);
		}

		setLoading(true);

		loadReports();
		SpAnalytics.track("Activities: ".concat(String.valueOf("Viewed")), null);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_showcasereports;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);

		// Without the feature, the stub is inflated over the list; the list itself is still set up
		// below.
		if (!insightsEnabled) {
			final View upgradeView = viewStubNotEnabled.inflate();
			SpAnalytics.track("Professional: Viewed Showcase Insights upgrade screen");

			upgradeView.findViewById(R.id.button_find_out_more).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Navigator navigator = new Navigator(getActivity());
					navigator.uri = Uri.parse("http://www.vendor.example/product/showcase-activities");
					navigator.navigate();
					SpAnalytics.track("Professional: Clicked on 'Find Out More'");
				}
			});
		}

		// Nothing here hides the compose button; this only brings it back once scrolling stops and
		// it is not visible.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (fabCompose != null) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && fabCompose.getVisibility() != View.VISIBLE) {
                        fabCompose.show();
                    }
                }
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Loading is shown only when refreshReports actually queued requests, that is when the
		// cache has expired.
		super.setLoading(refreshReports(false));
		updateEmptyState();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Drops a pending debounced search so no refresh runs after the fragment is paused.
		handler.removeMessages(ReportsHandler.SEARCH);
	}

    @OnClick
    public void onClickCompose() {
        EvlenoShare shareModel = new EvlenoShare();
        startActivity(ShareActivity.createIntent(getContext(), shareModel));
    }

	// fcm event
	public void onEventMainThread(FCMShowcaseReshared.FCMShowcaseResharedEvent event) {
		super.setLoading(refreshReports(true));
		updateEmptyState();
	}

	// fcm event
	public void onEventMainThread(FCMShowcaseViewed.FCMShowcaseViewedEvent event) {
		super.setLoading(refreshReports(true));
		updateEmptyState();
	}

	@Override
	public void addOptionsMenuItems(Menu menu, MenuInflater menuInflater) {
		super.addOptionsMenuItems(menu, menuInflater);

		if (insightsEnabled) {
			menuInflater.inflate(R.menu.showcase_reports, menu);
			menuInflater.inflate(R.menu.mark_as_read, menu);

			// In the multipane layout, sorting is reached through the column headers via
			// onSortClick, so the menu sort entry is hidden.
			if (getResources().getBoolean(R.bool.si_multipane_layout)) {
				MenuItem item = menu.findItem(R.id.menu_showcase_reports_sort);
				item.setVisible(false);
			}

			markAsReadItem = menu.findItem(R.id.menu_mark_as_read);
            sortDateSentItem = menu.findItem(R.id.menu_showcase_reports_sort_date_sent);
            sortActivityItem = menu.findItem(R.id.menu_showcase_reports_sort_latest_activity);

			MenuItem searchItem = menu.findItem(R.id.menu_showcase_reports_search);
			SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

			// Restores a search that was in progress when the menu is rebuilt, without
			// resubmitting it.
			if (!TextUtils.isEmpty(query)) {
				searchView.setQuery(query, false);
				searchView.setIconified(false);
			}

			searchView.setOnCloseListener(new SearchView.OnCloseListener() {
				@Override
				public boolean onClose() {
					// Closing the search cancels the pending refresh and reloads with no query, so
					// the loader gets null args.
					handler.removeMessages(ReportsHandler.SEARCH);
					query = null;
					loadReports();
					return false;
				}
			});
			searchView.setOnQueryTextListener(this);
		}
	}

	@Override
	public boolean onQueryTextSubmit(String submittedQuery) {
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Local results update on every keystroke, while the network refresh waits 1000 ms; each
		// keystroke removes the earlier pending message, so typing "abc" quickly leaves one
		// refresh for "abc".
		query = newText;
		loadReports();
		handler.removeMessages(ReportsHandler.SEARCH);
		handler.sendEmptyMessageDelayed(ReportsHandler.SEARCH, 1000);
		return true;
	}

	private void trackSortSelection() {
		String type, order;

		// Any sorting not matched here sends no analytics event.
		switch (sorting) {
			case lastActivityDescending:
				type = "By Activity";
				order = "Descending";
				break;
			case lastActivityAscending:
				type = "By Activity";
				order = "Ascending";
				break;
			case sentAtDescending:
				type = "By Sent Date";
				order = "Descending";
				break;
			case sentAtAscending:
				type = "By Sent Date";
				order = "Ascending";
				break;
			default:
				return;
		}

		StopwatchProperties properties = new StopwatchProperties();
		properties.put("Type", type);
		properties.put("Order", order);

		SpAnalytics.track("Activities: ".concat(String.valueOf("Sort")), properties);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_showcase_reports_sort_latest_activity) {
			setSorting(Sorting.lastActivityDescending);
			trackSortSelection();
			return true;
		} else if (item.getItemId() == R.id.menu_showcase_reports_sort_date_sent) {
			setSorting(Sorting.sentAtDescending);
			trackSortSelection();
			return true;
		} else if (item.getItemId() == R.id.menu_mark_as_read) {
			Request request = new MarkAsReadRequest(2);
			RequestExecutor executor = V3ApiClient.getInstance();
			request.requestCode = 101;
			executor.requestQueue.add(request);

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void loadReports() {
		// A null query produces null args, which onCreateLoader reads as no search.
		if (insightsEnabled) {
			Bundle args = null;

			if (query != null) {
				args = new Bundle();
				args.putString("query", query);
			}

			LoaderManager loaderManager = getLoaderManager();
			loaderManager.restartLoader(REQUEST_SHOW_REPORTS, args, loaderCallbacks);
		}
	}

	@Override
	public void setLoading(boolean isLoading) {
		super.setLoading(isLoading);

		updateEmptyState();
	}

	private void updateEmptyState() {
		// Example: with no items and isLoading false, the empty view is shown and the list hidden;
		// with either condition true the list stays visible.
		boolean hasItems = !adapter.items.isEmpty();

		if (hasItems || isLoading) {
			ViewUtils.setVisibilityAll(View.GONE, emptyView);
			ViewUtils.setVisibilityAll(View.VISIBLE, recyclerView);
		} else {
			ViewUtils.setVisibilityAll(View.VISIBLE, emptyView);
			ViewUtils.setVisibilityAll(View.GONE, recyclerView);
		}
	}

	private void setSorting(Sorting sorting) {
		// Choosing the current sorting again is a no-op, so no reload or refresh happens.
		if (this.sorting != sorting) {
			this.sorting = sorting;

            // Menu items are null until the options menu has been built, hence the checks.
            if (this.sorting.isSortingOnLastActivity() && sortActivityItem != null) {
                sortActivityItem.setChecked(true);
            } else if (this.sorting.isSortingOnDateSent() && sortDateSentItem != null) {
                sortDateSentItem.setChecked(true);
            }

			adapter.sorting = this.sorting;
			// Only the first adapter position is redrawn to reflect the new sorting.
			adapter.notifyItemRangeChanged(0, 1);

			// Reloads local data for the new order, then queues a network refresh only if the
			// cache has expired.
			loadReports();
			refreshReports(false);
		}
	}

	/**
	 * Returns true only when the two requests were queued, which happens when forced or when the
	 * cached list for this sorting and query has expired.
	 */
	public boolean refreshReports(boolean forceRefresh) {
		if (insightsEnabled) {
			CatalogReportListTask reportListTask = new CatalogReportListTask(sorting, query);

			if (forceRefresh || reportListTask.isCacheExpired()) {
				ResponseCallback callback = reloadCallback;
				reportListTask.responseListener = callback;
				reportListTask.errorListener = callback;
				RequestExecutor executor = V3ApiClient.getInstance();
				reportListTask.requestCode = 90;
				executor.requestQueue.add(reportListTask);

				RequestExecutor summaryExecutor = V3ApiClient.getInstance();
				Request summaryRequest = new SummaryRequest();
				summaryRequest.requestCode = 100;
				summaryExecutor.requestQueue.add(summaryRequest);

				return true;
			}
		}

		return false;
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		refreshReports(true);
	}

	@Override
	public void onReportSelected(ShowcaseReport report) {
		// A non-empty query at selection time is logged as a search before the view event.
		if (!TextUtils.isEmpty(query)) {
			StopwatchProperties properties = new StopwatchProperties();
			properties.put("Input", query);

			SpAnalytics.track("Activities: ".concat(String.valueOf("Search")), properties);
		}

		StopwatchProperties properties = new StopwatchProperties();
		properties.put("Showcase", report.evlenoId);

		SpAnalytics.track("Activities: ".concat(String.valueOf("Viewed Showcase")), properties);
		startActivity(ShowcaseReportActivity2.createIntent(getActivity(), report));
	}

	@Override
	public void onSortClick(int columnId) {
		// Column 1 is the activity column and any other id is treated as the sent-date column;
		// clicking the active column inverts it, otherwise that column starts descending.
		switch (columnId) {
			case 1:
				if (sorting.isSortingOnLastActivity()) {
					setSorting(sorting.inverse());
				} else {
					setSorting(Sorting.lastActivityDescending);
				}
				break;
			default:
				if (sorting.isSortingOnDateSent()) {
					setSorting(sorting.inverse());
				} else {
					setSorting(Sorting.sentAtDescending);
				}
				break;
		}

		trackSortSelection();
	}

	final class ReportsLoaderCallbacks implements LoaderManager.LoaderCallbacks<ArrayList<ShowcaseReport>> {
		private ShowcaseReportsFragment fragment;
		private String searchQuery;

		private ReportsLoaderCallbacks() {
			fragment = ShowcaseReportsFragment.this;
		}

		@Override
		public Loader<ArrayList<ShowcaseReport>> onCreateLoader(int id, Bundle args) {
			// Reset on every creation so a query from an earlier load does not remain when args is
			// null.
			searchQuery = null;

			if (args != null) {
				searchQuery = args.getString("query");
			}

			return new ShowcaseReportListLoader(fragment.getActivity(), sorting, searchQuery);
		}

		@Override
		public void onLoadFinished(Loader<ArrayList<ShowcaseReport>> loader, ArrayList<ShowcaseReport> data) {
			ShowcaseReportsAdapter snapshot = adapter;
			snapshot.setItems(data);
			viewCreated = true;
			setLoading(isLoading);
			updateEmptyState();

			// A search that found nothing is logged here, because no report can be selected to log
			// it.
			if (data.isEmpty() && !TextHelper.isEmpty((CharSequence)searchQuery)) {
				StopwatchProperties properties = new StopwatchProperties();
				properties.put("Input", searchQuery);

				SpAnalytics.track("Activities: ".concat(String.valueOf("Search")), properties);
			}

			// The mark-as-read item is only made visible here, once any loaded report is active;
			// this code does not hide it again.
			if (markAsReadItem != null) {
				for (ShowcaseReport report : data) {
					if (report.isActive()) {
						markAsReadItem.setVisible(true);
						break;
					}
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<ArrayList<ShowcaseReport>> loader) {
		}
	}

	/**
	 * Holds the fragment weakly so a delayed search message does not keep a destroyed fragment
	 * alive; if it is gone the message is ignored.
	 */
	static final class ReportsHandler extends Handler {
		private static final int SEARCH = 0;

		private final WeakReference<ShowcaseReportsFragment> fragmentRef;

		public ReportsHandler(ShowcaseReportsFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if (fragmentRef.get() == null) {
				return;
			}

			switch (msg.what) {
				case SEARCH:
					fragmentRef.get().refreshReports(false);
					break;
			}
		}
	}
}
