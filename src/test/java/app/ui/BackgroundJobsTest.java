/*
 * Runs the background jobs the way the job library would and checks what each one leaves behind.
 * ContentTestApp.start logs in and downloads content; DeviceEventTracker queues events; runJobs
 * runs the jobs for a tag; the device-event SQLite store is then read back. The connectivity test
 * registers this instance on EventBus, and each ConnectivityReceiverHelper.Event reaches onEvent
 * and is collected in connectivity. stop clears the singleton tracker before stopping the server,
 * so tracked events do not carry into the next test.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evernote.android.job.JobManager;
import com.evleno.activities.HomeActivity;
import com.evleno.content.collections.model.Collection;
import com.evleno.receivers.ConnectivityReceiverHelper;
import com.evleno.session.BasicUserData;
import com.evleno.tracker.deviceevents.DeviceEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The background jobs AppJobCreator makes, run as the job library runs them: device events stored
 * (once the app has left the foreground a while) and uploaded, ratings and collections synced; the connectivity receiver schedules the syncs.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled in order of arrival: index 0 is the first broadcast's event, index 1 the second's.
     */
    private final List<ConnectivityReceiverHelper.Event> connectivity = new ArrayList<>();

    @Before
    public void start() throws Exception {
        ContentTestApp.start();
        // The job library's store outlives a test: only this test's jobs are to run.
        JobManager.instance().cancelAll();
    }

    @After
    public void stop() {
        DeviceEventTracker.getInstance().clear();
        ContentTestApp.stop();
    }

    /**
     * Only called while this instance is registered, which only the connectivity test does.
     */
    public void onEvent(ConnectivityReceiverHelper.Event event) {
        connectivity.add(event);
    }

    @Test
    public void aViewedPageIsStoredByItsJobAndUploadedByTheSyncJob() throws Exception {
        DeviceEventTracker.getInstance().trackPageView("a-pdf", "Brochures", 2);
        // Printing is not tracked by the organisation: nothing is stored for it.
        DeviceEventTracker.getInstance().onAssetPrinted("a-pdf", false);
        // flush hands the tracked events to an insert job right away. The second test covers the
        // other route, where the app leaves the foreground.
        DeviceEventTracker.getInstance().flush();
        PersonalContentImportTest.runJobs(AppJobCreator.getInsertDeviceEventTag());

        BasicUserData user = BasicUserData.fromSession(SessionManager.getInstance());
        List<DeviceEvent> stored = new DeviceEventSqliteRepo().getPendingEvents(context, user);
        // Exactly one event is stored: the page view, not the untracked print.
        assertEquals(1, stored.size());
        assertEquals("view", stored.get(0).getAction());
        assertEquals("a-pdf", stored.get(0).getObjectId());
        assertEquals(2, stored.get(0).getPage());

        // After the upload job, no pending event is left for this user.
        PersonalContentImportTest.runJobs(AppJobCreator.getSyncDeviceEventsTag());
        assertTrue(new DeviceEventSqliteRepo().getPendingEvents(context, user).isEmpty());
    }

    @Test
    public void viewedPagesAreStoredOnceTheAppHasLeftTheForegroundAWhile() throws Exception {
        // setup() takes HomeActivity through to resumed, which is what lets pause() below count as
        // leaving the foreground.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        DeviceEventTracker.getInstance().trackPageView("a-pdf", "Brochures", 2);
        // Another screen of the app resuming in time keeps the view open.
        screen.pause().resume();
        // Waits IdleTimer.DELAY_MILLIS plus a 500 ms margin. Because the screen resumed within
        // that time, no insert job may exist yet.
        PersonalContentImportTest.idleFor(IdleTimer.DELAY_MILLIS + 500);
        assertTrue(JobManager.instance().getAllJobRequestsForTag(AppJobCreator.getInsertDeviceEventTag()).isEmpty());

        // With no screen resuming after this pause, the insert job should appear. idleUntil keeps
        // running the looper until it does, or until its loop limit runs out.
        screen.pause();
        ContentTestApp.idleUntil(() -> !JobManager.instance().getAllJobRequestsForTag(AppJobCreator.getInsertDeviceEventTag()).isEmpty());
        PersonalContentImportTest.runJobs(AppJobCreator.getInsertDeviceEventTag());
        assertEquals("a-pdf", new DeviceEventSqliteRepo().getPendingEvents(context, BasicUserData.fromSession(SessionManager.getInstance())).get(0).getObjectId());
    }

    @Test
    public void theRatingsAndCollectionsJobsSyncWithTheServer() throws Exception {
        // Liked on the device: the job sends it.
        assertTrue(AssetHelper.updateRating(context, NavUtils.findAsset(context, "a-img"), true));
        PersonalContentImportTest.runJobs(AppJobCreator.getSyncRatingsTag());
        // Other assets may have ratings too, so the loop ORs over every entry. The like sent by
        // updateRating(..., true) must arrive as a rating of 5 for "a-img".
        boolean rated = false;
        for (RatingEntry entry : new PresenterContract.RatingsRepository().getStore().ratings) {
            rated |= "a-img".equals(entry.assetId) && entry.rating == 5;
        }
        assertTrue(rated);

        // Renamed on the device: the job sends the change and keeps the server's answer.
        CollectionController collections = new CollectionController(context);
        // "Favourites" has to exist in the content downloaded by ContentTestApp.start.
        Collection favourites = collections.getCollectionByName("Favourites");
        assertTrue(collections.renameCollection(favourites.id, "Visit kit"));
        PersonalContentImportTest.runJobs(AppJobCreator.getSyncCollectionsTag());
        // Looked up under the new name, so the rename was kept locally; "unchanged" shows the job
        // took the server's answer.
        assertEquals("unchanged", collections.getCollectionByName("Visit kit").syncStatus);
    }

    @Test
    public void theConnectivityReceiverSchedulesTheSyncsWhenTheNetworkComesBack() throws Exception {
        // Both registrations are shared across tests, so the finally block unregisters this
        // instance and restores NetworkHelper.instance even when an assertion fails.
        EventBus.getDefault().register(this);
        NetworkHelper network = NetworkHelper.instance;
        try {
            // The first broadcast, with Robolectric's default network, must report a connection
            // and schedule the collection and contacts/showcases syncs.
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ContentTestApp.idleUntil(() -> !connectivity.isEmpty());
            assertTrue(connectivity.get(0).getHasConnection());
            assertFalse(JobManager.instance().getAllJobRequestsForTag(AppJobCreator.getSyncCollectionsTag()).isEmpty());
            assertFalse(JobManager.instance().getAllJobRequestsForTag(AppJobCreator.getSyncContactsAndShowcasesTag()).isEmpty());

            // Sets the shadow's active network to a disconnected Wi-Fi.
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
            // The helper is rebuilt after the shadow changes, so the next broadcast is checked
            // through a helper made on the disconnected state.
            NetworkHelper.instance = new NetworkHelper(context);
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Waits for the second event specifically, not just any event.
            ContentTestApp.idleUntil(() -> connectivity.size() == 2);
            assertFalse(connectivity.get(1).getHasConnection());
        } finally {
            NetworkHelper.instance = network;
            EventBus.getDefault().unregister(this);
        }
    }
}
