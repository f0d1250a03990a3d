/*
 * Runs the Salesforce integration against the test app's server and its Salesforce stub. Setup
 * points the token refresh call at the stub and rebinds the process-wide SalesforceController to
 * this Application. connect() replays the browser sign-in by taking the redirect from the server's
 * login page and passing it through AuthRedirectActivity into SettingsActivity. The tests then
 * check several things: the synced records on the contacts screen, the list's grouping, filtering,
 * paging and server search, converting a local contact into a lead, and logging a share as a
 * Salesforce Task. The outcomes are read back from the content provider and from the stub's query
 * endpoint.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evleno.R;
import com.evleno.activities.HomeActivity;
import com.evleno.crm.salesforce.SalesforceController;
import com.evleno.login.activity.AuthRedirectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

/** Salesforce: connecting from the settings, its contacts and leads on the contacts screen, disconnecting. */
@RunWith(RobolectricTestRunner.class)
public class SalesforceJobTest {
    private Context context;

    @Before
    public void start() throws Exception {
        ContentTestApp.start();
        new LoggedInApp.Screens();
        context = RuntimeEnvironment.getApplication();
        // Token refresh calls read their base address from this system property, so it must be set
        // before the controller refreshes; stop() clears it.
        System.setProperty(SalesforceTokenRefreshCall.URL.PROPERTY, ContentTestApp.server.salesforceUrl());
        // The controller is a process-wide singleton: a new process builds it on this Application.
        SalesforceController controller = SalesforceController.Instances.instance;
        Field owner = SalesforceController.class.getDeclaredField("context");
        owner.setAccessible(true);
        owner.set(controller, context);
        // Refreshing after the rebind makes the controller work with the test Application's
        // session.
        controller.refresh();
    }

    @After
    public void stop() {
        System.clearProperty(SalesforceTokenRefreshCall.URL.PROPERTY);
        ContentTestApp.stop();
    }

