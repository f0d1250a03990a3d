/*
 * Writes account settings through a store reached by reflection, then reads them back through a
 * directly constructed PreferenceStores, so both routes must land in the same preferences file.
 * The test also checks that the raw stored value is not plaintext, and that an unreadable entry
 * falls back to the default.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoresTest {

    @Test
    public void accountSettingsAreStoredEncryptedAndReadBackByTheReflectiveLookup() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The constructor takes only the Context, the same argument the direct construction below
        // uses, so both instances open the same stored data.
        Object stores = ((Class<?>) ReflectiveLoader.resolve(11, '\0', 4)).getDeclaredConstructor(Context.class).newInstance(context);
        UserSettingsPrefs prefs = (UserSettingsPrefs) stores.getClass().getMethod("\u02ca").invoke(stores);
        prefs.setApiKey("key-123");
        prefs.setUserId(42);

        UserSettingsPrefs again = new PreferenceStores(context).ˊ();
        assertEquals("key-123", again.getApiKey(""));
        assertEquals(42, again.getUserId());
        SharedPreferences raw = context.getSharedPreferences("user_settings_secure", Context.MODE_PRIVATE);
        // The raw string under the apikey key must not contain the plaintext, which shows the
        // value is transformed before it is written.
        assertFalse(raw.getString("apikey", "").contains("key-123"));

        // A value that does not decrypt reads as the caller's default.
        raw.edit().putString("email", "not encrypted").commit();
        assertEquals("none", again.getEmail("none"));
    }
}
