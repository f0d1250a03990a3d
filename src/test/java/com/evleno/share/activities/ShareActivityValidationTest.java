/*
 * Robolectric tests of the checks the share screen runs before it sends. Each test logs in a demo
 * user, opens the screen on one brochure through ShareShowcaseJobTest.open, and fills in
 * recipients and a title. It then calls validateAndSend and idles the main looper so that posted
 * work runs. Last, it reads the toast, the field errors or the latest dialog. A demo account shows
 * a dialog once every check passes, so a dialog means the share passed and no dialog means it was
 * stopped.
 */
package com.evleno.share.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.evleno.R;
import com.evleno.share.contacts.ShareContact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityValidationTest {
    private ShareActivity activity;

    @Before
    public void openShareScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        app.ui.CrmExportTaskTest.logIn(context, "api-key", 4712);
        // A demo account: a share that passes validation ends in the demo dialog, not a send.
        SessionManager.getInstance().getUserInfo().demo = true;
        activity = ShareShowcaseJobTest.open(context);
    }

    /**
     * Adds a contact that has only an email to the recipient field, then idles the main looper so
     * the work the field posts has run before the next step.
     */
    private void recipient(String email) {
        ShareContact contact = new ShareContact();
        contact.setEmail(email);
        activity.editTextRecipient.addObject(contact);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anInvalidAddressStopsTheSendWithAToast() {
        recipient("ann@acme.com");
        // One bad address among good ones is enough to stop the send with the email error toast.
        recipient("not-an-address");
        activity.editTextTitle.setText("Offer");

        activity.validateAndSend();
        shadowOf(Looper.getMainLooper()).idle();

        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(activity.getString(R.string.email_showcase_error_email), toast.getText().toString());
        // The demo dialog comes only after validation passes, so its absence shows the send
        // stopped at the check.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void blankRecipientsAndTitleAreRequired() {
        // A blank email gives the required error rather than the invalid-address toast, and the
        // title, left empty, gets its own error.
        recipient("  ");

        activity.validateAndSend();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.email_showcase_error_required), activity.editTextRecipient.getError().toString());
        // The title error is compared with literal text, not a string resource, so rewording that
        // message breaks this assertion.
        assertEquals("This field is required.", activity.editTextTitle.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aDeniedAddressBookShowsWhyItIsAsked() {
        // The first share screen asks for the address book.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Answering request code 2 with a denial must make the info icon visible; tapping the icon
        // then shows a dialog.
        activity.onRequestPermissionsResult(2, new String[]{android.Manifest.permission.READ_CONTACTS},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        android.view.View info = activity.findViewById(R.id.imageview_to_info);
        assertEquals(android.view.View.VISIBLE, info.getVisibility());

        info.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aValidShareIsSent() {
        recipient("ann@acme.com");
        activity.editTextTitle.setText("Offer");
        activity.editTextBody.setText("Have a look");

        activity.validateAndSend();
        shadowOf(Looper.getMainLooper()).idle();

        // Sending is off for demo accounts, which say so instead.
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
