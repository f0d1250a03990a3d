/*
 * Checks SpAnalytics against Segment's client by comparing integration operation counts from
 * snapshots, with the test app started before and stopped after each test. The test waits until
 * the Segment.io integration is ready and lets queued work settle before taking the baseline. With
 * tracking off, a track and a screen call leave the count unchanged; with tracking on, one track
 * call raises it by at least two.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.segment.analytics.Analytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Usage analytics go to Segment's client only while the organisation has tracking switched on. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        ContentTestApp.start();
    }

    @After
    public void stop() {
        ContentTestApp.stop();
    }

    @Test
    public void eventsReachSegmentOnlyWhenTheOrganisationTracks() throws Exception {
        Analytics segment = Analytics.with(context);
        // A one-element array lets the lambda set the flag, since captured locals must be
        // effectively final.
        boolean[] ready = {false};
        segment.onIntegrationReady("Segment.io", integration -> ready[0] = true);
        ContentTestApp.idleUntil(() -> ready[0]);
        // Lets work that was queued during startup finish before the baseline count is read.
        PersonalContentImportTest.idleFor(500);
        long before = segment.getSnapshot().integrationOperationCount;

        // The stub organisation has tracking off.
        Organisation organisation = SessionManager.getInstance().getOrganisation();
        assertTrue(!organisation.segmentAnalyticsEnabled);
        SpAnalytics.track("Cleanup downloaded files");
        SpAnalytics.screen(7);
        PersonalContentImportTest.idleFor(500);
        // An unchanged count shows that neither call reached the integration.
        assertEquals(before, segment.getSnapshot().integrationOperationCount);

        organisation.segmentAnalyticsEnabled = true;
        try {
            SpAnalytics.track("Cleanup downloaded files");
            // The user is identified first, then the event goes out.
            ContentTestApp.idleUntil(() -> segment.getSnapshot().integrationOperationCount >= before + 2);
            assertTrue(segment.getSnapshot().integrationOperationCount >= before + 2);
        } finally {
            // Restored in finally so that tracking is off again even when the wait or the
            // assertion fails.
            organisation.segmentAnalyticsEnabled = false;
        }
    }
}
