/*
 * Runs one content sync on its own thread and reports progress through EventBus events. run claims
 * a process-wide running flag, waits for the content requests, opens a temporary database named
 * from the session prefix and a timestamp, and loads the new profile snapshot. It then either
 * hands a matching previous snapshot back to Updater.runSync, or writes the snapshot with
 * DatabaseWriter, builds a download plan and checks free space before starting the download or
 * asking the user. Confirmation requests come back through confirmUpdate, which reposts them to
 * the main thread for the listener.
 */
package app.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.evleno.deeplink.DeeplinkPresenter;
import com.evleno.exceptions.NoChannelsAssignedException;
import com.evleno.exceptions.EvlenoException;
import com.evleno.personalcontent.model.structure.MyChannel;
import com.evleno.storage.PathManager;
import com.evleno.sync.SyncAlreadyRunningException;
import com.evleno.sync.model.SyncFailedEvent;
import com.evleno.sync.model.SyncProgressEvent;
import com.evleno.sync.updater.SyncCanceledException;
import com.evleno.sync.updater.SyncStrategy;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;

public final class SyncWorker extends Thread implements ProgressCallback {
    public final Updater state;
    private final Context context;
    private final Handler handler;
    final ProgressCallback listener;

    public SyncWorker(Context context, SyncSettings syncConfig, ProgressCallback callback) {
        // Keeps the application context, and a main-looper handler so listener callbacks run on
        // the main thread.
        this.context = context.getApplicationContext();
        this.listener = callback;
        this.handler = new Handler(Looper.getMainLooper());
        this.state = new Updater(this.context, SessionManager.getSession(), V3ApiClient.Holder.instance, V3ApiClient.getInstance(), syncConfig);
    }

