/*
 * Exercises the passcode screen reached from settings, after each setup logs in as a stub user.
 * enter taps the digit keys, records the title shown before done is pressed, then runs the
 * screen's delayed work. stored reads the resulting hash from KioskSettings. The tests compare
 * that hash with md5Hex of the expected code, expect an empty hash after removal, and expect the
 * tenth wrong code to end on the login screen, signed out.
 */
package com.evleno.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.evleno.R;
import com.evleno.login.activity.LoginActivity;
import com.evleno.passcode.activities.PasscodeActivity;
import com.evleno.settings.SettingsJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.ui.KioskSettings;
import app.ui.LoggedInApp;
import app.ui.SessionManager;
import app.ui.TransitionManager;

/** The passcode from the settings screen: set, change, remove, and the sign-out after ten wrong codes. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeJobsTest {
    /**
     * Index i holds the key for digit i, so digit - '0' maps a character to its key. A non-digit
     * character would fall outside the array.
     */
    private static final int[] DIGITS = {R.id.button_passcode_0, R.id.button_passcode_1, R.id.button_passcode_2, R.id.button_passcode_3,
            R.id.button_passcode_4, R.id.button_passcode_5, R.id.button_passcode_6, R.id.button_passcode_7, R.id.button_passcode_8, R.id.button_passcode_9};
    private LoggedInApp.Screens screens;
    private Activity settings;

    @Before
    public void start() throws Exception {
        LoggedInApp.startServer();
        screens = new LoggedInApp.Screens();
        LoggedInApp.logIn("anna.smith@acme.example");
        settings = SettingsJobsTest.openSettings(screens);
    }

    @After
    public void stop() {
        LoggedInApp.stopServer();
    }

    /** Types the code on the passcode screen's keys and taps done. */
    private String enter(String code) throws Exception {
        PasscodeActivity screen = (PasscodeActivity) screens.top();
        for (char digit : code.toCharArray()) {
            screen.findViewById(DIGITS[digit - '0']).performClick();
        }
        // Read before done is pressed, so it is what the screen asked for with this code, not what
        // it shows afterwards.
        String title = screen.passcodeTitle.getText().toString();
        screen.findViewById(R.id.button_passcode_done).performClick();
        // Advances the main looper 200 ms so that work delayed after done runs before the screens
        // settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        screens.settle();
        return title;
    }

    private String stored() {
        return KioskSettings.getInstance(settings).passcodeHash;
    }

    private String title(int text) {
        return app.ui.TextHelper.getAppNamedString(text).toString();
    }

    @Test
    public void passcodeIsSetChangedAndRemoved() throws Exception {
        SettingsJobsTest.tap(settings, R.string.setting_key_passcode_enabled);
        screens.settle();
        // Sets 1234 and confirms it wrongly with 1243, which shows the error title. Retyping 1234
        // is then accepted as the confirmation, since one more entry stores the hash and closes
        // the screen.
        assertEquals(title(R.string.setting_passcode_new), enter("1234"));
        enter("1243");
        assertEquals(settings.getString(R.string.setting_passcode_error), ((PasscodeActivity) screens.top()).passcodeTitle.getText().toString());
        enter("1234");
        assertEquals(TransitionManager.PendingTransitionListener.md5Hex("1234"), stored());
        assertFalse(screens.top() instanceof PasscodeActivity);

        // Changing asks for the current code first, then the new code twice.
        SettingsJobsTest.tap(screens.top(), R.string.setting_key_passcode_change);
        screens.settle();
        enter("1234");
        enter("5678");
        enter("5678");
        assertEquals(TransitionManager.PendingTransitionListener.md5Hex("5678"), stored());

        // Settings shown again show the lock on; tapping it asks for the code and removes it.
        Activity again = SettingsJobsTest.openSettings(screens);
        SettingsJobsTest.tap(again, R.string.setting_key_passcode_enabled);
        screens.settle();
        enter("5678");
        // Removal leaves an empty string as the hash rather than null.
        assertEquals("", stored());
    }

    @Test
    public void tenWrongPasscodesSignOut() throws Exception {
        KioskSettings.getInstance(settings).setPasscode("1234", false);
        SettingsJobsTest.tap(settings, R.string.setting_key_passcode_change);
        screens.settle();
        // Nine wrong codes leave the passcode screen on top; only the tenth signs out.
        for (int i = 0; i < 9; i++) {
            enter("9999");
        }
        assertTrue(screens.top() instanceof PasscodeActivity);
        enter("9999");
        assertTrue(screens.top() instanceof LoginActivity);
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }
}
