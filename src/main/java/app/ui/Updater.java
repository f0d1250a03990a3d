/*
 * Runs one update as a chain of stages: download the files, prepare the folders, swap the database
 * files, run the UpdateSession, then finish. Each stage starts the next from its own completion
 * callback, and each posts a SyncProgressEvent on EventBus and keeps it in lastEvent.
 * progressTracker is shared with PrepQueue and UpdateSession, and throwIfCancelled at each stage
 * boundary ends the chain with SyncCanceledException once cancel has run. The fields updateInfo,
 * database, activeDatabaseName and pendingDatabaseName are not set by the constructor; they must
 * be set before start. finish, fail and cancel all end in cleanup.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;

import com.segment.analytics.Properties;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.deeplink.DeeplinkPresenter;
import com.evleno.exceptions.NoChannelsAssignedException;
import com.evleno.exceptions.EvlenoException;
import com.evleno.sync.model.DownloadSilentlyFailedEvent;
import com.evleno.sync.model.SyncFailedEvent;
import com.evleno.sync.model.SyncProgressEvent;
import com.evleno.sync.model.SyncSucceededEvent;
import com.evleno.sync.updater.SyncCanceledException;
import com.evleno.sync.updater.SyncStrategy;

import java.io.File;
import java.io.FileNotFoundException;

public final class Updater {
	static final Object lock = new Object();
	final GetAnnouncementApiCall.SettingsStore announcementsApi;
	final Context appContext;
	final SyncSettings syncConfig;
	SessionSource session;
	/**
	 * Holds the event posted most recently, so callers can read the current stage.
	 */
	public Object lastEvent;
	final V3ApiClient userAccount;
	private final V3ApiClient syncDatabaseHelper;
	UpdateSnapshot syncStrategyHolder;
	FileSelection updateInfo;
	String pendingDatabaseName;
	boolean cancelled;
	long downloadStartMillis;
	CancelFlag progressTracker;
	private PrepQueue preparer;
	AppDatabaseHelper database;
	String activeDatabaseName;
	ProgressCallback updateState;
	private Downloader downloader;
	long startTimeMillis;
	public Object subscriber;

	public Updater(Context context, SessionSource userSession, V3ApiClient userAccount, V3ApiClient syncDatabaseHelper, SyncSettings syncConfig) {
		this.appContext = context.getApplicationContext();
		this.syncConfig = syncConfig;
		this.userAccount = userAccount;
		this.syncDatabaseHelper = syncDatabaseHelper;
		this.session = userSession;
		this.announcementsApi = new GetAnnouncementApiCall.SettingsStore(context, session);
		this.progressTracker = new CancelFlag();
		this.cancelled = false;
		this.downloadStartMillis = 0L;
		this.lastEvent = null;
	}

	public final void start() {
		try {
			// With updateInfo still null, start does nothing and posts no event.
			if (updateInfo != null) {
				if (updateInfo.getTotalSize() > 0.0) {
					Logger.info("Updater", "Start downloading files!");
					startDownload();
				} else {
					Logger.info("Updater", "Nothing to download!");
					startPrepare();
				}
			}
		} catch (SyncCanceledException cancelExc) {
			Logger.warning("Updater", "Sync was canceled");
		}
	}

	public final void cancel() {
		// The flag is set first so that any stage that is about to begin throws instead of
		// running.
		progressTracker.cancel();

		lastEvent = new SyncProgressEvent(7);
		EventBus.getDefault().post(lastEvent);
		if (downloader != null) {
			Downloader activeDownloader = downloader;
			// Pausing first keeps the JobQueue from starting more tasks while the running ones are
			// cancelled.
			activeDownloader.taskRunner.pause();
			activeDownloader.taskRunner.cancelAll();
		}
		if (preparer != null) {
			preparer.queue.pause();
		}

		cleanup();
	}

	final void fail(int status, String message, boolean retry) {
		// Posts stage 6 first, then the failure carrying status, message and retry flag; the
		// download stage passes status 3 with retry false.
		lastEvent = new SyncProgressEvent(6);
		EventBus.getDefault().post(lastEvent);
		lastEvent = new SyncFailedEvent(status, message, retry);
		EventBus.getDefault().post(lastEvent);
		cleanup();
	}

	private void finish(boolean showReport) {
		SyncStrategy downloadStrategy = syncConfig.syncStrategy == null ? SyncStrategy.getDefaultSyncStrategy(appContext) : syncConfig.syncStrategy;
		// Whole seconds since startTimeMillis; for example, 125400 ms gives 125.
		int startInSeconds = (int) ((System.currentTimeMillis() - startTimeMillis) / 1000L);
		Properties properties = new Properties();
		properties.put("downloadStrategy", downloadStrategy.toTrackingString());
		properties.put("duration", startInSeconds);

		SpAnalytics.track("Update Finished", properties);
		lastEvent = new SyncProgressEvent(5);
		EventBus.getDefault().post(lastEvent);
		// The report case also resets the time and Salesforce field settings; the time settings
		// are reset in both cases.
		if (showReport) {
			announcementsApi.getTimeSettings().initDefaults();
			announcementsApi.getSalesforceFieldSettings().initDefaults();
		}

		GetAnnouncementApiCall.SettingsStore settingsStore = announcementsApi;
		settingsStore.getSettings().initDefaults();
		settingsStore.getLonelySettings().initDefaults();
		settingsStore.getTimeSettings().initDefaults();

		lastEvent = new SyncSucceededEvent(1);
		EventBus.getDefault().post(lastEvent);

		Cursor cursor = null;
        long lastSyncedTimeStamp = 0;
        try {
            cursor = appContext.getContentResolver().query(CommentProvider.CONTENT_URI, null, null, null, null);
            // Takes comment_time from the first row in milliseconds and turns it into seconds, so
            // 5500 becomes 5; if the query fails, the value stays 0.
            if(cursor.moveToFirst()){
                lastSyncedTimeStamp = CursorUtils.getLong(cursor, "comment_time")/1000; //Format the long_time to seconds
            }
        }catch (Exception e){

        }finally {
            CursorUtils.closeQuietly(cursor);
        }

		CommentSyncRequest request = new CommentSyncRequest();
		// Without a stored time, the request is sent without pagination; otherwise it asks for a
		// page of 20 from that time.
		if(lastSyncedTimeStamp > 0){
			request.setPagination(lastSyncedTimeStamp, 0, 20);
		}
		request.requestCode = 21;
		V3ApiClient apiClient = V3ApiClient.Holder.instance;
		apiClient.requestQueue.add(request);

		cleanup();
	}

	final void cleanup() {
		// Clears the running flags and caches and rebuilds the contact view before sticky events
		// are removed.
		announcementsApi.getSyncStrategySettings().setUpdateRunning(false);
		SyncRunningFlag.enabled = false;
		AppState.getInstance().getImageLoader().clearCache();

		ContactViewBuilder contactViewBuilder = ContactViewBuilder.forContext(appContext);
		contactViewBuilder.recreateView();

		// Removing the sticky events keeps later subscribers from receiving the state of an update
		// that has ended.
		EventBus.getDefault().removeStickyEvent(SyncProgressEvent.class);
		EventBus.getDefault().removeStickyEvent(SyncSucceededEvent.class);
		EventBus.getDefault().removeStickyEvent(SyncFailedEvent.class);
	}

	/**
	 * Returns the loaded snapshot, or null when no channels are assigned or a needed file is
	 * missing.
	 */
	final UpdateSnapshot createSyncStrategyReturnNull() {
		DeeplinkPresenter.OfflineContentResolver profileLoader = new DeeplinkPresenter.OfflineContentResolver(session, false);
		try {
			profileLoader.load(true);
			return profileLoader.snapshot;
		} catch (NoChannelsAssignedException | FileNotFoundException ex) {
			return null;
		}
	}

	private void startDownload() throws SyncCanceledException {
		// A positive total size with an empty item list skips the download stage and goes straight
		// to preparing.
		if (!updateInfo.items.isEmpty()) {
			lastEvent = new SyncProgressEvent(3, 0);
			EventBus.getDefault().post(lastEvent);
			downloader = new Downloader(session, updateInfo);
			downloader.listener = new Downloader.DownloadListener() {

				@Override
				public void onProgress(int progressPercent) {
					lastEvent = new SyncProgressEvent(3, progressPercent);
					EventBus.getDefault().post(lastEvent);
				}

				@Override
				public void onFinished() throws SyncCanceledException {
					Logger.info("Updater", "Download Finished!!");
					startPrepare();
					// The reference is cleared only after startPrepare returns; if that throws,
					// the downloader stays set.
					downloader = null;
				}

				@Override
				public void onFailed() {
					Logger.info("Updater", "Download Failed!!");
					fail(3, "Downloading files failed.", false);
				}

				@Override
				public void onFileFailed(String fileName, int statusCode) {
					lastEvent = new DownloadSilentlyFailedEvent(fileName, statusCode);
					EventBus.getDefault().post(lastEvent);
				}
			};
			downloader.taskRunner.submit();
		} else {
			startPrepare();
		}
	}

	private void startPrepare() throws SyncCanceledException {
		progressTracker.throwIfCancelled();
		// The session is read anew before preparing, so PrepQueue and later stages use the current
		// state.
		SessionManager.update();
		session = SessionManager.getSession();
		if (!updateInfo.folders.isEmpty()) {
			lastEvent = new SyncProgressEvent(4);
			EventBus.getDefault().post(lastEvent);
			Logger.info("Updater", "Start preparing files!!");
			preparer = new PrepQueue(appContext, session, updateInfo.folders, progressTracker);
			preparer.listener = new PrepQueue.PrepListener() {
				@Override
				public void onReady() throws SyncCanceledException {
					Logger.info("Updater", "Prepare Finished!!");
					swapDatabases();
					preparer = null;
				}
			};
			preparer.queue.submit();
		} else {
			Logger.info("Updater", "Nothing to prepare");
			swapDatabases();
		}
	}

	private void swapDatabases() throws SyncCanceledException {
		progressTracker.throwIfCancelled();
		Logger.info("Updater", "Prepare the database for swapping");
		// The open helper is closed before its files are renamed; database stays null afterwards.
		database.close();
		database = null;
		File currentFile = appContext.getDatabasePath(activeDatabaseName);
		String absolutePath = currentFile.getPath();
		File newFile = appContext.getDatabasePath(pendingDatabaseName);
		String newAbsolutePath = newFile.getPath();

		boolean success = false;
		// Renames the main file and its -journal, -shm and -wal files from the active name to the
		// pending name. success is true if at least one rename worked, and a missing file simply
		// counts as false.
		success |= renameFile(absolutePath, newAbsolutePath);
		success |= renameFile(absolutePath + "-journal", newAbsolutePath + "-journal");
		success |= renameFile(absolutePath + "-shm", newAbsolutePath + "-shm");
		success |= renameFile(absolutePath + "-wal", newAbsolutePath + "-wal");
		Logger.info("Updater", "Prepared database for swap was a " + (success ? "success" : "failure"));

		// The sync goes on whether the renames worked or not.
		runSync(false);
	}

	private static boolean renameFile(String from, String to) {
		File fromFile = new File(from);
		File toFile = new File(to);

		if (fromFile.exists()) {
			return fromFile.renameTo(toFile);
		}
		return false;
	}

	final void runSync(final boolean partialSync) throws SyncCanceledException {
		progressTracker.throwIfCancelled();
		// downloadStartMillis and the shared progressTracker are passed to the session, which can
		// check for cancellation while it runs.
		UpdateSession task = new UpdateSession(appContext, userAccount, syncDatabaseHelper, session, downloadStartMillis, partialSync, progressTracker);
		task.finishListener = new UpdateSession.OnFinishListener() {
			@Override
			public void onFinished() throws SyncCanceledException {
				// Partial syncs finish without the report. A full sync with notifyOnChange
				// finishes straight away. Otherwise SwapUpgradeTask runs, and finish(true) follows
				// even if it throws EvlenoException. A cancel detected on the next line skips
				// finish entirely.
				if (partialSync) {
					finish(false);
				} else {
					progressTracker.throwIfCancelled();
					if (syncConfig.notifyOnChange) {
						finish(true);
						return;
					}

					SwapUpgradeTask workerRunnable = new SwapUpgradeTask(appContext, session, cancelled, updateInfo);
					try {
						workerRunnable.run();
					} catch (EvlenoException e) {
						Logger.warning("Updater", e.getMessage(), e);
					} finally {
						// The swap moved the new files into the account folder: the session is
						// read anew from them, as UpgradeRunner does after its upgrades.
						SessionManager.update();
						session = SessionManager.getSession();
						finish(true);
					}
				}
			}
		};
		AsyncTaskExecutors.executeDefault(task.new FinishTask());
	}
}