    @Override
    public final void run() {
        // Set only after this worker sets SyncRunningFlag, so a run rejected as already running
        // leaves the other run's flag alone in the finally block.
        boolean acquired = false;
        try {
            Updater updater = this.state;
            // The check and set happen together under Updater.lock, so of two workers starting at
            // once only one gets past this block.
            synchronized (Updater.lock) {
                if (SyncRunningFlag.enabled) {
                    throw new SyncAlreadyRunningException();
                }
                SyncRunningFlag.enabled = true;
                acquired = true;
            }
            // Makes this worker the updater's ProgressCallback, so the confirmUpdate call further
            // down comes back to this object.
            updater.updateState = this;
            updater.startTimeMillis = System.currentTimeMillis();
            // Marks the update running and clears the should-start flag in the sync strategy
            // settings before any work begins.
            updater.announcementsApi.getSyncStrategySettings().setUpdateRunning(true);
            updater.announcementsApi.getSyncStrategySettings().setUpdateShouldStart(false);
            SyncProgressEvent syncProgressEvent = new SyncProgressEvent(0);
            EventBus.getDefault().post(syncProgressEvent);
            updater.lastEvent = syncProgressEvent;
            new SyncPreparer(updater.appContext).prepare();
            // Blocks this thread until every content request has answered or one has failed; false
            // sends the run to the failure branch at the end.
            boolean await = new ContentRequestWaiter(updater.session, updater.userAccount, updater.progressTracker).await();
            DebugLog.attach(SessionManager.getSession());
            updater.progressTracker.throwIfCancelled();
            if (await) {
                String fileNameFor = Scene.getDatabasePrefix(updater.session.getUserInfo());
                long currentTimeMillis = System.currentTimeMillis();
                // Both names share the prefix and one timestamp: prefix p at 1000 gives
                // p-1000-temp.db, which is opened now, and p-1000.db.
                updater.activeDatabaseName = fileNameFor + "-" + currentTimeMillis + "-temp.db";
                updater.pendingDatabaseName = fileNameFor + "-" + currentTimeMillis + ".db";
                updater.database = DatabaseManager.openHelper(updater.appContext, updater.activeDatabaseName);
                updater.progressTracker.throwIfCancelled();
                SyncProgressEvent syncProgressEvent2 = new SyncProgressEvent(1);
                EventBus.getDefault().post(syncProgressEvent2);
                updater.lastEvent = syncProgressEvent2;
                DeeplinkPresenter.OfflineContentResolver profileLoader = new DeeplinkPresenter.OfflineContentResolver(updater.session, true);
                updater.syncStrategyHolder = updater.createSyncStrategyReturnNull();
                // The personal channel of the snapshot held in syncStrategyHolder, or null when
                // the holder is empty.
                MyChannel myChannel = updater.syncStrategyHolder != null ? updater.syncStrategyHolder.channel : null;
                updater.progressTracker.throwIfCancelled();
                try {
                    profileLoader.load(false);
                    updater.progressTracker.throwIfCancelled();
                    boolean autoDownload = updater.syncConfig.autoDownload;
                    int channelState = ChannelState.of(profileLoader.snapshot.channel);
                    boolean channelChanged = false;
                    // localChanged is true when there is no local personal channel or it is marked
                    // stale.
                    boolean localChanged = myChannel == null || myChannel.stale;
                    // Example: state 4 with autoDownload off and a current local channel leaves
                    // channelChanged false, so the local channel replaces the one just loaded.
                    // State 1 always takes the new channel.
                    switch (channelState) {
                        case 1:
                            channelChanged = true;
                            break;
                        case 4:
                            if (autoDownload || localChanged) {
                                channelChanged = true;
                            }
                            break;
                        default:
                            if (localChanged) {
                                channelChanged = true;
                            }
                            break;
                    }
                    if (channelChanged) {
                        // cancelled becomes true when the local channel is missing or stale, or
                        // its date differs from the loaded one; the date comparison is reached
                        // only with a non-null myChannel.
                        updater.cancelled = localChanged || profileLoader.snapshot.channel.date != myChannel.date;
                    } else {
                        profileLoader.snapshot.channel = myChannel;
                        updater.cancelled = false;
                    }
                    profileLoader.linkPersonalContent();
                    updater.progressTracker.throwIfCancelled();
                    UpdateSnapshot updateSnapshot = profileLoader.snapshot;
                    // True only when the strategy is not downloadAll, a previous snapshot exists,
                    // retryOnFailure is set, the previous root description and root name are
                    // non-empty and equal to the new snapshot's, and cancelled is false.
                    if ((updater.syncConfig.syncStrategy == SyncStrategy.downloadAll ? false : updater.syncStrategyHolder == null ? false : !updater.syncConfig.retryOnFailure ? false : TextUtils.isEmpty(updater.syncStrategyHolder.rootDescription) ? false : !TextUtils.equals(updater.syncStrategyHolder.rootDescription, updateSnapshot.rootDescription) ? false : TextUtils.isEmpty(updater.syncStrategyHolder.rootName) ? false : !TextUtils.equals(updater.syncStrategyHolder.rootName, updateSnapshot.rootName) ? false : updater.cancelled ? false : true)) {
                        // The organisation JSON is moved before the five JSON files are deleted,
                        // then runSync(true) takes over; the freshly opened database is not
                        // written on this path.
                        FileManager.moveFile(updater.session.getPathManager(), "JsonOrganisation.json");
                        PathManager pathManager = updater.session.getPathManager();
                        FileManager.deleteFile(pathManager, "JsonAssets.json");
                        FileManager.deleteFile(pathManager, "JsonProfile.json");
                        FileManager.deleteFile(pathManager, "JsonOrganisation.json");
                        FileManager.deleteFile(pathManager, "JsonBasicInfo.json");
                        FileManager.deleteFile(pathManager, "JsonCrmFields.json");
                        updater.runSync(true);
                    } else {
                        updater.progressTracker.throwIfCancelled();
                        updater.downloadStartMillis = updateSnapshot.timestamp;
                        String iconJson = updateSnapshot.toIconJson();
                        PathManager pathManager = updater.session.getPathManager();
                        // The icon JSON goes to JsonBasicInfo.json in the temp path before the
                        // database is written.
                        FileUtils.writeToFile(iconJson, new File(pathManager.tempPath + File.separatorChar + "JsonBasicInfo.json"));
                        updater.progressTracker.throwIfCancelled();
                        try {
                            new DatabaseWriter(updateSnapshot, updater.database, updater.progressTracker).write();
                        } catch (EvlenoException e) {
                            Throwable th = e;
                            Logger.error("Updater", th.getMessage(), th);
                            // A database write failure ends the run through fail with code 3; the
                            // finally block still clears the running flag.
                            updater.fail(3, th.getMessage(), false);
                            return;
                        }
                        updater.progressTracker.throwIfCancelled();
                        UpdateSnapshot previousSnapshot = updater.syncStrategyHolder;
                        // The previous snapshot is handed to the download plan as its comparison
                        // base and cleared from the updater.
                        updater.syncStrategyHolder = null;
                        updater.progressTracker.throwIfCancelled();
                        SyncProgressEvent syncProgressEvent3 = new SyncProgressEvent(2);
                        EventBus.getDefault().post(syncProgressEvent3);
                        updater.lastEvent = syncProgressEvent3;
                        AnnouncementPresenter.DownloadPlan downloadPlan = new AnnouncementPresenter.DownloadPlan(updater.session, updateSnapshot, previousSnapshot, updater.progressTracker);
                        downloadPlan.strategy = updater.syncConfig.syncStrategy;
                        downloadPlan.planDownloads();
                        downloadPlan.findUnknownFiles();
                        // The plan itself is the comparator that orders the downloads.
                        Collections.sort(downloadPlan.downloads, downloadPlan);
                        FileSelection fileSelection = new FileSelection();
                        fileSelection.items = downloadPlan.downloads;
                        fileSelection.totalSize = 0L;
                        fileSelection.folders = downloadPlan.toRefresh;
                        fileSelection.names = downloadPlan.unknownFiles;
                        // The inverse of the user's demo flag. When it is set, the
                        // download starts without asking.
                        fileSelection.includeHidden = !downloadPlan.session.getUserInfo().demo;
                        updater.progressTracker.throwIfCancelled();
                        updater.updateInfo = fileSelection;
                        long totalSize = updater.updateInfo.getTotalSize();
                        long availableSpace = FileManager.getAvailableSpace(updater.appContext);
                        updater.progressTracker.throwIfCancelled();
                        // Equal sizes count as not enough: needing 500 bytes with 500 free fails
                        // with code 2 and a message listing both sizes.
                        if (totalSize >= availableSpace) {
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(" Needed: ").append(Formatter.formatFileSize(updater.appContext, totalSize));
                            stringBuilder.append(" , Free:").append(Formatter.formatFileSize(updater.appContext, availableSpace));
                            Logger.warning("Updater", stringBuilder.toString());
                            updater.fail(2, stringBuilder.toString(), false);
                        } else if (updater.syncConfig.notifyOnChange || !updater.updateInfo.includeHidden) {
                            Logger.debug("Updater", "Dont ask the user for confirmation because we started in the background");
                            updater.start();
                        } else {
                            Context context = updater.appContext;
                            if (NetworkHelper.instance == null) {
                                NetworkHelper.instance = new NetworkHelper(context);
                            }
                            NetworkHelper networkHelper = NetworkHelper.instance;
                            boolean onWifi;
                            ConnectivityManager connectivityManager;
                            // Wi-Fi counts only with ACCESS_NETWORK_STATE granted (0 is
                            // PERMISSION_GRANTED), a ConnectivityManager available and the
                            // TYPE_WIFI (1) network connected; otherwise the lower threshold
                            // applies.
                            if (0 == networkHelper.context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE")
                                    && (connectivityManager = (ConnectivityManager) networkHelper.context.getSystemService("connectivity")) != null) {
                                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(1);
                                onWifi = networkInfo != null && networkInfo.isConnected();
                            } else {
                                onWifi = false;
                            }
                            // Ask for confirmation from 10 MB on Wi-Fi, from 1 MB otherwise
                            if (totalSize / 1E06 >= (onWifi ? 10L : 1L)) {
                                // Example: 5,000,000 bytes gives 5.0, which starts at once on
                                // Wi-Fi but asks for confirmation otherwise.
                                updater.updateState.confirmUpdate(totalSize);
                            } else {
                                updater.start();
                            }
                        }
                    }
                } catch (NoChannelsAssignedException e) {
                    // A profile with no channels fails with code 1 and true as the last argument,
                    // unlike the other failures here.
                    updater.fail(1, null, true);
                } catch (FileNotFoundException e) {
                    Logger.error("Updater", e.getMessage(), e);
                    updater.fail(3, e.getMessage(), false);
                }
            } else {
                // A failed content wait posts progress event 6 and a SyncFailedEvent with code 3,
                // records each as lastEvent, and calls cleanup.
                SyncProgressEvent failedProgressEvent = new SyncProgressEvent(6);
                EventBus.getDefault().post(failedProgressEvent);
                updater.lastEvent = failedProgressEvent;
                SyncFailedEvent syncFailedEvent = new SyncFailedEvent(3, "Getting content failed", false);
                EventBus.getDefault().post(syncFailedEvent);
                updater.lastEvent = syncFailedEvent;
                updater.cleanup();
            }
        } catch (SyncCanceledException e) {
            // Cancellation and a second concurrent run only log a warning; no failure event is
            // posted from these handlers.
            Logger.warning("Updater", "Sync was canceled");
        } catch (SyncAlreadyRunningException e) {
            Logger.warning("SYNC", "Sync already running");
        } catch (Exception e) {
            // Any other exception is logged and swallowed so the thread ends normally.
            Logger.error("SYNC", e.getMessage(), e);
        } finally {
            // Cleared by the worker that set it, on every exit including failures and
            // cancellation, so a later run can start.
            if (acquired) {
                SyncRunningFlag.enabled = false;
            }
        }
    }

    @Override
    public final void confirmUpdate(final double completed) {
        // With no listener the request is dropped; otherwise completed, the total size in bytes
        // from run, is passed on through the main-thread handler.
        if (this.listener != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    SyncWorker.this.listener.confirmUpdate(completed);
                }
            });
        }
    }
}
