package app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.evleno.model.SPUserInfo;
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
        start(null);
    }

    /** As start(), with this user of the stub data (user name) in Anna's place. */
    public static void start(String userName) throws Exception {
        server = LoggedInApp.startServer();
        AnnouncementsSyncTest.logIn(server);
        if (userName != null) {
            logIn(userName);
        }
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

    /** Makes this user of the stub data (user name) the app's session in place of the one logged in, as AnnouncementsSyncTest.logIn makes Anna. */
    public static void logIn(String userName) throws Exception {
        SPUserInfo user = SessionManager.getInstance().getUserInfo();
        try (okhttp3.Response response = OkHttpUtils.getClient().newCall(new okhttp3.Request.Builder().url(LoggedInApp.server.baseUrl() + "login").post(new okhttp3.FormBody.Builder()
                .add("organisation", "acme").add("username", userName).add("password", LoggedInApp.password(userName + "@acme.example")).build()).build()).execute()) {
            com.google.gson.JsonObject login = new com.google.gson.JsonParser().parse(response.body().string()).getAsJsonObject();
            user.apiKey = login.get("apiKey").getAsString();
            user.userId = login.get("userId").getAsInt();
        }
        user.username = userName;
        user.contactName = userName;
        SPUserInfo.save(RuntimeEnvironment.getApplication(), user);
        SessionManager.update();
        V3ApiClient.getInstance().execute(V3ApiClient.createV3Request(user.apiKey, user.organisationAlias));
    }

    /** The first fragment of this type in the manager or, through added fragments, their children. */
    public static <T> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            T found = fragment == null ? null : type.isInstance(fragment) ? type.cast(fragment) : fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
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
