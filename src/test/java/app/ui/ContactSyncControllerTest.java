/*
 * Checks the first step of contact sync on its own. A contact saved on the device starts unsynced;
 * after ContactSyncController.sync it counts as synced, has an id from the server starting with
 * "c", and still has "Lee" as its last name.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evleno.crm.model.CrmContact;
import com.evleno.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncControllerTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = LoggedInApp.startServer();
    }

    @After
    public void stopServer() {
        LoggedInApp.stopServer();
    }

    @Test
    public void contactsAddedOnTheDeviceGetTheServersIdAndCountAsSynced() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The key comes from the running server, so this needs startServer to have run.
        CrmExportTaskTest.logIn(context, JsonApiRequestTest.apiKey(server), 1);
        CrmContactStore store = new CrmContactStore(context);
        CrmContact added = CrmExportTaskTest.edit("Ann Lee", "ann@acme.com");
        store.saveContact(added);
        // Read back from the store, to check the saved state rather than the object in hand.
        assertFalse(store.getContact(added.getId()).isSynced());

        // The first step of SyncContactsJob; no Salesforce account is connected, so it ends there.
        new ContactSyncController(context).sync();

        CrmContact stored = store.getContact(added.getId());
        // Closed before the asserts, so a failing assertion does not leave the store open.
        store.close();
        assertTrue(stored.isSynced());
        assertTrue(stored.getEvlenoId().startsWith("c"));
        assertEquals("Lee", stored.getLastName());
    }
}
