/*
 * Checks that AnnouncementsRequest makes the local announcements store match the server. An
 * announcement stored before the fetch ("an3") is gone afterwards, and the stored ids come back in
 * the order asserted. logIn is static because other code reuses it: ContentTestApp.start calls it
 * to put Anna's session in place before its own work.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import com.evleno.announcements.model.Announcement;
import com.evleno.model.SPUserInfo;
import com.evleno.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The announcements fetch: the server's list is kept in the local (Realm) store, newest first, without archived ones. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsSyncTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // The server started here is the one logIn takes its API key from; stopServer after each
        // test pairs with it.
        server = LoggedInApp.startServer();
    }

    @After
    public void stopServer() {
        LoggedInApp.stopServer();
    }

    @Test
    public void fetchStoresNewAnnouncementsAndDropsArchivedOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Logs in before anything is stored, so the store and the request both run under Anna's
        // session.
        logIn(server);
        // Stored before it was archived on the server.
        Announcement old = new Announcement();
        old.evlenoId = "an3";
        old.type = 1;
        new AnnouncementsRealmRepo(context).insertAnnouncement(old);

        // Comparing with Boolean.TRUE rather than using assertTrue also fails cleanly when execute
        // returns null.
        assertEquals(Boolean.TRUE, V3ApiClient.getInstance().execute(new AnnouncementsRequest()));

        // Ids are collected in the order the store returns them.
        List<String> ids = new ArrayList<>();
        for (Announcement announcement : new AnnouncementsRealmRepo(context).getAllAnnouncements().announcements) {
            ids.add(announcement.evlenoId);
        }
        // The list comparison is ordered: "an2" must come before "an1", and "an3" must be absent.
        assertEquals(Arrays.asList("an2", "an1"), ids);
    }

    /** Signs Anna in on the stub server and makes her the app's session, with her V3 key. */
    static void logIn(StubServer server) throws Exception {
        // A fixed ANDROID_ID, so the value read back from Settings.Secure is the same on every
        // run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        SPUserInfo user = SessionManager.getInstance().getUserInfo();
        user.environment = LoggedInApp.acme();
        // The key comes from the running StubServer, so logIn must be called after the server has
        // started.
        user.apiKey = JsonApiRequestTest.apiKey(server);
        user.userId = 1;
        user.organisationId = 12;
        user.username = "anna.smith";
        user.contactName = "Anna Smith";
        user.organisationAlias = "acme";
        // The edited user is saved first; SessionManager.update then rebuilds the session from it.
        SPUserInfo.save(RuntimeEnvironment.getApplication(), user);
        SessionManager.update();
        // The last step of logging in runs the V3 request built from the new key and alias; its
        // result is not checked.
        V3ApiClient.getInstance().execute(V3ApiClient.createV3Request(user.apiKey, user.organisationAlias));
    }
}
