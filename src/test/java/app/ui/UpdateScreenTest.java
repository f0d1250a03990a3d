package app.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evleno.R;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.sync.updater.SyncStrategy;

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
        AnnouncementsSyncTest.logIn(LoggedInApp.server);
        ContentTestApp.logIn("cara.white");
        assertEquals(context.getString(R.string.update_failed_no_content_profiles), update());
    }

    @Test
    public void fileTheServerCannotSendEndsTheUpdateWithItsMessage() throws Exception {
        AnnouncementsSyncTest.logIn(LoggedInApp.server);
        ContentTestApp.logIn("eve.clark");                                   // the server can't send her "Price list"
        // She chose in the settings to have every file downloaded with the update.
        new GetAnnouncementApiCall.SettingsStore(context, SessionManager.getSession()).getSyncStrategySettings().setSyncStrategy(SyncStrategy.downloadAll);
        assertEquals(context.getString(R.string.update_failed_text), update());
    }
}
