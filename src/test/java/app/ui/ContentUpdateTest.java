/*
 * Runs one sync against a stub server with the download-all strategy and checks that it succeeds,
 * that the "a-pdf" asset row is in the database and that its file is written under the base path.
 * The test registers itself on the event bus, so either handler stores the sync's ending event in
 * result. The worker runs on its own thread while the test keeps pumping the main looper. Teardown
 * unregisters from the bus before it stops the server.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.evleno.stubserver.StubServer;
import com.evleno.sync.model.SyncFailedEvent;
import com.evleno.sync.model.SyncSucceededEvent;
import com.evleno.sync.updater.SyncStrategy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** The full content update: fetch the feeds, write the database, download the files. */
@RunWith(RobolectricTestRunner.class)
public class ContentUpdateTest {
    private StubServer server;
    /**
     * Null until a success or failure event arrives; both handlers overwrite it, so it ends as the
     * last event delivered.
     */
    private Object result;

    @Before
    public void startServer() throws Exception {
        server = LoggedInApp.startServer();
    }

    @After
    public void stopServer() {
        EventBus.getDefault().unregister(this);
        LoggedInApp.stopServer();
    }

    public void onEvent(SyncSucceededEvent event) {
        result = event;
    }

    public void onEvent(SyncFailedEvent event) {
        result = event;
    }

    @Test
    public void updateWritesTheAssignedContentAndDownloadsItsFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AnnouncementsSyncTest.logIn(server);
        EventBus.getDefault().register(this);
        // Registers 100000 blocks, with 50000 free and 50000 available, for the files folder, so
        // the worker sees storage room for the downloads.
        ShadowStatFs.registerStats(context.getFilesDir(), 100000, 50000, 50000);
        SyncSettings settings = new SyncSettings();
        settings.syncStrategy = SyncStrategy.downloadAll;
        // As the update screen starts it: the new database is swapped in before the run ends.
        settings.notifyOnChange = false;

        SyncWorker worker = new SyncWorker(context, settings, null);
        worker.start();
        // The requests answer on the main thread, which the test keeps running.
        for (int i = 0; i < 1200 && (result == null || worker.isAlive()); i++) {
            // Each round runs the queued main-thread work and then sleeps 25 ms, so 1200 rounds
            // cap the wait at about 30 seconds; it ends early only once an event has arrived and
            // the worker thread has ended.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        // On failure the assertion message is the event's message; otherwise it is the result
        // itself, or "null" if no event came.
        assertTrue(String.valueOf(result instanceof SyncFailedEvent ? ((SyncFailedEvent) result).message : result), result instanceof SyncSucceededEvent);
        Cursor assets = DatabaseManager.getHelper(context).getReadableDatabase().rawQuery("SELECT asset_id FROM assets WHERE asset_id = ?", new String[] {"a-pdf"});
        // Exactly one row for the id shows the asset was written once.
        assertEquals(1, assets.getCount());
        assets.close();
        assertTrue(new File(SessionManager.getInstance().getPathManager().basePath, "a-pdf/file.pdf").length() > 0);
    }
}
