package app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evleno.stubserver.StubServer;
import com.evleno.sync.model.SyncFailedEvent;
import com.evleno.sync.model.SyncSucceededEvent;
import com.evleno.sync.updater.SyncStrategy;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.function.BooleanSupplier;

/** Where the content jobs start: Anna logged in on the stub server, her content updated and downloaded. */
public final class ContentTestApp {
    private ContentTestApp() {
    }

    public static StubServer server;

    public static void start() throws Exception {
        server = LoggedInApp.startServer();
        AnnouncementsSyncTest.logIn(server);
        Context context = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(context.getFilesDir(), 100000, 50000, 50000);
        SyncSettings settings = new SyncSettings();
        settings.syncStrategy = SyncStrategy.downloadAll;
        settings.notifyOnChange = false;
        ContentTestApp subscriber = new ContentTestApp();
        EventBus.getDefault().register(subscriber);
        SyncWorker worker = new SyncWorker(context, settings, null);
        worker.start();
        // The update may take longer than one wait on a busy machine: up to three.
        for (int i = 0; i < 3 && (subscriber.result == null || worker.isAlive()); i++) {
            idleUntil(() -> subscriber.result != null && !worker.isAlive());
        }
        EventBus.getDefault().unregister(subscriber);
        if (!(subscriber.result instanceof SyncSucceededEvent)) {
            throw new AssertionError("update failed: " + ((SyncFailedEvent) subscriber.result).message);
        }
        // As UpdateActivity does when the update succeeds: the session is built again on the new files.
        SessionManager.update();
    }

    private Object result;

    public void onEvent(SyncSucceededEvent event) {
        result = event;
    }

    public void onEvent(SyncFailedEvent event) {
        result = event;
    }

    public static void stop() {
        LoggedInApp.stopServer();
    }

    /** Runs the main looper until done holds: background work answers through it. */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 4000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
