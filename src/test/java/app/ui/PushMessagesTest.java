/*
 * Drives push handling end to end under Robolectric against the shared test app. The push helper
 * feeds a RemoteMessage into PushMessageService, waits until the notification manager holds one
 * more notification, and returns the one whose title matches. The tests then follow that
 * notification's content intents into the screens they open. Announcement pushes lead to the
 * detail screen with home beneath it, and showcase pushes lead to LoadingShowcaseDataActivity with
 * their extras. A token refresh is checked by polling the user record on the server until the
 * stored push id matches.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evleno.R;
import com.evleno.activities.HomeActivity;
import com.evleno.model.SPUserInfo;
import com.evleno.showcasereports.activities.LoadingShowcaseDataActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import okhttp3.Request;
import okhttp3.Response;

/**
 * Push messages: each kind shows its notification, which opens its screen (an announcement's detail
 * above home's announcements, a showcase's loading screen); a refreshed push token is posted to the
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    /**
     * Robolectric's application context; the push helper resolves DownloadNotifier from it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // Starts the shared test app for every test here; stop() shuts it down after each one.
        ContentTestApp.start();
    }

    @After
    public void stop() {
        ContentTestApp.stop();
    }

    @Test
    public void anAnnouncementPushIsShownAndOpensTheAnnouncement() throws Exception {
        Notification shown = push("an1", "1", "New brochure", "The product brochure was updated.");
        assertEquals("New brochure", shown.extras.getString(Notification.EXTRA_TITLE));

        // getSavedIntents returns the whole stack the pending intent launches, so the last entry
        // is the announcement detail and the first is home beneath it.
        Intent[] opened = shadowOf(shown.contentIntent).getSavedIntents();
        Intent detail = opened[opened.length - 1];
        AnnouncementDetailActivity screen = Robolectric.buildActivity(AnnouncementDetailActivity.class, detail).setup().get();
        TextView message = screen.findViewById(R.id.tv_announcement_message);
        // The message text is filled in asynchronously, so the test idles until it is non-empty
        // before comparing.
        ContentTestApp.idleUntil(() -> message.getText().length() > 0);
        assertEquals("The product brochure was updated.", message.getText().toString());

        // Below the detail, home opens on the announcements.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, opened[0]).setup().get();
        assertNotNull(ContentTestApp.find(home.getSupportFragmentManager(), AnnouncementsFragment.class));
    }

    @Test
    public void showcaseViewedAndResharedPushesOpenTheShowcaseLoadingScreen() throws Exception {
        Notification viewed = push("sh1", "5", "Your showcase was viewed", "Dana Lee opened it.");
        // Event "5" is the viewed kind: its intent carries the pushed id under
        // showcase_share_evleno_id and the event number under from_fcm_notification.
        Intent open = shadowOf(viewed.contentIntent).getSavedIntent();
        assertEquals(LoadingShowcaseDataActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("sh1", open.getStringExtra("showcase_share_evleno_id"));
        assertEquals(5, open.getIntExtra("from_fcm_notification", 0));

        // Event "6" is the reshared kind, and it puts the pushed id under showcase_evleno_id
        // instead.
        Notification reshared = push("cat1", "6", "Your showcase was shared on", "Dana Lee shared it.");
        open = shadowOf(reshared.contentIntent).getSavedIntent();
        assertEquals(LoadingShowcaseDataActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("cat1", open.getStringExtra("showcase_evleno_id"));
    }

    @Test
    public void aRefreshedTokenIsPostedToTheServer() throws Exception {
        // Calls the refresh callback directly; the service then posts the current token, which is
        // compared with what the server ends up storing.
        Robolectric.setupService(TokenRefreshService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        SPUserInfo user = SessionManager.getInstance().getUserInfo();
        // Reads the user record back with the same bearer key and the extra headers UnreadSummary
        // adds to app requests.
        Request.Builder get = new Request.Builder().url(user.environment.getBaseUrl() + "user/" + user.userId)
                .header("Authorization", "Bearer " + user.apiKeyV3);
        UnreadSummary.addRequestHeaders(user, get);
        String[] stored = {null};
        // The token is posted in the background, so the GET is repeated until the stored
        // device_pn_id contains it; any failed call aborts the test with an AssertionError.
        ContentTestApp.idleUntil(() -> {
            try (Response response = OkHttpUtils.getClient().newCall(get.build()).execute()) {
                // Concatenating the JsonElement with an empty string gives its JSON text, so a
                // string value keeps its quotes (token abc reads as "abc"), and a missing field
                // gives "null".
                stored[0] = new JsonParser().parse(response.body().string()).getAsJsonObject().get("device_pn_id") + "";
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return stored[0].contains(token);
        });
        // The expected value is therefore the token wrapped in quotes.
        assertEquals("\"" + token + "\"", stored[0]);
    }

    /** The push service receives a message with these entries (in the order FcmNotificationParsingTest shows). */
    private Notification push(String id, String event, String title, String body) {
        // Keys k1 to k4 carry the id, event number, title and body, in the order the service
        // parses them.
        Bundle extras = new Bundle();
        extras.putString("k1", id);
        extras.putString("k2", event);
        extras.putString("k3", title);
        extras.putString("k4", body);
        extras.putString("google.message_id", "0:1");
        DownloadNotifier notifier = DownloadNotifier.getInstance(context);
        // Counting first lets the wait below notice the new notification even when earlier pushes
        // in the same test are still showing.
        int before = shadowOf(notifier.notificationManager).size();
        Robolectric.setupService(PushMessageService.class).onMessageReceived(new RemoteMessage(extras));
        ContentTestApp.idleUntil(() -> shadowOf(notifier.notificationManager).size() > before);
        Notification shown = null;
        // Depending on its kind, the title may be in EXTRA_TITLE or EXTRA_TEXT, so both are
        // checked; with several matches, the last one in iteration order wins.
        for (Notification notification : shadowOf(notifier.notificationManager).getAllNotifications()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TEXT)) || title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                shown = notification;
            }
        }
        // The title serves as the failure message, naming which push produced no notification.
        assertTrue(title, shown != null);
        return shown;
    }
}
