/*
 * Exercises ReshareShowcaseActivity against the test app's server. Each test loads the showcase
 * report, opens the reshare screen for it, adds one new recipient and submits. It then waits for
 * the activity to finish and reloads the report to find three recipients instead of two. The
 * second test first revokes the showcase, so submitting brings up a dialog whose positive button
 * lifts the revocation before the send goes through.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evleno.R;
import com.evleno.share.contacts.ShareContact;
import com.evleno.showcasereports.model.ShowcaseReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** Adding recipients to a sent showcase, and the offer to lift a revocation first. */
@RunWith(RobolectricTestRunner.class)
public class ReshareShowcaseJobTest {
    private Context context;

    @Before
    public void start() throws Exception {
        ContentTestApp.start();
        context = RuntimeEnvironment.getApplication();
        // NetworkHelper's singleton is created per test and cleared in stop(), before the test app
        // shuts down.
        NetworkHelper.instance = new NetworkHelper(context);
    }

    @After
    public void stop() {
        NetworkHelper.instance = null;
        ContentTestApp.stop();
    }

    private static ShowcaseReport report() throws Exception {
        // Fetches report cat1 fresh from the server on every call, so after a reshare it reflects
        // the server's updated recipient list.
        return (ShowcaseReport) V3ApiClient.getInstance().execute(new CatalogReportTask("cat1"));
    }

    /** The reshare screen for the showcase, sent to one new address. */
    private ReshareShowcaseActivity reshare(ShowcaseReport report) throws Exception {
        ReshareShowcaseActivity activity = Robolectric.buildActivity(ReshareShowcaseActivity.class,
                ReshareShowcaseActivity.createIntent(context, report)).setup().get();
        // The action bar shows the showcase's title, confirming that the intent carried the
        // report.
        assertEquals("Follow-up on our meeting", activity.getSupportActionBar().getTitle().toString());
        ShareContact contact = new ShareContact();
        contact.setEmail("lina.berg@fabrikam.example");
        ContactTokenCompleteTextView recipients = activity.findViewById(R.id.edittext_to);
        recipients.addObject(contact);
        // The token is added asynchronously, so submitting waits until the recipient field
        // actually holds it.
        ContentTestApp.idleUntil(() -> !recipients.getObjects().isEmpty());
        activity.submit();
        return activity;
    }

    @Test
    public void newRecipientsAreAddedToTheShowcase() throws Exception {
        ShowcaseReport before = report();
        assertEquals(2, before.recipients.size());

        ReshareShowcaseActivity activity = reshare(before);
        ContentTestApp.idleUntil(activity::isFinishing);

        // This is the same result code the share screen returns after a send in the Salesforce
        // tests.
        assertEquals(3, shadowOf(activity).getResultCode());
        assertEquals(3, report().recipients.size());
    }

    @Test
    public void aRevokedShowcaseIsOfferedUnrevokingAndThenSent() throws Exception {
        ShowcaseReport report = report();
        // Revokes the showcase on the server at the current time, before the reshare screen opens.
        V3ApiClient.getInstance().execute(new CatalogRevokedAtRequest(report.reportId, report.evlenoId, System.currentTimeMillis()));

        ReshareShowcaseActivity activity = reshare(report);
        // The offer appears only after submit meets the revoked showcase, so the test waits until
        // an AlertDialog is both the latest dialog and showing.
        ContentTestApp.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.si_detail_unrevoke), offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ContentTestApp.idleUntil(activity::isFinishing);

        assertEquals(3, shadowOf(activity).getResultCode());
        ShowcaseReport after = report();
        // Once the revocation is lifted, startTime reads 0 again, and the new recipient has also
        // been added.
        assertEquals(0, after.startTime);
        assertTrue(after.recipients.size() == 3);
    }
}
