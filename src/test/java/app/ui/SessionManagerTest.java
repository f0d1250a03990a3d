/*
 * Checks that the session manager scopes preference files to the signed-in account. Before login,
 * getPreferences maps "settings" to the plain file. Once the account is filled, saved and
 * SessionManager.update() is called, the same name maps to a file prefixed with the organisation
 * and user ids. After logout, the plain file and its value are back.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evleno.model.SPUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @Test
    public void loggedInSessionScopesPreferenceFilesToTheUserUntilLogout() {
        Context context = RuntimeEnvironment.getApplication();
        // init must run before getInstance or getSession are used.
        SessionManager.init(context);
        assertFalse(SessionManager.getInstance().isLoggedIn());
        // commit() writes synchronously, so the direct read on the next line already sees the
        // value.
        SessionManager.getSession().getPreferences(context, "settings").edit().putString("k", "login").commit();
        assertEquals("login", context.getSharedPreferences("settings", 0).getString("k", null));

        // The login flow fills the session's account in place, with the environment it carries
        // in its saved state, and saves it.
        SPUserInfo user = SessionManager.getSession().getUserInfo();
        user.environment = LoggedInApp.acme("");
        user.apiKey = "api-key";
        user.userId = 7;
        user.organisationId = 3;
        user.username = "jdoe";
        user.contactName = "Jane Doe";
        SPUserInfo.save(context, user);
        // Saving alone does not change the session's state; update() makes the manager pick up the
        // saved account as logged in.
        SessionManager.update();

        assertTrue(SessionManager.getInstance().isLoggedIn());
        assertNotNull(SessionManager.getInstance().getPathManager());
        SessionManager.getInstance().getPreferences(context, "settings").edit().putString("k", "user").commit();
        // The prefix is built from organisationId 3 and userId 7, so "settings" becomes
        // "3_7_settings".
        assertEquals("user", context.getSharedPreferences("3_7_settings", 0).getString("k", null));

        SessionManager.logout(context);
        assertFalse(SessionManager.getInstance().isLoggedIn());
        // "login" is still there, which shows that the signed-in write went only to the prefixed
        // file.
        assertEquals("login", SessionManager.getSession().getPreferences(context, "settings").getString("k", null));
    }
}
