/*
 * Shows the announcements list in a recycler view. The list is filled first by a loader over local
 * storage, then refreshed from the server through the shared request queue. A server refresh runs
 * when forced (pull to refresh, a received-announcement event, or fewer loaded than the stored
 * unread count) or when the request reports an expired cache. Scrolling toward the end asks for
 * further pages while hasMore holds. While the screen is resumed, a delayed handler message marks
 * announcements read after three seconds and clears tracked notifications, and pausing cancels it.
 * When the host intent carries an announcement id, the fragment opens that announcement instead
 * and skips all of this setup.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evleno.R;
import com.evleno.activities.HomeActivity;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.announcements.intents.AnnouncementDetailIntent;
import com.evleno.announcements.model.Announcement;
import com.evleno.events.AnnouncementReceivedEvent;
import com.evleno.fragments.CardViewFragment;
import com.evleno.volley.Request;
import com.evleno.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the adapter's listener for profile and announcement taps; totalCount and hasMore are
 * shared with the loader and server callbacks below.
 */
public class AnnouncementsFragment
	extends CardViewFragment<AnnouncementsAdapter>
	implements AnnouncementsAdapter.Listener
{
	// Milliseconds the announcements should remain opened before being marked
	// as read.
	private static final int ANNOUNCEMENT_READ_DELAY = 3 * 1000;
	/**
	 * The handler acts only on messages with this what value.
	 */
	private static final int MSG_ANNOUNCEMENT_READ = 1;

	private static final int LOADER_ID = 30;

	private ResponseCallback refreshCallback;
	private Handler refreshHandler;

	/**
	 * Set from the count of the last local load and passed to each next-page request.
	 */
	int totalCount;
	/**
	 * Set true in onCreate and updated by each page response; after a failed page it stays false
	 * until onCreate runs again, because loadNextPage never runs while it is false.
	 */
	boolean hasMore;

	public AnnouncementsFragment() {
		// Clears the loading state whether the refresh succeeded or failed.
		refreshCallback = new ResponseCallback() {
			@Override
			public void onFinished(boolean isError) {
				setLoading(false);
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both the activity and its intent are checked for null before the extra is read.
		String snsPayloadAnnouncementId =
			getActivity() == null || getActivity().getIntent() == null ? null :
			getActivity().getIntent().getStringExtra("announcement_id");
		if (!TextHelper.isEmpty(snsPayloadAnnouncementId)) {
			// Open the announcement passed with the intent
			getActivity().startActivity(new AnnouncementDetailIntent(getActivity(),
				snsPayloadAnnouncementId, null));
			// Returning here leaves refreshHandler, the adapter and the loader unset, which is why
			// onResume and onPause check refreshHandler for null.
			return;
		}

		refreshHandler = new AnnouncementsHandler(this);
		hasMore = true;
		GetAnnouncementApiCall.SettingsStore settingsStore = new GetAnnouncementApiCall.SettingsStore(getActivity(),SessionManager.getInstance());
		final TimestampPrefs timestampPrefs = settingsStore.getTimeSettings();
		adapter = new AnnouncementsAdapter(getActivity(), this, timestampPrefs.getLastContentUpdate());
		if (recyclerView != null) {
			recyclerView.setAdapter(adapter);
		}
		loadingTextRes = R.string.notifications_loading;
		if (loadingText != null) {
			loadingText.setText(loadingTextRes);
		}
		// The loader's local results arrive in AnnouncementsLoaderCallbacks.onLoadFinished.
		getLoaderManager().initLoader(LOADER_ID, null, new AnnouncementsLoaderCallbacks());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View containerView = super.onCreateView(inflater, container, savedInstanceState);

		recyclerView.addOnScrollListener(new EndlessScrollListener(
			(LinearLayoutManager) recyclerView.getLayoutManager())
		{
			@Override
			public void loadMore() {
				// Posted to the view rather than run inside the scroll callback, so paging starts
				// after the current scroll pass.
				recyclerView.post(new LoadMoreRunnable(AnnouncementsFragment.this));
			}

			@Override
			public boolean isLoading() {
				// isLoading and hasMoreItems expose the adapter's loading flag and hasMore to the
				// scroll listener.
				return adapter.loading;
			}

			@Override
			public boolean hasMoreItems() {
				return hasMore;
			}
		});

		return containerView;
	}

	@Override
	public void onResume() {
		super.onResume();

		SpAnalytics.screen(7);
		// Shows loading only when a request was actually queued; with a fresh cache nothing is
		// sent and loading is set to false.
		setLoading(requestAnnouncements(false));

		// Mark the announcements as read after a delay
		if (refreshHandler != null) {
			// Removing first keeps at most one pending mark-as-read message, and each resume
			// restarts the three-second wait.
			refreshHandler.removeMessages(MSG_ANNOUNCEMENT_READ);
			refreshHandler.sendEmptyMessageDelayed(MSG_ANNOUNCEMENT_READ, ANNOUNCEMENT_READ_DELAY);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Cancel the pending marking of the announcements as read
		if (refreshHandler != null) {
			// Leaving before the delay ends means nothing is marked read for this visit.
			refreshHandler.removeMessages(MSG_ANNOUNCEMENT_READ);
		}
	}

	public void onEventMainThread(AnnouncementReceivedEvent event) {
		// A received announcement bypasses the cache check and always queues a request.
		setLoading(requestAnnouncements(true));
	}

	@Override
	public void updatePadding() {
		if (getActivity() instanceof HomeActivity) {
			// Only a HomeActivity host gets the update dialog; other hosts do nothing here.
			CollectionBundle.createUpdateDialog((BaseActivity) getActivity());
		}
	}

	@Override
	public void openProfile(String userId) {
		if (!TextUtils.isEmpty(userId)) {
			Uri uri = Uri.parse("evleno://profile").buildUpon().appendPath(userId)
				.build();
			Navigator navigator = new Navigator(this);
			navigator.uri = uri;
			navigator.navigate();
		}
	}

	@Override
	public void openAnnouncement(Announcement announcement) {
		if (announcement == null) {
			return;
		}
		CharSequence title = AnnouncementText.getPlainMessage(getContext(), announcement);
		new Navigator(this).animate = false;
		Context context = getContext();
		String announcementId = announcement.evlenoId;
		// Falls back to the generic announcement title when the announcement's plain message is
		// empty.
		CharSequence detailTitle = TextHelper.isEmpty(title)
			? context.getString(R.string.notification_title_announcement) : title;
		context.startActivity(new AnnouncementDetailIntent(context, announcementId, detailTitle));
	}

	private boolean requestAnnouncements(boolean forceReload) {
		AnnouncementsRequest request = new AnnouncementsRequest();
		// With forceReload false, nothing is sent while the cache is fresh and the method returns
		// false.
		if (forceReload || request.isCacheExpired()) {
			request.responseListener = refreshCallback;
			request.errorListener = refreshCallback;
			request.errorListener = new AnnouncementErrorCallback(this);
			request.requestCode = 40;
			V3ApiClient.Holder.instance.requestQueue.add(request);
			// Every refresh also queues a summary request, which has no listener set here.
			Request summaryRequest = new SummaryRequest();
			summaryRequest.requestCode = 100;
			V3ApiClient.Holder.instance.requestQueue.add(summaryRequest);
			return true;
		}
		return false;
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		requestAnnouncements(true);
	}

	// Requests the next page of announcements when more are available
	void loadNextPage() {
		AnnouncementsAdapter currentAdapter = adapter;
		// Prevents overlapping page requests: the adapter's loading flag is set before queuing and
		// cleared by AnnouncementsServerCallback on response or error.
		if (hasMore && currentAdapter != null && !currentAdapter.loading) {
			currentAdapter.setLoading(true);
			Request request = new AnnouncementsRequest(totalCount);
			AnnouncementsServerCallback callback = new AnnouncementsServerCallback();
			request.responseListener = callback;
			request.errorListener = callback;
			request.requestCode = 40;
			V3ApiClient.Holder.instance.requestQueue.add(request);
		}
	}

	final class AnnouncementsLoaderCallbacks implements
		LoaderManager.LoaderCallbacks<AnnouncementsResult>
	{
		private AnnouncementsFragment owner = AnnouncementsFragment.this;

		@Override
		public Loader<AnnouncementsResult> onCreateLoader(int loaderId, Bundle args) {
			return new AnnouncementsLoader(owner.getActivity());
		}

		@Override
		public void onLoadFinished(Loader<AnnouncementsResult> loader, AnnouncementsResult data) {
			AnnouncementsResult result = data;
			// The loader delivers null when the local store failed; the list stays as it is.
			if (result == null) {
				return;
			}
			// totalCount is kept for the next page request.
			owner.totalCount = result.count;
			List<Announcement> announcements = result.announcements;
			owner.adapter.setAnnouncements(announcements);
			owner.viewCreated = true;
			// Re-applies the fragment's current isLoading value after marking the view as created.
			owner.setLoading(owner.isLoading);

			// Mark the announcements as read if contain unread announcements
			if (!announcements.isEmpty() && announcements.get(0).readAt == 0L) {
				// Only the first item's readAt is checked; rescheduling restarts the full
				// three-second wait.
				owner.refreshHandler.removeMessages(MSG_ANNOUNCEMENT_READ);
				owner.refreshHandler.sendEmptyMessageDelayed(
					MSG_ANNOUNCEMENT_READ, ANNOUNCEMENT_READ_DELAY);
			}

			// Reload the announcements when fewer are loaded than the stored
			// count
			GetAnnouncementApiCall.SettingsStore settingsStore = new GetAnnouncementApiCall.SettingsStore(owner.getContext(), SessionManager.getInstance());
			AppStatePreferences appStatePreferences = settingsStore.getLonelySettings();
			// Example: 5 announcements shown with a stored unread count of 8 forces a server
			// reload; 8 shown against 8 does not.
			if (owner.adapter.announcementCount < appStatePreferences.getAnnouncementsUnreadCount()) {
				owner.requestAnnouncements(true);
			}
		}

		@Override
		public void onLoaderReset(Loader<AnnouncementsResult> loader) {
		}
	}

	final class AnnouncementsServerCallback implements
		Response.ResponseListener<Boolean>,
		Response.ErrorListener
	{
		private AnnouncementsFragment owner = AnnouncementsFragment.this;

		@Override
		public void onResponse(Boolean hasMoreAnnouncements) {
			// The Boolean response tells whether another page exists.
			owner.hasMore = hasMoreAnnouncements;
			owner.adapter.setLoading(false);
		}

		@Override
		public void onError(VolleyError error) {
			// Setting hasMore false stops endless scrolling from asking for more pages.
			owner.hasMore = false;
			owner.adapter.setLoading(false);
			if (owner.getContext() != null) {
				Toast.makeText(owner.getContext(), R.string.announcements_server_error,
					Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Static with a weak reference, so a pending delayed message does not keep the fragment alive;
	 * once the fragment is gone the message does nothing.
	 */
	static final class AnnouncementsHandler extends Handler {
		private final WeakReference<AnnouncementsFragment> fragmentRef;

		public AnnouncementsHandler(AnnouncementsFragment owner) {
			fragmentRef = new WeakReference<>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_ANNOUNCEMENT_READ) {
				AnnouncementsFragment fragment = fragmentRef.get();
				if (fragment != null) {
					// Mark the announcements as read
					Request markAsReadRequest = new MarkAsReadRequest(1);
					markAsReadRequest.requestCode = 101;
					V3ApiClient.Holder.instance.requestQueue.add(markAsReadRequest);

					// Remove the shown notifications
					DownloadNotifier notifier =
						DownloadNotifier.getInstance(fragment.getContext());
					if (!notifier.notificationIds.isEmpty()) {
						Iterator<Map.Entry<String, Integer>> iterator =
							notifier.notificationIds.entrySet().iterator();
						// Each tracked notification is cancelled by its tag and id and removed
						// through the iterator, which empties the map without a
						// ConcurrentModificationException.
						while (iterator.hasNext()) {
							Map.Entry<String, Integer> entry = iterator.next();
							notifier.notificationManager.cancel(entry.getKey(), entry.getValue());
							iterator.remove();
						}
					}
				}
			}
		}
	}
}
