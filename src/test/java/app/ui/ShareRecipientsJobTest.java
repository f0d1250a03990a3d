package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListAdapter;

import com.evleno.R;
import com.evleno.lib.volley.events.RequestFinishedEvent;
import com.evleno.share.activities.ShareActivity;
import com.evleno.share.activities.ShareShowcaseJobTest;
import com.evleno.share.contacts.ShareContact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.function.Predicate;

/** The share screen's recipient suggestions: the device's address book and a Salesforce search. */
@RunWith(RobolectricTestRunner.class)
public class ShareRecipientsJobTest {
    private final SalesforceJobTest salesforce = new SalesforceJobTest();
    private int searchesDone;

    /** The device's address book: its email rows whose name or address holds the filter. */
    public static final class AddressBook extends ContentProvider {
        private static final String[][] ENTRIES = {{"Ravi Patel", "ravi.patel@tailspin.example"}, {"Lina (mobile)", "lina.berg@fabrikam.example"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String filter = uri.getLastPathSegment().toLowerCase();
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < ENTRIES.length; i++) {
                if (ENTRIES[i][0].toLowerCase().contains(filter) || ENTRIES[i][1].contains(filter)) {
                    cursor.addRow(new Object[]{i + 1, ENTRIES[i][0], ENTRIES[i][1]});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void start() throws Exception {
        salesforce.start();
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        salesforce.stop();
    }

    /** A Salesforce search has ended: the share screen reloads its suggestions on it. */
    public void onEvent(RequestFinishedEvent event) {
        if (event.request.requestCode == 80) {
            searchesDone++;
        }
    }

    /** The suggestions, once the field given this text offers first a contact that fits. */
    private static ListAdapter suggest(ContactTokenCompleteTextView recipients, String text, Predicate<ShareContact> first) throws Exception {
        // Typed as the keyboard does: at the cursor, over what was typed before.
        recipients.getText().replace(0, recipients.getText().length(), text);
        ListAdapter suggestions = recipients.getAdapter();
        LoggedInApp.waitFor(() -> suggestions.getCount() > 0 && first.test((ShareContact) suggestions.getItem(0)));
        return suggestions;
    }

    @Test
    public void theAddressBookAndSalesforceSuggestRecipients() throws Exception {
        SalesforceJobTest.connect();
        ShareActivity activity = ShareShowcaseJobTest.open(RuntimeEnvironment.getApplication());
        ContactTokenCompleteTextView recipients = activity.findViewById(R.id.edittext_to);

        // Only the address book knows Ravi.
        ListAdapter suggestions = suggest(recipients, "ravi", contact -> "ravi.patel@tailspin.example".equals(contact.getEmail()));
        assertEquals(1, suggestions.getCount());
        assertEquals("Ravi Patel", ((ShareContact) suggestions.getItem(0)).getName());
        // Ravi's search ends first: its reload would cancel the next text's search if that had not begun.
        LoggedInApp.waitFor(() -> searchesDone > 0);

        // Lina is a Salesforce lead: the search stores her and the field offers her once, as the lead.
        suggestions = suggest(recipients, "lina", ShareContact::isLead);
        assertEquals(1, suggestions.getCount());
        assertTrue(((ShareContact) suggestions.getItem(0)).isLead());
        assertEquals("Lina Berg", ((ShareContact) suggestions.getItem(0)).getName());
    }
}
