/*
 * Opens universal links at LaunchActivity for a signed-in user. Full setup of each link first has
 * to be shown to end at the organisation check. Each test then creates LaunchActivity from the
 * same intent and calls the callback that check would lead to: finishView or showDialog for the
 * same organisation, showTitledMessage for another one. Started intents are taken from the
 * application shadow and played through LoggedInApp.Screens, whose settle returns the activity the
 * app ends on.
 */
package com.evleno.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.evleno.activities.HomeActivity;
import com.evleno.activities.LaunchActivity;
import com.evleno.content.asset.activities.AssetActivity;
import com.evleno.login.SsoAndDemoJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.ui.AddAccountActivity;
import app.ui.AnnouncementDetailActivity;
import app.ui.ContentTestApp;
import app.ui.LoggedInApp;
import app.ui.SessionManager;

/**
 * Universal links of a logged-in user. DeeplinkPresenter checks the link's organisation against the
 * session's with SPEnvironment.parse (hidden strings): each link stops there; behind the check the
 * launch screen does what the presenter asks of it for that link.
 */
@RunWith(RobolectricTestRunner.class)
public class UniversalLinkJobsTest {

    /**
     * Builds an explicit view intent: the URL is the data, and setClass sends it to LaunchActivity
     * as the system would for a link.
     */
    private static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class);
    }

    @Test
    public void assetAndAnnouncementLinksOpenTheirScreens() throws Exception {
        LoggedInApp.Screens screens = new LoggedInApp.Screens();
        ContentTestApp.start();
        try {
            Intent asset = link("https://acme.evleno.com/x/asset/a-pdf");
            // After full setup stops at the check, the rest of the test uses activities that were
            // only created, not resumed.
            SsoAndDemoJobsTest.assertStopsAtHiddenStrings(() -> Robolectric.buildActivity(LaunchActivity.class, asset).setup());

            // Same organisation, an asset link: home, which opens the asset.
            Robolectric.buildActivity(LaunchActivity.class, asset).create().get().finishView();
            // Intents started from the launch screen are read from the application's shadow, in
            // the order they were started.
            Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
            screens.show(home);
            Activity opened = screens.settle();
            assertTrue(opened.getClass().getName(), opened instanceof AssetActivity);
            assertEquals("evleno://file/a-pdf", opened.getIntent().getDataString());

            // An announcement-asset link (announcement an1, asset a-pdf): the announcement, with its asset.
            Robolectric.buildActivity(LaunchActivity.class, asset).create().get().showDialog("an1", "a-pdf");
            Intent announcement = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(AnnouncementDetailActivity.class.getName(), announcement.getComponent().getClassName());
            screens.show(announcement);
            Activity withAsset = screens.settle();
            // The asset screen reached from the announcement is a new instance, not the one opened
            // from home, and it carries the same asset URI.
            assertTrue(withAsset.getClass().getName(), withAsset instanceof AssetActivity && withAsset != opened);
            assertEquals("evleno://file/a-pdf", withAsset.getIntent().getDataString());
        } finally {
            ContentTestApp.stop();
        }
    }

    @Test
    public void linkOfAnotherOrganisationOffersToLogOutAndAddIt() throws Exception {
        new LoggedInApp.Screens();
        LoggedInApp.startServer();
        try {
            // Logs in at organisation acme, so a globex link belongs to another organisation.
            LoggedInApp.logIn("anna.smith@acme.example");
            Intent globex = link("https://globex.evleno.com/x/asset/7");
            SsoAndDemoJobsTest.assertStopsAtHiddenStrings(() -> Robolectric.buildActivity(LaunchActivity.class, globex).setup());

            LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, globex).create().get();
            // Passes the link's organisation and then the session's; the dialog title names the
            // link's organisation.
            launch.showTitledMessage("globex", "acme");
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Switch to globex?", shadowOf(dialog).getTitle().toString());

            // Cancel keeps the session and goes home; log out ends it and adds the link's organisation.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            assertEquals(HomeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
            // The cancel tap closed the first dialog, so a new LaunchActivity shows it again for
            // the log-out choice.
            launch = Robolectric.buildActivity(LaunchActivity.class, globex).create().get();
            launch.showTitledMessage("globex", "acme");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Logging out ends the session and starts AddAccountActivity with the link's
            // organisation in the "ACCOUNT_NAME" extra.
            assertFalse(SessionManager.getInstance().isLoggedIn());
            Intent addAccount = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(AddAccountActivity.class.getName(), addAccount.getComponent().getClassName());
            assertEquals("globex", addAccount.getStringExtra("ACCOUNT_NAME"));
        } finally {
            LoggedInApp.stopServer();
        }
    }
}
