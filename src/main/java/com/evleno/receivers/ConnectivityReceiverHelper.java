/*
 * Turns connectivity changes into sync work and connection events. Changes arrive as the
 * CONNECTIVITY_CHANGE broadcast in onReceive or, from API 21, through the shared
 * ConnectivityNetworkCallback once register has been called. When a network is available,
 * handleConnectivity may start the announcement checker and schedule the weekly announcement and
 * contact syncs. It then posts Event(true) on the event bus, and loss of connectivity posts
 * Event(false).
 */
package com.evleno.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.NetworkInfo;
import android.os.Build;

import com.evleno.announcements.api.GetAnnouncementApiCall;

import app.ui.NetworkHelper;
import app.ui.AnnouncementSyncJob;
import app.ui.SyncContactsJob;
import app.ui.MainApplication;
import app.ui.SessionManager;
import app.ui.SessionSource;
import app.ui.SyncRunningFlag;
import app.ui.Logger;
import app.ui.TextHelper;
import app.ui.AnnouncementChecker;
import app.ui.EventBus;

public final class ConnectivityReceiverHelper extends BroadcastReceiver {
    /**
     * Public and not final, so getTag returns whatever it holds when called.
     */
    public static String TAG = "ConnectivityReceiver";

    /**
     * Created once in the static block; stays null below API 21, which makes register do nothing.
     */
    public static ConnectivityReceiverHelper.ConnectivityNetworkCallback networkCallback;

    public static final ConnectivityReceiverHelper INSTANCE = new ConnectivityReceiverHelper();

    static
    {
        // NetworkCallback exists only from API 21 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkCallback = new ConnectivityNetworkCallback();
        }
    }

    public ConnectivityReceiverHelper()
    {
    }

    /**
     * Registers the NetworkCallback (API 21 on), through which connectivity changes arrive where
     * the CONNECTIVITY_CHANGE broadcast no longer reaches manifest receivers.
     */
    public static void register(Context context)
    {
        if (networkCallback != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
        }
    }

    public static final String getTag()
    {
        return TAG;
    }

    public static final void notifyConnectivity(Context context)
    {
        handleConnectivity(context);
    }


    @Override
    public final void onReceive(final Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if (TextHelper.contentEquals((CharSequence)intent.getAction(), (CharSequence)"android.net.conn.CONNECTIVITY_CHANGE")) {
            // The NetworkHelper singleton is created lazily from the receiving context if nothing
            // has set it yet.
            if (NetworkHelper.instance == null) {
                NetworkHelper.instance = new NetworkHelper(context);
            }

            if (NetworkHelper.instance.isOnline()) {
                handleConnectivity(context);
            } else {
                // Offline: only Event(false) is posted, and no sync is attempted.
                EventBus.getDefault().post(new Event(false));
            }
        }

    }

    private static void handleConnectivity(Context context)
    {
        AnnouncementChecker announcementChecker;
        // Event(true) below is posted whether or not these sync steps run.
        if (shouldSync(context)) {
            Logger.debug(TAG, "Received broadcast and started syncing.");
            announcementChecker = AnnouncementChecker.getInstance(context);
            announcementChecker.start(false);
            AnnouncementSyncJob.Scheduler.scheduleWeeklySync();
            SyncContactsJob.scheduler.scheduleSync();
        }

        EventBus.getDefault().post(new Event(true));
    }

    /**
     * Sync requires an anonymous session and non-empty sync strategy settings while
     * SyncRunningFlag.enabled is false.
     */
    private static boolean shouldSync(Context context) {
        SessionSource session = SessionManager.getSession();
        // XOR with true negates SyncRunningFlag.enabled. Example: an anonymous session, no update
        // running in the stored strategy settings and the flag false give true. A non-anonymous
        // session short-circuits to false before the settings are read.
        return session.isAnonymous() && !((new GetAnnouncementApiCall.SettingsStore(context, SessionManager.getSession())).getSyncStrategySettings().isUpdateRunning()) && SyncRunningFlag.enabled ^ true;
    }

    public static final class ConnectivityNetworkCallback extends ConnectivityManager.NetworkCallback {

        @Override
        public final void onAvailable(Network network) {
            super.onAvailable(network);
            // A null network is ignored; otherwise the application instance supplies the context,
            // since the callback has none of its own.
            if (network != null) {
                Logger.debug(ConnectivityReceiverHelper.INSTANCE.getTag(), "Network became available");
                ConnectivityReceiverHelper.notifyConnectivity((Context) MainApplication.getInstance());
                return;
            }

        }

        @Override
        public final void onLost(Network network) {
            super.onLost(network);
            Logger.debug(ConnectivityReceiverHelper.INSTANCE.getTag(), "Network lost");
            // isConnected ends up true when there is no active network, or when it is neither
            // connected nor connecting, and only then is Event(false) posted. Losing one network
            // while another is up posts nothing.
            Boolean isConnected = true;
            ConnectivityManager cm = (ConnectivityManager)MainApplication.getInstance().getSystemService("connectivity");
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null) {
                isConnected = !netInfo.isConnectedOrConnecting();
            }

            if (isConnected) {
                EventBus.getDefault().post(new Event(false));
            }
        }
    }

    /**
     * Posted on the event bus: true after a network becomes available or the broadcast finds the
     * device online, false when connectivity is gone.
     */
    public static final class Event {
        private final boolean hasConnection;

        public Event(boolean hasConnection) {
            this.hasConnection = hasConnection;
        }

        public final boolean getHasConnection() {
            return this.hasConnection;
        }
    }
}
