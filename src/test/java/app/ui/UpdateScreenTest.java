package app.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evleno.R;
import com.evleno.model.SPUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The update screen: a user without channels is told so when the content update finds none. */
@RunWith(RobolectricTestRunner.class)
public class UpdateScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        LoggedInApp.startServer();
        new LoggedInApp.Screens();
    }

    @After
    public void stop() {
        LoggedInApp.stopServer();
    }

    /** Runs the update screen as UpdateActivity.start opens it and returns the text of the dialog it ends on. */
    private String update() throws Exception {
        Robolectric.buildActivity(UpdateActivity.class, new Intent(context, UpdateActivity.class).putExtra("request_update_home", true)).setup();
        LoggedInApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void userWithoutChannelsIsToldSo() throws Exception {
        // Cara signs in and becomes the app's session, as AnnouncementsSyncTest.logIn makes Anna.
        SPUserInfo user = SessionManager.getInstance().getUserInfo();
        user.environment = LoggedInApp.acme();
        try (okhttp3.Response response = OkHttpUtils.getClient().newCall(new okhttp3.Request.Builder().url(LoggedInApp.server.baseUrl() + "login")
                .post(new okhttp3.FormBody.Builder().add("organisation", "acme").add("username", "cara.white").add("password", "spring2024").build()).build()).execute()) {
            user.userId = new com.google.gson.JsonParser().parse(response.body().string()).getAsJsonObject().get("apiKey").getAsString();
        }
        user.userEmail = "acme";
        user.refreshToken = "cara.white";
        user.instanceUrl = "Cara White";
        user.pointsBalance = 3;
        user.sessionLevel = 12;
        SPUserInfo.save(context, user);
        SessionManager.update();
        V3ApiClient.getInstance().execute(V3ApiClient.createV3Request(user.userId, user.userEmail));
        assertEquals(context.getString(R.string.update_failed_no_content_profiles), update());
    }
}
