/*
 * Runs login through the app's own screens against a local test server that is started before each
 * test and stopped after it. Steps go through LoggedInApp.Screens, whose settle returns the
 * activity the app has come to rest on. loginForm, submit and click are the shared steps: reaching
 * the username form for organisation acme, entering credentials, and pressing a button of the
 * latest dialog. The tests cover an expired password changed in a dialog and then privacy consent,
 * a wrong password and an account already in use, and the forgot-password form.
 */
package com.evleno.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.evleno.R;
import com.evleno.activities.HomeActivity;
import com.evleno.login.fragments.addaccount.AddAccountOrganisationFragment;
import com.evleno.login.fragments.addaccount.AddEvlenoAccountFragment;
import com.evleno.login.fragments.addaccount.ResetPasswordAuthFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.ui.AddAccountActivity;
import app.ui.AppDialogFragment;
import app.ui.LoggedInApp;
import app.ui.SessionManager;
import app.ui.UpdateActivity;

/** Login through the app's screens: username and password, its errors, password change, consent, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Created after the server is running; every helper settles through it after acting.
     */
    private LoggedInApp.Screens screens;

    @Before
    public void start() throws Exception {
        LoggedInApp.startServer();
        screens = new LoggedInApp.Screens();
    }

    @After
    public void stop() {
        LoggedInApp.stopServer();
    }

    /** From the launcher to the username form of organisation "acme" (behind SPEnvironment.parse). */
    static AddAccountActivity loginForm(LoggedInApp.Screens screens, int optionId) throws Exception {
        // Starts from the launcher intent; its login button leads to AddAccountActivity.
        Activity login = screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        login.findViewById(R.id.button_login).performClick();
        AddAccountActivity addAccount = (AddAccountActivity) screens.settle();
        // Sets organisation acme through the presenter rather than the organisation form, handing
        // it the fragment tagged "login"; optionId then picks the kind of sign-in, such as
        // R.id.evleno_account.
        addAccount.presenter.setEnvironment(LoggedInApp.acme(),
                (AddAccountOrganisationFragment) addAccount.getSupportFragmentManager().findFragmentByTag("login"));
        screens.settle();
        addAccount.findViewById(optionId).performClick();
        screens.settle();
        return addAccount;
    }

    /**
     * Fills in username and password, presses login, and returns whatever activity the app settles
     * on, which need not be the form.
     */
    private Activity submit(Activity form, String user, String password) throws Exception {
        ((EditText) form.findViewById(R.id.edittext_login_username)).setText(user);
        ((EditText) form.findViewById(R.id.edittext_login_password)).setText(password);
        form.findViewById(R.id.button_login).performClick();
        return screens.settle();
    }

    /** A tap: the click, then the main looper runs (ButterKnife takes one click a frame). */
    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity click(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        return screens.settle();
    }

    /**
     * The privacy consent is an AppDialogFragment tagged "consentDialogFragment", and its views
     * are looked up in its dialog rather than in the activity.
     */
    private static View consent(Activity activity, int view) {
        return ((AppDialogFragment) ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("consentDialogFragment")).getDialog().findViewById(view);
    }

    @Test
    public void expiredPasswordIsChangedAndConsentDeclinedLogsOutThenGivenReachesHome() throws Exception {
        String ben = "ben.jones@acme.example";
        // An expired password is reported in a dialog; its positive button opens the
        // reset-password dialog with the username already filled in.
        Activity form = submit(loginForm(screens, R.id.evleno_account), ben, LoggedInApp.password(ben));
        assertTrue(screens.texts().contains(form.getString(R.string.error_expired_message)));

        click(AlertDialog.BUTTON_POSITIVE);
        ResetPasswordAuthFragment reset = (ResetPasswordAuthFragment) ((AddAccountActivity) form).getSupportFragmentManager().findFragmentByTag("reset_password");
        View dialog = reset.getDialog().getWindow().getDecorView();
        assertEquals(ben, ((EditText) dialog.findViewById(R.id.edittext_login_username)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edittext_login_password_old)).setText(LoggedInApp.password(ben));
        ((EditText) dialog.findViewById(R.id.edittext_login_password_new)).setText("spring2024");
        ((EditText) dialog.findViewById(R.id.edittext_login_password_new_confirm)).setText("spring2025");
        // The new password and its confirmation differ, so the reset is refused with an error on
        // the confirm field. tap runs the looper so that the next click on this button is taken.
        tap(dialog.findViewById(R.id.button_reset_password));
        assertEquals(form.getString(R.string.error_confirm_password), ((EditText) dialog.findViewById(R.id.edittext_login_password_new_confirm)).getError().toString());
        ((EditText) dialog.findViewById(R.id.edittext_login_password_new_confirm)).setText("spring2024");
        // With matching passwords the reset goes through, and login continues to the consent
        // dialog.
        dialog.findViewById(R.id.button_reset_password).performClick();
        screens.settle();

        // Ben has not agreed to the privacy policy: declining it and confirming logs out, back to a new login.
        consent(form, R.id.tvDisagree).performClick();
        screens.settle();
        // Confirming the decline ends the session and starts a new AddAccountActivity.
        Activity again = click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(again instanceof AddAccountActivity && again != form);
        assertFalse(SessionManager.getInstance().isLoggedIn());

        again.findViewById(R.id.evleno_account).performClick();
        screens.settle();
        // Logging in again with the new password reaches consent, and agreeing leads home with
        // user id 2.
        Activity next = submit(again, ben, "spring2024");
        consent(next, R.id.tvAgree).performClick();
        Activity home = screens.settle();
        assertTrue(home instanceof HomeActivity);
        assertEquals(2, SessionManager.getSession().getUserInfo().userId);
    }

    @Test
    public void wrongPasswordKeepsTheFormAndAccountInUseContinuesWithForce() throws Exception {
        String anna = "anna.smith@acme.example";
        // Anna is signed in on another device.
        HttpURLConnection other = (HttpURLConnection) new URL(LoggedInApp.server.baseUrl() + "login").openConnection();
        other.setDoOutput(true);
        other.setRequestProperty("X-Evleno-Dev-Id", "device-2");
        try (OutputStream out = other.getOutputStream()) {
            out.write(("username=" + anna + "&password=" + LoggedInApp.password(anna) + "&organisation=acme").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, other.getResponseCode());

        AddAccountActivity form = loginForm(screens, R.id.evleno_account);
        // A wrong password shows the server's message in a dialog; after dismissing it, the
        // username form stays with the name still filled in.
        submit(form, anna, "wrong");
        assertTrue(screens.texts().contains("Wrong username or password"));
        ShadowDialog.getLatestDialog().dismiss();
        screens.settle();
        assertTrue(form.getSupportFragmentManager().findFragmentByTag("login") instanceof AddEvlenoAccountFragment);
        assertEquals(anna, ((EditText) form.findViewById(R.id.edittext_login_username)).getText().toString());

        // The right password now reports the account in use elsewhere. Confirming continues the
        // login anyway, ending on the update screen or home with the session kept.
        submit(form, anna, LoggedInApp.password(anna));
        assertTrue(screens.texts().contains(form.getString(R.string.error_accountinuse_message)));
        Activity update = click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(update.getClass().getName(), update instanceof UpdateActivity || update instanceof HomeActivity);
        assertTrue(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void forgotPasswordSendsTheResetMail() throws Exception {
        AddAccountActivity form = loginForm(screens, R.id.evleno_account);
        // The forgot-password link is tapped so its click is handled before the login button is
        // pressed.
        tap(form.findViewById(R.id.textview_login_forgotpassword));
        ((EditText) form.findViewById(R.id.edittext_login_username)).setText("anna.smith@acme.example");
        // With forgot-password on, the login button sends the reset mail for the username. Success
        // shows the confirmation text, hides the password field and leaves the button invisible.
        form.findViewById(R.id.button_login).performClick();
        screens.settle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.textview_login_forgot_password_success).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.edittext_login_password).getVisibility());
        assertEquals(View.INVISIBLE, form.findViewById(R.id.button_login).getVisibility());
    }
}
