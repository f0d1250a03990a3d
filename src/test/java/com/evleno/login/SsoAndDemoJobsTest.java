/*
 * Drives the sign-in flows end to end against the stub server that LoggedInApp starts before each
 * test and stops after it, reading what is on screen through a Screens helper created for each
 * test. openOption walks from the launcher to the add-account screen and returns the browser
 * intent that a sign-in option starts. signInInBrowser then acts as the browser: it requests that
 * page itself and hands the server's redirect to AuthRedirectActivity. The session checks read
 * SessionManager's global state. The demo tests expect the continue tap to throw from
 * SPEnvironment.parseWithFallback, and assertStopsAtHiddenStrings checks this from the stack
 * trace.
 */
package com.evleno.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.evleno.R;
import com.evleno.activities.HomeActivity;
import com.evleno.login.activity.AuthRedirectActivity;
import com.evleno.login.activity.DemoActivity;
import com.evleno.login.activity.ForcedDemoActivity;
import com.evleno.login.activity.LoginActivity;
import com.evleno.login.fragments.addaccount.AddAccountOrganisationFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ui.AddAccountActivity;
import app.ui.LeadSignupCall;
import app.ui.LoggedInApp;
import app.ui.SessionManager;
import app.ui.UpdateActivity;

/** Single sign-on (Salesforce, SAML) through the browser tab and the redirect back; the demo lead form and forced demo mode. */
@RunWith(RobolectricTestRunner.class)
public class SsoAndDemoJobsTest {
    private LoggedInApp.Screens screens;

    @Before
    public void start() throws Exception {
        // Started before any screen launches, because every flow below reaches the server, either
        // through the app or directly over HTTP.
        LoggedInApp.startServer();
        screens = new LoggedInApp.Screens();
    }

    @After
    public void stop() {
        // Paired with startServer in setup, so each test runs against a freshly started server.
        LoggedInApp.stopServer();
    }

