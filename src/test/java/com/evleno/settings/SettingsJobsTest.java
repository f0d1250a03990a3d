/*
 * Drives the settings screen against the stub server, either freshly logged in or, through
 * ContentTestApp, with content already updated. The flag passed to start is kept so that stop
 * shuts down the matching setup. tap finds a preference by its key string, clicks its row in the
 * fragment's list as the list delivers a tap, and returns the preference for state checks. confirm
 * presses the positive button of the latest dialog. openSettings and tap are public and static,
 * and PasscodeJobsTest calls them. The tests check effects through the settings store, files,
 * toasts, started intents and the stub server's user record.
 */
package com.evleno.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.evleno.R;
import com.evleno.login.activity.LoginActivity;
import com.evleno.sync.updater.SyncStrategy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import app.ui.ContentTestApp;
import app.ui.GeneralSettingsFragment;
import app.ui.LoggedInApp;
import app.ui.SessionManager;
import app.ui.SettingsActivity;
import app.ui.UpdateActivity;
import com.evleno.announcements.api.GetAnnouncementApiCall;

/** The settings screen of a logged-in, updated app: each preference's handler, sign-out and the forced logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private LoggedInApp.Screens screens;
    private Activity settings;
    /**
     * Set by start and read by stop, so every test calls start before anything else.
     */
    private boolean updated;

    /** Anna logged in (with her content updated, or not yet), her settings on screen. */
    public static Activity openSettings(LoggedInApp.Screens screens) throws Exception {
        // Settings are started directly on top of whatever the screens already hold, and the top
        // screen after settling is returned.
        screens.show(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        return screens.settle();
    }

    private void start(boolean update) throws Exception {
        updated = update;
        screens = new LoggedInApp.Screens();
        if (update) {
            ContentTestApp.start();
        } else {
            LoggedInApp.startServer();
            LoggedInApp.logIn("anna.smith@acme.example");
        }
        settings = openSettings(screens);
    }

    @After
    public void stop() {
        if (updated) {
            ContentTestApp.stop();
        } else {
            LoggedInApp.stopServer();
        }
    }

    /** Taps the preference with this key in the settings list, as the list hands the tap on. */
    public static Preference tap(Activity settings, int key) {
        // The settings content fragment must be a GeneralSettingsFragment, or the cast fails.
        GeneralSettingsFragment fragment = (GeneralSettingsFragment) settings.getFragmentManager().findFragmentById(R.id.settings_content);
        Preference preference = fragment.findPreference(settings.getString(key));
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Rows are matched by identity. performItemClick runs the list's item handler as a real
        // tap would, and a key with no row clicks nothing.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == preference) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
            }
        }
        return preference;
    }

    private Activity confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return screens.settle();
    }

    @Test
    public void signOutAsksThenOpensLogin() throws Exception {
        start(false);
        tap(settings, R.string.setting_key_sign_out);
        screens.settle();
        // Sign-out first shows a confirmation; only the positive answer leads to login.
        assertTrue(screens.texts().contains(settings.getString(R.string.logout_confirm)));
        assertTrue(confirm() instanceof LoginActivity);
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void forcedLogoutBroadcastTellsWhyThenOpensLogin() throws Exception {
        start(false);
        // Sent with a receiver permission, so only receivers holding it get the logout.
        settings.sendBroadcast(new Intent("com.evleno.broadcast.LOGOUT"), "com.evleno.myexchange.permission.RECEIVE_BROADCASTS");
        screens.settle();
        assertTrue(screens.texts().contains(app.ui.TextHelper.getAppNamedString(R.string.force_logout)));
        // Dismissing the reason dialog, with no button pressed, is enough to move to login.
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(screens.settle() instanceof LoginActivity);
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void preferencesDoWhatTheirHandlersSay() throws Exception {
        start(true);
        // The store reads the same settings the preference handlers write, so it shows their
        // effects.
        GetAnnouncementApiCall.SettingsStore store = new GetAnnouncementApiCall.SettingsStore(settings, SessionManager.getSession());
        tap(settings, R.string.setting_key_sharing_send_to_self);
        assertTrue(store.getSettings().isSendToSelf());
        // The storage strategy is two-state: the tap leaves it checked and the store reports
        // downloadAll.
        assertTrue(((TwoStatePreference) tap(settings, R.string.setting_key_storage_strategy)).isChecked());
        assertEquals(SyncStrategy.downloadAll, store.getSyncStrategySettings().getSyncStrategy());

        // Downloaded files that no channel shows any more go; the content stays.
        File stale = new File(SessionManager.getSession().getPathManager().baseDir, "stale-asset");
        assertTrue(stale.mkdirs());
        tap(settings, R.string.setting_key_storage_cleanup_files);
        confirm();
        ContentTestApp.idleUntil(() -> !stale.exists());
        assertFalse(stale.exists());

        tap(settings, R.string.setting_key_storage_cleanup_shares);
        confirm();
        ContentTestApp.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(settings.getString(R.string.setting_storage_cleanup_shares_finished_success), ShadowToast.getTextOfLatestToast());

        tap(settings, R.string.setting_key_storage_cleanup_restore_collections);
        // Waits for this exact text, since an earlier toast may still be the latest one.
        ContentTestApp.idleUntil(() -> settings.getString(R.string.setting_storage_cleanup_restore_collections_finished).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(settings.getString(R.string.setting_storage_cleanup_restore_collections_finished), ShadowToast.getTextOfLatestToast());

        // Links open in the browser.
        tap(settings, R.string.setting_key_help);
        assertEquals(settings.getString(R.string.url_evleno_help), shadowOf(settings).getNextStartedActivity().getData().toString());
        tap(settings, R.string.setting_key_about);
        assertEquals(settings.getString(R.string.url_evleno_about), shadowOf(settings).getNextStartedActivity().getData().toString());
    }

    /** Types the text at the field's end, the cursor after it. */
    private static void type(EditText field, String text) {
        // Appending and then moving the cursor to the end puts the text where typing would.
        field.getText().append(text);
        field.setSelection(field.getText().length());
    }

    /** The notifications the stub server has the user subscribed to (GET user/<id> with the session's key). */
    private static String subscriptions() {
        try {
            HttpURLConnection user = (HttpURLConnection) new URL(LoggedInApp.server.baseUrl() + "user/1").openConnection();
            user.setRequestProperty("X-Evleno-Key", SessionManager.getSession().getUserInfo().apiKey);
            // The "\A" delimiter makes next return the whole body in one token.
            try (Scanner body = new Scanner(user.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                com.google.gson.JsonElement subscribed = new com.google.gson.JsonParser().parse(body.next()).getAsJsonObject().get("notificationSubscriptions");
                // A missing field reads as an empty string, so the contains checks simply fail.
                return subscribed == null ? "" : subscribed.getAsString();
            }
        } catch (java.io.IOException e) {
            // An IO failure becomes an AssertionError so it fails the test.
            throw new AssertionError(e);
        }
    }

    @Test
    public void sharingNotificationPrivacyLicencesAndDownloadPreferencesDoWhatTheirHandlersSay() throws Exception {
        start(false);
        GetAnnouncementApiCall.SettingsStore store = new GetAnnouncementApiCall.SettingsStore(settings, SessionManager.getSession());

        // BCC addresses: an invalid one keeps the dialog with an error; valid ones are saved.
        tap(settings, R.string.setting_key_sharing_bcc_addresses);
        AlertDialog bcc = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText addresses = bcc.findViewById(R.id.input);
        type(addresses, "not-an-address");
        bcc.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An invalid address puts an error on the field, and the dialog stays open.
        assertEquals(settings.getString(R.string.crm_email_invalid), addresses.getError().toString());
        assertTrue(bcc.isShowing());
        ((app.ui.ContactTokenView) addresses).clear();
        // The main looper is idled after clearing, before the valid address is typed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(addresses, "bcc@acme.example");
        bcc.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("bcc@acme.example", store.getSettings().getEmailCrmAddresses());

        // Notifications of viewed showcases off: the server is told the user's subscriptions.
        tap(settings, R.string.setting_key_sharing_notifications_viewed);
        // The server is updated asynchronously. The wait lasts until reshared is still subscribed
        // and viewed has gone.
        LoggedInApp.waitFor(() -> subscriptions().contains("showcase-reshared") && !subscriptions().contains("showcase-viewed"));
        assertFalse(store.getSettings().areShowcaseNotificationsViewed());
        assertTrue(subscriptions(), subscriptions().contains("showcase-reshared") && !subscriptions().contains("showcase-viewed"));

        // The privacy link is the organisation's policy (from the user's details).
        tap(settings, R.string.setting_key_privacy);
        // The privacy link comes from the stub user's details, not from a string resource.
        assertEquals("https://acme.example/privacy", shadowOf(settings).getNextStartedActivity().getData().toString());

        tap(settings, R.string.setting_key_app_licenses);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.DialogFragment licences = (android.app.DialogFragment) settings.getFragmentManager().findFragmentByTag("open_source_licenses");
        // The licences dialog's first child is a WebView that loads the bundled licences asset.
        WebView page = (WebView) ((android.view.ViewGroup) licences.getView()).getChildAt(0);
        assertEquals("file:///android_asset/licenses.html", shadowOf(page).getLastLoadedUrl());

        tap(settings, R.string.setting_key_storage_download);
        Intent update = shadowOf(settings).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        // The download preference starts UpdateActivity with the downloadAll strategy id in the
        // custom_sync_strategy extra.
        assertEquals(SyncStrategy.downloadAll.id, update.getIntExtra("custom_sync_strategy", -1));
    }
}
