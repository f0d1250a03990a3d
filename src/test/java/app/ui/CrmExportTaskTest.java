package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.MatrixCursor;
import android.os.Parcel;

import com.evleno.crm.model.CrmContactEdit;
import com.evleno.model.SPUserInfo;
import com.evleno.session.SPEnvironment;
import com.evleno.share.contacts.ShareContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
// Only what the test sets up itself: no app start (jobs, analytics, crash reporting).
@Config(application = android.app.Application.class)
public class CrmExportTaskTest {

    private static final String CRM_FIELDS = "{\"crm\":{"
            + "\"mapping\":{\"customer-email-address\":\"email\",\"customer-first-name\":\"first\",\"customer-last-name\":\"last\"},"
            + "\"formDefinition\":["
            + "{\"name\":\"first\",\"label\":\"First name\",\"type\":\"textfield\"},"
            + "{\"name\":\"last\",\"label\":\"Last name\",\"type\":\"textfield\",\"mandatory\":true},"
            + "{\"name\":\"email\",\"label\":\"Email\",\"type\":\"textfield-email\"}]}}";

    @Test
    public void exportWritesCompletedLocalContactsWithQuotedCells() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        logIn(context, "api-key", 4711);

        CrmContactStore store = new CrmContactStore(context);
        // An address book contact becomes a local contact; it is complete (it has a last name).
        store.saveContact(edit("Ann \"Nan\" Lee", "ann@acme.com"));
        // A single word is taken as the last name too; a contact without any name is incomplete.
        store.saveContact(edit(null, "nobody@acme.com"));
        store.close();

        CrmExportTask.ExportResult result = new CrmExportTask().doInBackground(context);

        assertTrue(result.success);
        File csv = new File(SessionManager.getInstance().getPathManager().tempPath, "Contacts.csv");
        assertEquals("First name,Last name,Email\r\n\"Ann\",\"\"\"Nan\"\" Lee\",\"ann@acme.com\"\r\n",
                new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8));
    }

    static CrmContactEdit edit(String name, String email) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"display_name", "data1"});
        cursor.addRow(new Object[]{name, email});
        cursor.moveToFirst();
        ShareContact contact = ShareContact.fromAddressBookCursor(cursor);
        cursor.close();
        CrmContactEdit edit = new CrmContactEdit(contact);
        edit.reset();
        return edit;
    }

    /** A logged-in, synced session whose account folder holds the organisation and CRM form definition (a database per user). */
    public static void logIn(Context context, String apiKey, int userId) throws Exception {
        SessionManager.init(context);
        SPUserInfo user = SessionManager.getSession().getUserInfo();
        user.environment = environmentWithoutHost();
        user.apiKey = apiKey;
        user.userId = userId;
        user.organisationId = 3;
        user.username = "jdoe";
        user.contactName = "Jane Doe";
        SessionManager.update();
        String accountPath = SessionManager.getInstance().getPathManager().accountPath;
        try (FileWriter w = new FileWriter(new File(accountPath, "JsonCrmFields.json"))) {
            w.write(CRM_FIELDS);
        }
        // Acme's organisation (its colour), which doesn't use Segment analytics.
        try (FileWriter w = new FileWriter(new File(accountPath, "JsonOrganisation.json"))) {
            w.write("{\"id\":\"12\",\"alias\":\"acme\",\"segmentAnalyticsMobileAndWebEnabled\":false,\"tintColor\":\"#1565C0\"}");
        }
        SessionManager.update();
        // Every sync ends by building the contact view from the CRM definition (Updater.cleanup).
        ContactViewBuilder.forContext(context).recreateView();
    }

    private static SPEnvironment environmentWithoutHost() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(1);
        parcel.writeString("");
        parcel.writeString(null);
        parcel.writeString("");
        parcel.writeString("");
        parcel.setDataPosition(0);
        return SPEnvironment.CREATOR.createFromParcel(parcel);
    }
}
