/*
 * Checks the SQL selection and args that ContactSelection builds, by running them on an in-memory
 * contactview table of four rows and counting matches. As the tests use them, the arguments are a
 * status (0 in the non-status tests), a query text, an email flag, a completed flag, then contact
 * types. The counts depend on the rows inserted in setUp.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// Only what the test sets up itself: no app start (jobs, analytics, crash reporting).
@Config(application = android.app.Application.class)
public class ContactSelectionTest {

    private SQLiteDatabase db;

    @Before
    public void setUp() {
        // A null path gives an in-memory database, discarded when tearDown closes it.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table contactview(_id integer primary key, type integer, deleted integer, completed integer,"
                + " status integer, contact_firstname text, contact_lastname text, contact_organisation text, contact_email text)");
        // Ann, type 1, live; Bob, type 2, completed, status 3; Cid, type 3, status 3, not
        // completed; Dan, deleted.
        insert(1, 0, 1, 0, "Ann", "Lee", "Acme", "ann@acme.com");
        insert(2, 0, 1, 3, "Bob", "Stone", "Initech", "bob@acme.com");
        insert(3, 0, 0, 3, "Cid", "Lee", "Globex", "cid@globex.com");
        insert(1, 1, 1, 0, "Dan", "Lee", "Acme", "dan@acme.com");
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Values are bound through '?' placeholders; _id is assigned by SQLite.
     */
    private void insert(int type, int deleted, int completed, int status, String first, String last, String org, String email) {
        db.execSQL("insert into contactview(type, deleted, completed, status, contact_firstname, contact_lastname,"
                + " contact_organisation, contact_email) values (?,?,?,?,?,?,?,?)",
                new Object[]{type, deleted, completed, status, first, last, org, email});
    }

    private int count(ContactSelection s) {
        // The query uses the selection and args exactly as ContactSelection built them; the cursor
        // is closed once counted.
        Cursor c = db.query("contactview", null, s.selection, s.args, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void deletedContactsAreNeverListed() {
        // All three types are allowed, so only Dan, the one deleted row, is missing: 3.
        assertEquals(3, count(new ContactSelection(0, "", false, false, 1, 2, 3)));
    }

    @Test
    public void typesStatusAndCompletionNarrowTheList() {
        assertEquals(2, count(new ContactSelection(0, null, false, false, 2, 3)));
        // Status 3 matches Bob and Cid; also requiring completion leaves only Bob.
        assertEquals(2, count(new ContactSelection(3, null, false, false)));
        assertEquals(1, count(new ContactSelection(3, null, false, true)));
    }

    @Test
    public void queryMatchesNamesAndOrganisationAndOptionallyEmail() {
        // " lee " still matches Ann and Cid despite the spaces; Dan is deleted.
        assertEquals(2, count(new ContactSelection(0, " lee ", false, false)));
        // "acme.com" appears only in emails: no match without the email flag, and Ann and Bob with
        // it.
        assertEquals(0, count(new ContactSelection(0, "acme.com", false, false, 1, 2)));
        assertEquals(2, count(new ContactSelection(0, "acme.com", true, false, 1, 2)));
    }
}
