/*
 * Tests how the structure content provider routes URIs. Setup fills and applies a signed-in
 * account, creates the provider through Robolectric and inserts profile p1, which every node row
 * references. The test inserts three nodes under two parents. It then queries a parent's children
 * with a limit, looks up one item by its URI and deletes a row. Finally it checks that inserts on
 * other paths and queries on unknown paths throw IllegalArgumentException.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.evleno.model.SPUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StructureProviderTest {
    /**
     * Every test URI is built on this prefix.
     */
    private static final String BASE = "content://evleno.structure.schneider.release/";
    private StructureProvider provider;

    @Before
    public void signedInSession() {
        SPUserInfo user = SessionManager.getInstance().getUserInfo();
        user.environment = LoggedInApp.acme("");
        user.apiKey = "api-key";
        user.userId = 1;
        user.organisationId = 12;
        user.username = "anna.smith";
        user.contactName = "Anna Smith";
        // Applies the filled account to the session before the provider and the database are set
        // up.
        SessionManager.update();
        provider = Robolectric.setupContentProvider(StructureProvider.class);
        ContentValues profile = new ContentValues();
        profile.put("profile_id", "p1");
        profile.put("profile_name", "Sales");
        // The profile row goes straight into the database, so that node rows with s_profile_id
        // "p1" have a profile to refer to.
        DatabaseManager.getHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("profile", null, profile);
    }

    /**
     * Builds a node row under the given parent; every node belongs to profile p1.
     */
    private static ContentValues node(String parent, String uri, int sortOrder) {
        ContentValues values = new ContentValues();
        values.put("s_parent", parent);
        values.put("s_uri", uri);
        values.put("s_sortorder", sortOrder);
        values.put("s_profile_id", "p1");
        return values;
    }

    @Test
    public void routesEachUriAndRefusesWritesElsewhere() {
        Uri one = Uri.parse(BASE + "one");
        provider.insert(one, node("evleno://channel/1", "evleno://folder/b", 2));
        // Folder b, with sort order 2, is inserted before folder a, with 1, so the query below
        // must sort rather than follow insert order.
        provider.insert(one, node("evleno://channel/1", "evleno://folder/a", 1));
        provider.insert(one, node("evleno://channel/2", "evleno://folder/c", 1));

        // Children of a parent come in sort order, cut to the limit parameter.
        Cursor children = provider.query(Uri.parse(BASE + "collection/" + Uri.encode("evleno://channel/1") + "?limit=1"), null, null, null, null);
        // limit=1 keeps one of channel 1's two children; it is folder a, the one with the lower
        // sort order.
        assertEquals(1, children.getCount());
        children.moveToFirst();
        assertEquals("evleno://folder/a", CursorUtils.getString(children, "s_uri"));
        children.close();

        // The node URI is encoded into a single path segment after "item/".
        Cursor item = provider.query(Uri.parse(BASE + "item/" + Uri.encode("evleno://folder/c")), null, null, null, null);
        item.moveToFirst();
        assertEquals("evleno://channel/2", CursorUtils.getString(item, "s_parent"));
        item.close();

        // delete returns the number of rows removed: one, for folder b.
        assertEquals(1, provider.delete(one, "s_uri=?", new String[]{"evleno://folder/b"}));
        try {
            // Only the "one" path accepts inserts; this path throws.
            provider.insert(Uri.parse(BASE + "slug"), node("x", "y", 0));
            fail("only the one URI takes inserts");
        } catch (IllegalArgumentException expected) {
        }
        try {
            provider.query(Uri.parse(BASE + "nothing"), null, null, null, null);
            fail("unknown URIs are refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
