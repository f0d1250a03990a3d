/*
 * Starts the test app for each test and registers on the event bus, so the four handlers append
 * progress, finish, failure and cancel events to the events list in arrival order. Robolectric
 * only records started services, so startService() builds the download service from the next
 * recorded intent and delivers one start command. notifications() exposes the notifier's own
 * manager to the shadow. The tests cover removing downloaded files and then downloading a file
 * again, removal from the QA screen, a failed download retried from its notification, and
 * cancelling a download against a local server that never answers.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.evleno.R;
import com.evleno.content.asset.model.Asset;
import com.evleno.sync.download.DownloadCanceledEvent;
import com.evleno.sync.download.DownloadFailedEvent;
import com.evleno.sync.download.DownloadFinishedEvent;
import com.evleno.sync.download.DownloadProgressEvent;
import com.evleno.sync.download.DownloadRequest;
import com.evleno.sync.download.DownloadRequestItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * On-demand downloads through DownloadService2 after the downloaded files were cleaned up: a viewer's
 * download reports progress and finishes, a failed normal download is offered again from its
 * notification, and a cancelled one stops the service without finishing.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared by all handlers and cleared only between the failure and the retry; the tests read
     * its first or last entries.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void start() throws Exception {
        ContentTestApp.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        ContentTestApp.stop();
    }

    public void onEvent(DownloadProgressEvent event) {
        events.add(event);
    }

    public void onEvent(DownloadFinishedEvent event) {
        events.add(event);
    }

    public void onEvent(DownloadFailedEvent event) {
        events.add(event);
    }

    public void onEvent(DownloadCanceledEvent event) {
        events.add(event);
    }

    @Test
    public void cleanupDeletesDownloadedFilesAndAViewerDownloadReportsProgressThenFinishes() throws Exception {
        Asset pdf = NavUtils.findAsset(context, "a-pdf");
        File file = new File(SessionManager.getSession().getPathManager().getAssetPath(pdf));
        File background = new File(SessionManager.getSession().getPathManager().baseDir, "a-bg");
        assertTrue(file.exists());

        // Settings > storage > remove downloaded files: backgrounds and logos stay.
        assertEquals(Boolean.TRUE, AsyncTaskExecutors.executeSerial(new RemoveDownloadedFilesTask(), new Context[]{context}).get(30, TimeUnit.SECONDS));
        // The removal deletes the asset file but leaves the "a-bg" file.
        assertFalse(file.exists());
        assertTrue(background.exists());

        // As DownloadView asks for it.
        DownloadRequest request = DownloadRequest.createFor(context, pdf);
        // Label and status are set the way the download view sets them.
        request.label = pdf.getDisplayName();
        request.status = 1;
        // Queues the request and records a start of the service, which startService() then runs.
        DownloadService2.add(context, request);
        ServiceController<DownloadService2> service = startService();
        // Waits until the last event is a finish, since progress events come before it.
        ContentTestApp.idleUntil(() -> !events.isEmpty() && events.get(events.size() - 1) instanceof DownloadFinishedEvent);

        // The event just before the finish is progress 100 for the same asset id.
        DownloadProgressEvent progress = (DownloadProgressEvent) events.get(events.size() - 2);
        assertEquals("a-pdf", progress.downloadId);
        assertEquals(100, progress.progress);
        DownloadFinishedEvent finished = (DownloadFinishedEvent) events.get(events.size() - 1);
        assertEquals(file.getPath(), finished.destinationPath);
        assertTrue(file.length() > 0);
        // The service stops itself once its queue is done, and no notification tagged "a-pdf" with
        // id 4 is left.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(shadowOf(notifications()).getNotification("a-pdf", 4));
    }

    @Test
    public void theQaScreensRemoveDownloadedContentDeletesTheFilesWhenNoPersonalContentFolderIsThere() throws Exception {
        Asset pdf = NavUtils.findAsset(context, "a-pdf");
        File file = new File(SessionManager.getSession().getPathManager().getAssetPath(pdf));
        assertTrue(file.exists());
        // Deletes the personal content folder first, which is the case this test covers.
        assertTrue(FileUtils.deleteRecursively(new File(SessionManager.getSession().getPathManager().personalContentPath), false));

        QaTestActivity screen = Robolectric.buildActivity(QaTestActivity.class).setup().get();
        screen.findViewById(R.id.remove_download_content).performClick();
        // The task ends by telling the asset list that the content changed.
        BooleanSupplier notified = () -> shadowOf(context.getContentResolver()).getNotifiedUris().stream().anyMatch(change -> AssetProvider.contentUri.equals(change.uri));
        // Waits for the change notice on the asset provider's URI, then checks it again.
        ContentTestApp.idleUntil(notified);
        assertTrue(notified.getAsBoolean());
        assertFalse(file.exists());
    }

    @Test
    public void aFailedDownloadIsOfferedAgainWhenTheServiceStopsAndTheRetryDownloadsIt() throws Exception {
        Asset pdf = NavUtils.findAsset(context, "a-pdf");
        File file = new File(SessionManager.getSession().getPathManager().getAssetPath(pdf));
        // Clears the asset's folder so that a plain file can take the parent path.
        FileUtils.deleteRecursively(file.getParentFile(), false);
        // The asset's folder can't be made: a file stands in its place.
        assertTrue(file.getParentFile().createNewFile());

        // As a folder's "download all" asks for it.
        DownloadService2.add(context, DownloadRequest.createFor(context, pdf));
        ServiceController<DownloadService2> service = startService();
        // Creating the folder fails, so the service ends with a failure event and stops itself.
        ContentTestApp.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        assertTrue(events.get(events.size() - 1) instanceof DownloadFailedEvent);
        // Destroyed and events cleared, so the retry's events start at index 0.
        service.destroy();
        events.clear();

        // The failure notification has id 5; its first action holds the retry intent, read back
        // through the pending intent's shadow.
        Notification failed = shadowOf(notifications()).getNotification(5);
        Intent retry = shadowOf(failed.actions[0].actionIntent).getSavedIntent();
        // Removes the blocking file so the retry can create the folder.
        assertTrue(file.getParentFile().delete());
        // A fresh service runs the retry intent with start id 1.
        ServiceController<DownloadService2> again = Robolectric.buildService(DownloadService2.class, retry).create().startCommand(0, 1);
        ContentTestApp.idleUntil(() -> !events.isEmpty());
        assertTrue(events.get(0) instanceof DownloadFinishedEvent);
        assertTrue(file.length() > 0);
        // The successful retry removes the failure notification.
        assertNull(shadowOf(notifications()).getNotification(5));
        again.destroy();
    }

    @Test
    public void cancellingARunningDownloadStopsTheServiceAndNothingIsSaved() throws Exception {
        // Port 0 picks a free port; the server accepts the call but never writes, so the download
        // blocks waiting for its response.
        try (ServerSocket silent = new ServerSocket(0)) {
            File target = new File(context.getCacheDir(), "slow/file.pdf");
            DownloadRequest request = new DownloadRequest(context, "slow");
            // One 100-byte item is targeted in the cache folder, and totalBytes matches it.
            request.items.add(new DownloadRequestItem("slow", "file.pdf", "http://127.0.0.1:" + silent.getLocalPort() + "/file.pdf", target.getPath(), 100));
            request.totalBytes = 100;
            DownloadService2.add(context, request);
            ServiceController<DownloadService2> service = startService();
            // The download is running: the server took the call and is silent.
            try (Socket call = silent.accept()) {
                // cancel records another start intent, which is delivered to the running service
                // with start id 2.
                DownloadService2.cancel(context, request);
                service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
                ContentTestApp.idleUntil(() -> !events.isEmpty());
                // The first event is the cancel for "slow".
                assertEquals("slow", ((DownloadCanceledEvent) events.get(0)).downloadId);
                assertTrue(shadowOf(service.get()).isStoppedBySelf());
            }
            // The interrupted call ends without a failure or a file.
            for (int i = 0; i < 50; i++) {
                // About half a second of sleeping and idling gives any late failure or finish from
                // the interrupted call time to appear.
                Thread.sleep(10);
                ContentTestApp.idleUntil(() -> true);
            }
            // Still only the cancel event, and no file at the target.
            assertEquals(1, events.size());
            assertFalse(target.exists());
            service.destroy();
        }
    }

    private ServiceController<DownloadService2> startService() {
        // Takes the next recorded service start, so each call consumes one recorded intent in
        // order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(DownloadService2.class, intent).create().startCommand(0, 1);
    }

    private static android.app.NotificationManager notifications() {
        // Returns the manager the notifier posts to, so the shadow sees the notifier's
        // notifications.
        return DownloadNotifier.getInstance(RuntimeEnvironment.getApplication()).notificationManager;
    }
}
