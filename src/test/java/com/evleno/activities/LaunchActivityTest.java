/*
 * Drives the launcher activity under Robolectric and reads where it routes from the next activity
 * the shadow application recorded. Without a session it opens login, or for a link it shows the
 * cannot-open dialog and then the link organisation's add-account screen. With a stored session it
 * opens home, or the update screen while an update is forced. After a fresh login it opens the
 * update screen. Tests that need a server or signed-in content start it themselves and stop it in
 * finally, so it is stopped even when an assertion fails.
 */
package com.evleno.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.RestrictionsManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.evleno.login.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.ui.AddAccountActivity;
import app.ui.ContentTestApp;
import app.ui.SyncRunningFlag;
import app.ui.LoggedInApp;
import app.ui.UpdateActivity;
import app.ui.MainApplication;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Before
    public void noManagedRestrictions() {
        // A device without a device-management policy has an empty restrictions bundle.
        RestrictionsManager restrictions = (RestrictionsManager) RuntimeEnvironment.getApplication().getSystemService(Context.RESTRICTIONS_SERVICE);
        // An empty bundle gives the app no managed settings to apply during launch.
        shadowOf(restrictions).setApplicationRestrictions(new Bundle());
    }

    @Test
    public void launcherStartWithoutSessionOpensLogin() {
        Application application = RuntimeEnvironment.getApplication();
        // TestMainApplication extends MainApplication, so this holds when Robolectric picks the
        // test application.
        assertTrue(application instanceof MainApplication);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, launch).setup();

        Intent next = shadowOf(application).getNextStartedActivity();
        // Each getNextStartedActivity call pops one recorded start; here it is the first, the
        // login screen.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The launcher finishes itself once it has handed over, so it does not stay on the back
        // stack.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void universalLinkWithoutSessionShowsCannotOpenThenAddsTheLinksOrganisation() {
        Application application = RuntimeEnvironment.getApplication();
        // The organisation comes from the link's host, as the ACCOUNT_NAME asserted below shows.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://acme.evleno.com/x/asset/42"));
        Robolectric.buildActivity(LaunchActivity.class, link).setup();

        // Not logged in: the "cannot open link" dialog comes first; closing it opens the login of
        // the link's organisation.
        ShadowDialog.getLatestDialog().dismiss();
        // Runs what the dismissal posted to the main looper, which is what starts the next
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(application).getNextStartedActivity();
        assertEquals(AddAccountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("acme", next.getStringExtra("ACCOUNT_NAME"));
    }

    @Test
    public void storedSessionOpensHomeAndTheUpdateScreenWhileAnUpdateIsForced() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        new LoggedInApp.Screens();
        ContentTestApp.start();
        try {
            Robolectric.buildActivity(LaunchActivity.class, launch).setup();
            // Popping this start means the check after the second launch reads only that launch's
            // own start.
            assertEquals(HomeActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());

            // A static flag; while it is on, the same launch goes to the update screen instead of
            // home.
            SyncRunningFlag.enabled = true;
            Robolectric.buildActivity(LaunchActivity.class, launch).setup();
            assertEquals(UpdateActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Reset even when an assertion fails, since the static outlives the test.
            SyncRunningFlag.enabled = false;
            ContentTestApp.stop();
        }
    }

    @Test
    public void newLoginOpensThePendingUpdate() throws Exception {
        LoggedInApp.startServer();
        try {
            new LoggedInApp.Screens();
            // A user who has just logged in has had no content update yet, so the launch goes to
            // the update screen and not home.
            LoggedInApp.logIn("anna.smith@acme.example");
            Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
            assertEquals(UpdateActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            LoggedInApp.stopServer();
        }
    }
}
