/*
 * Turns an older version's organisation "access" map into the signed-in user's feature flags. The
 * test writes a map with both flags off into the stored organisation JSON, starts the upgrade and
 * waits for its finished event on the event bus. It then checks both flags now read false and that
 * a second start reports nothing to upgrade. The test object is itself the bus subscriber, and its
 * finished field links onEvent to the wait.
 */
package app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evleno.upgrade.UpgradeFinishedEvent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * The local upgrade the app starts with a signed-in user (MainApplication at start): the feature
 * flags an older version kept in the organisation's "access" map become the user's, once.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeRunnerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set only by onEvent; idleUntil polls it as its stop condition.
     */
    private boolean finished;

    @Before
    public void start() throws Exception {
        ContentTestApp.start();
    }

    @After
    public void stop() {
        ContentTestApp.stop();
    }

    /**
     * Reached through the event bus only while the test is registered, between the register and
     * unregister calls below.
     */
    public void onEvent(UpgradeFinishedEvent event) {
        finished = true;
    }

    @Test
    public void theAccessFlagsOfAnOlderVersionBecomeFeatureFlagsOnce() throws Exception {
        // The organisation as the account stores it on disk; rewriting this file is how the older
        // version's access map is put in place.
        File stored = new File(SessionManager.getSession().getPathManager().accountPath, "JsonOrganisation.json");
        JsonObject organisation;
        try (FileReader reader = new FileReader(stored)) {
            organisation = new JsonParser().parse(reader).getAsJsonObject();
        }
        organisation.add("access", new JsonParser().parse("{\"kiosk\": false, \"fileCommenting\": false}"));
        try (FileWriter writer = new FileWriter(stored)) {
            writer.write(organisation.toString());
        }
        // File commenting is still on before the upgrade, so the false read later comes from the
        // upgrade and not from the file edit alone.
        assertTrue(SessionManager.getInstance().getUserInfo().featureFlags.fileCommentsEnabled);

        EventBus.getDefault().register(this);
        try {
            // True means the upgrade was needed and has been started; it finishes in the
            // background, hence the wait.
            assertTrue(UpgradeRunner.startUpgradeIfNeeded(context));
            ContentTestApp.idleUntil(() -> finished);
            assertTrue(finished);
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving the test subscribed
            // on the bus.
            EventBus.getDefault().unregister(this);
        }
        assertFalse(SessionManager.getInstance().getUserInfo().featureFlags.kioskModeEnabled);
        assertFalse(SessionManager.getInstance().getUserInfo().featureFlags.fileCommentsEnabled);
        // Done: the next start has nothing to upgrade.
        assertFalse(UpgradeRunner.startUpgradeIfNeeded(context));
    }
}
