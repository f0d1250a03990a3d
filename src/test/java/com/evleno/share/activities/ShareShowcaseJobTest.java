/*
 * Robolectric tests of sending a showcase from the share screen. send fills the screen from open
 * with one recipient, a title and a body, then calls validateAndSend. Each test waits for the
 * activity to finish and reads its result code and the first row of ShowcaseProvider. Online,
 * result code 3 and a pc_synced of "1" mark an immediate send. Offline, code 4 and "0" mark a
 * queued showcase, which becomes "1" once the pending sync job is run by hand after the network
 * returns.
 */
package com.evleno.share.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.evleno.content.asset.model.Asset;
import com.evleno.content.picker.model.ContentPickerItem;
import com.evleno.share.contacts.ShareContact;
import com.evleno.share.model.EvlenoShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.ui.AppJobCreator;
import app.ui.ContentTestApp;
import app.ui.FileUtils;
import app.ui.NetworkHelper;
import app.ui.SessionManager;
import app.ui.ShowcaseProvider;

/** Sending a showcase: online straight to crm/catalog, offline queued and sent by the contacts-and-showcases job. */
@RunWith(RobolectricTestRunner.class)
public class ShareShowcaseJobTest {
    private Context context;

    @Before
    public void start() throws Exception {
        ContentTestApp.start();
        context = RuntimeEnvironment.getApplication();
        NetworkHelper.instance = new NetworkHelper(context);
    }

    @After
    public void stop() {
        NetworkHelper.instance = null;
        ContentTestApp.stop();
    }

    /** The share screen, opened on the brochure. */
    public static ShareActivity open(Context context) {
        // Builds an EvlenoShare holding one ContentPickerItem for asset a-pdf. setup carries the
        // activity through create, start and resume before it is returned, and the other share
        // tests open their screen with this same method.
        Asset asset = new Asset();
        asset.setId("a-pdf");
        asset.setName("Product brochure");
        EvlenoShare share = new EvlenoShare();
        share.items.add(new ContentPickerItem(asset));
        return Robolectric.buildActivity(ShareActivity.class, ShareActivity.createIntent(context, share)).setup().get();
    }

    /** The share screen for the brochure, filled in for a new recipient, sent. */
    private ShareActivity send() {
        ShareActivity activity = open(context);
        ShareContact contact = new ShareContact();
        contact.setEmail("lina.berg@fabrikam.example");
        activity.editTextRecipient.addObject(contact);
        // Waits until the field holds the contact, because adding one posts work to the main
        // looper.
        ContentTestApp.idleUntil(() -> !activity.editTextRecipient.getObjects().isEmpty());
        activity.editTextTitle.setText("Our brochure");
        activity.editTextBody.setText("As promised");
        // Returns without waiting, so each caller chooses what to wait for.
        activity.validateAndSend();
        return activity;
    }

    /** pc_synced and pc_evleno_id of the stored showcase. */
    private String[] storedShowcase() {
        // Reads the row with the lowest _id. Both columns are read as strings, so the synced flag
        // comes back as "1" or "0".
        try (Cursor cursor = context.getContentResolver().query(ShowcaseProvider.contentUri, null, null, null, "_id")) {
            cursor.moveToFirst();
            return new String[]{cursor.getString(cursor.getColumnIndexOrThrow("pc_synced")),
                    cursor.getString(cursor.getColumnIndexOrThrow("pc_evleno_id"))};
        }
    }

    @Test
    public void onlineShareIsSentAndReportsSent() {
        ShareActivity activity = send();
        ContentTestApp.idleUntil(activity::isFinishing);

        assertEquals(3, shadowOf(activity).getResultCode());
        String[] stored = storedShowcase();
        assertEquals("1", stored[0]);
        // Once the server has answered, the stored id must start with cat.
        assertTrue(stored[1].startsWith("cat"));
        // One item goes out as a single attachment.
        JsonObject sent = new JsonParser().parse(FileUtils.readFile(SessionManager.getInstance().getPathManager().tempPath + "/ContactSession.json")).getAsJsonObject();
        assertEquals("single", sent.get("type").getAsString());
        assertEquals("attachment", sent.getAsJsonObject("session").get("type").getAsString());
    }

    @Test
    public void offlineShareIsQueuedAndTheSyncJobSendsIt() throws Exception {
        // With no active network the app sees no connection, so the send ends in a no-connection
        // dialog instead of a request.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShareActivity activity = send();
        // Skips the progress dialog and waits for a shown dialog of another kind. Dismissing that
        // dialog lets the activity finish with code 4.
        ContentTestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        Dialog noConnection = ShadowDialog.getLatestDialog();
        noConnection.dismiss();
        ContentTestApp.idleUntil(activity::isFinishing);
        assertEquals(4, shadowOf(activity).getResultCode());
        assertEquals("0", storedShowcase()[0]);

        // Back online, the scheduled job runs.
        NetworkHelper.instance = new NetworkHelper(context);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Takes the first pending request for the sync tag, scheduled by the offline send. It runs
        // that request at once through JobProxy.Common inside a service built by Robolectric,
        // rather than waiting for the platform scheduler.
        JobRequest pending = JobManager.instance().getAllJobRequestsForTag(AppJobCreator.getSyncContactsAndShowcasesTag()).iterator().next();
        new JobProxy.Common(Robolectric.setupService(PlatformJobService.class), new JobCat("test"), pending.getJobId())
                .executeJobRequest(pending, null);

        String[] stored = storedShowcase();
        assertEquals("1", stored[0]);
        assertTrue(stored[1].startsWith("cat"));
    }
}