    /**
     * From the launcher to organisation "acme"'s options (behind SPEnvironment.parse; a second time the
     * flow remembers them), taps the option: the tab it opens.
     */
    private Intent openOption(int optionId) throws Exception {
        Activity login = screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        login.findViewById(R.id.button_login).performClick();
        AddAccountActivity addAccount = (AddAccountActivity) screens.settle();
        // The environment is injected into the presenter only when the fragment tagged "login" is
        // the organisation page, so no organisation name is typed and parsed. Otherwise the option
        // buttons are already on screen.
        if (addAccount.getSupportFragmentManager().findFragmentByTag("login") instanceof AddAccountOrganisationFragment) {
            addAccount.presenter.setEnvironment(LoggedInApp.acme(),
                    (AddAccountOrganisationFragment) addAccount.getSupportFragmentManager().findFragmentByTag("login"));
            screens.settle();
        }
        addAccount.findViewById(optionId).performClick();
        // Tapping an option finishes the add-account screen. The tab is read from Robolectric's
        // record of started activities, which gives null if nothing was started.
        assertTrue(addAccount.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The browser signs the user in on the page the tab opened and follows the server's redirect into the app. */
    private Activity signInInBrowser(Intent tab, String username) throws Exception {
        // Adds the username the stub page signs in and turns off redirect following, so the 302
        // and its Location header can be read rather than fetched.
        HttpURLConnection page = (HttpURLConnection) new URL(tab.getData().buildUpon().appendQueryParameter("username", username).build().toString()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        // The Location is a link back into the app, so it is delivered straight to
        // AuthRedirectActivity, the way the system would route it.
        screens.show(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")))
                .setClass(RuntimeEnvironment.getApplication(), AuthRedirectActivity.class));
        return screens.settle();
    }

    @Test
    public void salesforceSignInInTheTabLogsInWithItsTokens() throws Exception {
        Intent tab = openOption(R.id.salesforce_account);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        // The tab must open the server's SSO path for organisation 1. The multi-CRM flag travels
        // both as a query parameter and in the browser header bundle.
        assertTrue(tab.getDataString(), tab.getDataString().startsWith(LoggedInApp.server.baseUrl() + "login/sso/1?"));
        assertEquals("1", tab.getData().getQueryParameter("evleno-multi-crm"));
        assertEquals("1", tab.getBundleExtra(Browser.EXTRA_HEADERS).getString("X-Evleno-Multi-Crm"));

        Activity next = signInInBrowser(tab, "anna@acme-sf.example");
        // After login the app may show either the update screen or home, and either one passes.
        assertTrue(next.getClass().getName(), next instanceof UpdateActivity || next instanceof HomeActivity);
        assertTrue(SessionManager.getInstance().isLoggedIn());
        // The tokens carried by the redirect must have produced a session for user 1 whose
        // Salesforce service URL matches the one the stub server reports.
        assertEquals(1, SessionManager.getSession().getUserInfo().userId);
        assertEquals(LoggedInApp.server.salesforceUrl(), SessionManager.getSession().getUserInfo().salesforceAuthInfo.serviceUrl);
    }

    @Test
    public void failedSignInsComeBackAsTheirReason() throws Exception {
        // SAML: the server's error code and message.
        signInInBrowser(openOption(R.id.saml_account), "nobody@acme.example");
        // The reason shown repeats the unknown username, so the text comes from the server's error
        // message.
        assertTrue(screens.texts().toString(), screens.texts().contains("Unknown user nobody@acme.example"));
        assertFalse(SessionManager.getInstance().isLoggedIn());

        // Salesforce: a user without access to the organisation's Salesforce.
        Activity addAccount = screens.top();
        signInInBrowser(openOption(R.id.salesforce_account), "stranger@other-sf.example");
        assertTrue(screens.texts().toString(), screens.texts().contains(addAccount.getString(R.string.setting_crm_salesforce_login_failed_noacces)));
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    /** Runs the step and checks that it stops where SPEnvironment parses an organisation name (its hosts are hidden strings). */
    public static void assertStopsAtHiddenStrings(Runnable step) {
        // Passes only when the step throws a RuntimeException whose stack trace runs through
        // parseWithFallback; any other exception propagates.
        try {
            step.run();
        } catch (RuntimeException e) {
            assertTrue(Arrays.toString(e.getStackTrace()), Arrays.toString(e.getStackTrace()).contains("SPEnvironment.parseWithFallback"));
            return;
        } finally {
            // ButterKnife takes the next click once the main looper has run.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // Reached only when the step finished without throwing.
        throw new AssertionError("went past SPEnvironment.parse");
    }

    @Test
    public void leadFormSendsTheLeadThenTheDemoLoginStopsAtTheHiddenEnvironment() throws Exception {
        // The vendor's lead server: one on this machine that keeps what it receives.
        List<String> leads = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port, which is read back when the URL property is
        // built.
        HttpServer leadServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        leadServer.createContext("/signup/lead", exchange -> {
            // The body is form-decoded before it is kept, so the checks below can match the plain
            // email and position.
            leads.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
            // A length of 2 matches the two-byte "{}" body written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        leadServer.start();
        // The lead request is pointed at this local server through LeadSignupCall's system
        // property. The property is cleared in finally so later tests do not inherit it.
        System.setProperty(LeadSignupCall.URL_PROPERTY, "http://127.0.0.1:" + leadServer.getAddress().getPort() + "/signup/lead");
        try {
            // The login screen's demo button (hidden by the screen) opens the lead form.
            LoginActivity login = (LoginActivity) screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            // The handler is called directly because the screen hides the demo button.
            login.onDemoClicked();
            Activity demo = screens.settle();
            assertTrue(demo instanceof DemoActivity);
            ((EditText) demo.findViewById(R.id.edittext_demo_email)).setText("lina.berg@fabrikam.example");
            ((Spinner) demo.findViewById(R.id.spinner)).setSelection(1);
            screens.settle();
            // With only email and position filled in, continue stays disabled. Accepting the terms
            // is what enables it.
            assertFalse(demo.findViewById(R.id.button_continue).isEnabled());
            ((CompoundButton) demo.findViewById(R.id.switch_accept_terms)).setChecked(true);
            assertTrue(demo.findViewById(R.id.button_continue).isEnabled());

            assertStopsAtHiddenStrings(() -> demo.findViewById(R.id.button_continue).performClick());
            // The lead arrives asynchronously, so the test waits until the server has recorded one
            // before inspecting it.
            LoggedInApp.waitFor(() -> !leads.isEmpty());
            // The expected position is the key in demo_work_items_keys at the spinner's selected
            // item id.
            String position = demo.getResources().getStringArray(R.array.demo_work_items_keys)[(int) ((Spinner) demo.findViewById(R.id.spinner)).getSelectedItemId()];
            // The authkey is checked only for presence, not for its value.
            assertTrue(leads.toString(), leads.get(0).contains("email=lina.berg@fabrikam.example") && leads.get(0).contains("position=" + position)
                    && leads.get(0).contains("device=Android") && leads.get(0).contains("authkey="));
        } finally {
            System.clearProperty(LeadSignupCall.URL_PROPERTY);
            leadServer.stop(0);
        }
    }

    @Test
    public void forcedDemoModeShowsOnlyTheDemoWhoseLoginStopsAtTheHiddenEnvironment() throws Exception {
        // The managed restrictions hold an empty organisation with demo mode on. With these, the
        // launcher opens ForcedDemoActivity instead of the login screen.
        Bundle restrictions = new Bundle();
        restrictions.putString("com.evleno.organisation", "");
        restrictions.putBoolean("com.evleno.demoMode", true);
        shadowOf((android.content.RestrictionsManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.RESTRICTIONS_SERVICE))
                .setApplicationRestrictions(restrictions);
        Activity demo = screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(demo.getClass().getName(), demo instanceof ForcedDemoActivity);
        assertStopsAtHiddenStrings(() -> demo.findViewById(R.id.button_continue).performClick());
    }
}