    /** Signs in on the Salesforce option's page as the browser would; the redirect comes back to the app. */
    static SettingsActivity connect() throws Exception {
        // Redirects are not followed, so the Location header, which carries the app's return URI,
        // can be read directly.
        HttpURLConnection page = (HttpURLConnection) new URL(ContentTestApp.server.baseUrl() + "login/sso/1?username=anna@acme-sf.example").openConnection();
        page.setInstanceFollowRedirects(false);
        Uri redirect = Uri.parse(page.getHeaderField("Location"));
        page.disconnect();
        // The redirect is delivered as a VIEW intent, as a browser would, and the activity started
        // in response is what returns to the settings.
        AuthRedirectActivity receiver = Robolectric.buildActivity(AuthRedirectActivity.class, new Intent(Intent.ACTION_VIEW, redirect)).setup().get();
        Intent back = shadowOf(receiver).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, back).setup().get();
        // The sign-in completes asynchronously; the tests go on only once the stored Salesforce
        // auth is complete.
        ContentTestApp.idleUntil(() -> !SessionManager.getInstance().getUserInfo().salesforceAuthInfo.isIncomplete());
        return settings;
    }

    private static int serviceContacts(Context context) {
        // Counts non-deleted rows of type 2 or 3; the conversion test below shows that a lead is
        // stored as type 3.
        try (android.database.Cursor cursor = context.getContentResolver().query(ContactProvider.contentUri, null, "type IN (2,3) AND deleted=0", null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void connectedSalesforceListsContactsAndLeadsUntilDisconnected() throws Exception {
        SettingsActivity settings = connect();
        assertTrue(CrmConfig.isCrmAvailable());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.navigateToMenuItem(4);
        // The first sync runs in the background, so the test waits until all three stub records
        // are stored.
        ContentTestApp.idleUntil(() -> serviceContacts(context) == 3);
        assertEquals(3, serviceContacts(context));

        // Disconnecting asks for confirmation, so the dialog's positive button is pressed, and the
        // auth becomes incomplete again once the disconnect finishes.
        GeneralSettingsFragment general = (GeneralSettingsFragment) settings.getFragmentManager().findFragmentById(R.id.settings_content);
        general.onDisconnect();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ContentTestApp.idleUntil(() -> SessionManager.getInstance().getUserInfo().salesforceAuthInfo.isIncomplete());
        assertTrue(SessionManager.getInstance().getUserInfo().salesforceAuthInfo.isIncomplete());
    }

    /** The Salesforce list of the contacts screen. */
    private static ContactsFragment list(HomeActivity home) {
        // The list lives as a child tagged "list" inside the dialog fragment; returning null
        // otherwise lets idleUntil retry until the fragment exists.
        Object dialog = home.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        return dialog instanceof CrmContactsDialogFragment ? (ContactsFragment) ((CrmContactsDialogFragment) dialog)
                .getChildFragmentManager().findFragmentByTag("list") : null;
    }

    /** The last names the list shows, in its order. */
    private static String listed(ContactsFragment list) {
        StringBuilder names = new StringBuilder();
        android.database.Cursor cursor = list.adapter.getCursor();
        // Stops when the cursor is absent or moveToPosition runs past the end, so an empty or
        // missing list gives an empty string once trimmed.
        for (int i = 0; cursor != null && cursor.moveToPosition(i); i++) {
            names.append(cursor.getString(cursor.getColumnIndexOrThrow("contact_lastname"))).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void theListGroupsFiltersSearchesTheServerAndLoadsOlderRecords() throws Exception {
        connect();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.navigateToMenuItem(4);
        // Each condition is re-evaluated on every retry; the list must exist and have an adapter
        // before its names can be read.
        ContentTestApp.idleUntil(() -> list(home) != null && list(home).adapter != null && "Berg Haddad Lee".equals(listed(list(home))));
        ContactsFragment list = list(home);
        assertEquals("Berg Haddad Lee", listed(list));

        // Grouped by organisation: Contoso, Fabrikam, Northwind.
        ((android.widget.Switch) list.getView().findViewById(R.id.switch_organisation)).setChecked(true);
        ContentTestApp.idleUntil(() -> "Haddad Berg Lee".equals(listed(list)));
        assertEquals("Haddad Berg Lee", listed(list));
        // Leads only (the filter's third entry).
        ((android.widget.Spinner) list.getView().findViewById(R.id.spinner_leads_contacts)).setSelection(2);
        ContentTestApp.idleUntil(() -> "Berg".equals(listed(list)));
        assertEquals("Berg", listed(list));
        ((android.widget.Spinner) list.getView().findViewById(R.id.spinner_leads_contacts)).setSelection(0);

        // Dana is gone from the device: the list's end fetches the records older than the oldest held.
        long dana;
        try (android.database.Cursor cursor = context.getContentResolver().query(ContactProvider.contentUri, null,
                "contact_email=?", new String[]{"dana.lee@northwind.example"}, null)) {
            cursor.moveToFirst();
            dana = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        }
        // Removes the record from both tables it is stored in, then notifies observers so the list
        // reloads without it.
        DatabaseManager.getHelper(context).getWritableDatabase().delete("keyvalue", "contact_id=" + dana, null);
        DatabaseManager.getHelper(context).getWritableDatabase().delete("showpadcontacts", "_id=" + dana, null);
        context.getContentResolver().notifyChange(ContactProvider.contentUri, null);
        ContentTestApp.idleUntil(() -> "Haddad Berg".equals(listed(list)));
        // Reaching the end of the list fetches the records older than the oldest one still held,
        // which brings the deleted record back.
        list.onEndOfListReached();
        ContentTestApp.idleUntil(() -> "Haddad Berg Lee".equals(listed(list)));
        assertEquals("Haddad Berg Lee", listed(list));

        // With none of the records on the device, four typed letters search the server.
        new CrmContactStore(context).deleteServiceContacts();
        ((android.widget.EditText) list.getView().findViewById(R.id.edittext_crm_search)).setText("omar");
        LoggedInApp.waitFor(() -> "Haddad".equals(listed(list)));
        assertEquals("Haddad", listed(list));
        // The same search again within two minutes doesn't go to the server.
        assertFalse(SalesforceController.Instances.instance.fetchContactsAndLeadsIfStale("omar"));
    }

    @Test
    public void aLocalContactIsConvertedIntoALead() throws Exception {
        connect();
        CrmContactStore store = new CrmContactStore(context);
        com.evleno.crm.model.CrmContact local = CrmExportTaskTest.edit("Ann Lee", "ann@acme.com");
        store.saveContact(local);

        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class,
                ContactDetailActivity.createEditIntent(context, local.getId(), false)).setup().get();
        // The convert entry is visible because the contact is local.
        assertTrue(detail.toolbar.getMenu().findItem(R.id.menu_crm_convert).isVisible());
        chooseCreateLead(detail);
        // Conversion runs in the background and ends by opening the converted contact in edit
        // mode.
        ContentTestApp.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);

        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("edit_mode", false));
        // The local row is updated in place: same id and email, type now 3.
        assertEquals(3, store.getContact(local.getId()).type);
        assertEquals("ann@acme.com", store.getContact(local.getId()).getEmail());
        // Only local contacts convert: the lead now belongs to Salesforce.
        assertFalse(store.convertContact(store.getContact(local.getId()), 2, "001000000000001AAA", "Northwind Clinic"));
        // The contacts job creates the lead in Salesforce.
        new ContactSyncController(context).sync();
        assertTrue(String.valueOf(store.getContact(local.getId()).getCrmId()).startsWith("00Q"));
        // Its empty company goes out empty.
        assertTrue(query("SELECT Company FROM Lead WHERE Email = 'ann@acme.com'").contains("\"Company\":\"\""));
        store.close();
    }

    @Test
    public void aConversionLeftWhileItRunsStillConvertsAndOpensNothing() throws Exception {
        connect();
        CrmContactStore store = new CrmContactStore(context);
        com.evleno.crm.model.CrmContact local = CrmExportTaskTest.edit("Ann Lee", "ann@acme.com");
        store.saveContact(local);
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class,
                ContactDetailActivity.createEditIntent(context, local.getId(), false)).setup().get();
        AppDialogFragment choose = chooseCreateLead(detail);
        // The user leaves the dialog while the contact converts.
        detail.getSupportFragmentManager().beginTransaction().remove(choose).commitNow();
        ContentTestApp.idleUntil(() -> store.getContact(local.getId()).type == 3);
        // Waits a further half second so that any delayed screen start would have happened before
        // asserting that none did.
        PersonalContentImportTest.idleFor(500);
        assertEquals(3, store.getContact(local.getId()).type);
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        store.close();
    }

    /** Opens the convert dialog of the contact on screen and taps its last row, "Create lead"; returns the dialog. */
    private static AppDialogFragment chooseCreateLead(ContactDetailActivity detail) {
        // Triggers the convert menu item as a tap would, which shows the dialog tagged
        // choose_accounts.
        detail.toolbar.getMenu().performIdentifierAction(R.id.menu_crm_convert, 0);
        ContentTestApp.idleUntil(() -> detail.getSupportFragmentManager().findFragmentByTag("choose_accounts") != null);
        AppDialogFragment choose = (AppDialogFragment) detail.getSupportFragmentManager().findFragmentByTag("choose_accounts");
        android.widget.ListView choices = choose.getView().findViewById(R.id.listview_accounts);
        // Create lead is the last row, so its index is the adapter count minus one; with four
        // rows, row 3 is clicked.
        int createLead = choices.getAdapter().getCount() - 1;
        choices.performItemClick(choices.getAdapter().getView(createLead, null, choices), createLead, choices.getAdapter().getItemId(createLead));
        return choose;
    }

    /** The stub's Salesforce records that a query selects, read with the app's current access token. */
    private static String query(String soql) throws Exception {
        // Sends the SOQL URL-encoded to the stub's REST query endpoint and returns the JSON
        // response as text.
        HttpURLConnection query = (HttpURLConnection) new URL(ContentTestApp.server.salesforceUrl()
                + "/services/data/v29.0/query?q=" + java.net.URLEncoder.encode(soql, "UTF-8")).openConnection();
        // The access token is read from the session at call time, so it reflects the latest
        // refresh.
        query.setRequestProperty("Authorization", "Bearer " + SessionManager.getInstance().getUserInfo().salesforceAuthInfo.accessToken);
        try (java.io.InputStream in = query.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aShareToASalesforceContactIsLoggedAsATask() throws Exception {
        connect();
        // Fetches the Salesforce records directly instead of through the contacts screen, then
        // waits until all three are stored.
        SalesforceController.Instances.instance.fetchContactsAndLeads(82);
        ContentTestApp.idleUntil(() -> serviceContacts(context) == 3);
        // Dana as the recipient field offers her: a Salesforce contact from the local contact list.
        com.evleno.share.contacts.ShareContact dana;
        try (android.database.Cursor cursor = context.getContentResolver().query(ContactProvider.contentUri, null,
                "contact_email=?", new String[]{"dana.lee@northwind.example"}, null)) {
            cursor.moveToFirst();
            // Builds the recipient from the provider row, so it keeps its Salesforce link.
            dana = com.evleno.share.contacts.ShareContact.fromInternalCursor(cursor);
        }
        com.evleno.share.activities.ShareActivity activity = com.evleno.share.activities.ShareShowcaseJobTest.open(context);
        ContactTokenCompleteTextView recipients = activity.findViewById(R.id.edittext_to);
        recipients.addObject(dana);
        ContentTestApp.idleUntil(() -> !recipients.getObjects().isEmpty());
        ((android.widget.EditText) activity.findViewById(R.id.edittext_title)).setText("Our brochure");
        ((android.widget.EditText) activity.findViewById(R.id.edittext_body)).setText("As promised");
        activity.submit();
        ContentTestApp.idleUntil(activity::isFinishing);
        // The share screen returns this result code after a successful send.
        assertEquals(3, shadowOf(activity).getResultCode());

        // Task creation follows the share asynchronously; a failed query counts as not yet, so the
        // loop simply retries.
        ContentTestApp.idleUntil(() -> {
            try {
                return query("SELECT WhoId,WhatId,Subject FROM Task").contains("003000000000001AAA");
            } catch (Exception e) {
                return false;
            }
        });
        // Queried once more so that the assertions can print the full task list when they fail.
        String tasks = query("SELECT WhoId,WhatId,Subject FROM Task");
        // Linked to Dana and to her account's opportunity.
        assertTrue(tasks, tasks.contains("\"WhoId\":\"003000000000001AAA\""));
        assertTrue(tasks, tasks.contains("\"WhatId\":\"006000000000001AAA\""));
        // The task subject is built from a fixed prefix followed by the share's title.
        assertTrue(tasks, tasks.contains("Evleno Share - Our brochure"));
    }
}
