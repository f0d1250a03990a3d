package app.ui;

import static org.junit.Assert.assertEquals;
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
        System.setProperty(SalesforceTokenRefreshCall.URL.PROPERTY, ContentTestApp.server.salesforceUrl());
        // The controller is a process-wide singleton: a new process builds it on this Application.
        SalesforceController controller = SalesforceController.Instances.instance;
        Field owner = SalesforceController.class.getDeclaredField("context");
        owner.setAccessible(true);
        owner.set(controller, context);
        controller.refresh();
    }

    @After
    public void stop() {
        System.clearProperty(SalesforceTokenRefreshCall.URL.PROPERTY);
        ContentTestApp.stop();
    }

    /** Signs in on the Salesforce option's page as the browser would; the redirect comes back to the app. */
    static SettingsActivity connect() throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(ContentTestApp.server.baseUrl() + "login/sso/1?username=anna@acme-sf.example").openConnection();
        page.setInstanceFollowRedirects(false);
        Uri redirect = Uri.parse(page.getHeaderField("Location"));
        page.disconnect();
        AuthRedirectActivity receiver = Robolectric.buildActivity(AuthRedirectActivity.class, new Intent(Intent.ACTION_VIEW, redirect)).setup().get();
        Intent back = shadowOf(receiver).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, back).setup().get();
        ContentTestApp.idleUntil(() -> !SessionManager.getInstance().getUserInfo().salesforceAuthInfo.isIncomplete());
        return settings;
    }

    private static int serviceContacts(Context context) {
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
        ContentTestApp.idleUntil(() -> serviceContacts(context) == 3);
        assertEquals(3, serviceContacts(context));

        GeneralSettingsFragment general = (GeneralSettingsFragment) settings.getFragmentManager().findFragmentById(R.id.settings_content);
        general.onDisconnect();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ContentTestApp.idleUntil(() -> SessionManager.getInstance().getUserInfo().salesforceAuthInfo.isIncomplete());
        assertTrue(SessionManager.getInstance().getUserInfo().salesforceAuthInfo.isIncomplete());
    }

    /** The stub's Salesforce Tasks, read with the app's current access token. */
    private static String tasks() throws Exception {
        HttpURLConnection query = (HttpURLConnection) new URL(ContentTestApp.server.salesforceUrl()
                + "/services/data/v29.0/query?q=" + java.net.URLEncoder.encode("SELECT WhoId,WhatId,Subject FROM Task", "UTF-8")).openConnection();
        query.setRequestProperty("Authorization", "Bearer " + SessionManager.getInstance().getUserInfo().salesforceAuthInfo.accessToken);
        try (java.io.InputStream in = query.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aShareToASalesforceContactIsLoggedAsATask() throws Exception {
        connect();
        SalesforceController.Instances.instance.fetchContactsAndLeads(82);
        ContentTestApp.idleUntil(() -> serviceContacts(context) == 3);
        // Dana as the recipient field offers her: a Salesforce contact from the local contact list.
        com.evleno.share.contacts.ShareContact dana;
        try (android.database.Cursor cursor = context.getContentResolver().query(ContactProvider.contentUri, null,
                "contact_email=?", new String[]{"dana.lee@northwind.example"}, null)) {
            cursor.moveToFirst();
            dana = com.evleno.share.contacts.ShareContact.fromInternalCursor(cursor);
        }
        com.evleno.content.asset.model.Asset asset = new com.evleno.content.asset.model.Asset();
        asset.setId("a-pdf");
        asset.setName("Product brochure");
        com.evleno.share.model.EvlenoShare share = new com.evleno.share.model.EvlenoShare();
        share.items.add(new com.evleno.content.picker.model.ContentPickerItem(asset));
        com.evleno.share.activities.ShareActivity activity = Robolectric.buildActivity(com.evleno.share.activities.ShareActivity.class,
                com.evleno.share.activities.ShareActivity.createIntent(context, share)).setup().get();
        ContactTokenCompleteTextView recipients = activity.findViewById(R.id.edittext_to);
        recipients.addObject(dana);
        ContentTestApp.idleUntil(() -> !recipients.getObjects().isEmpty());
        ((android.widget.EditText) activity.findViewById(R.id.edittext_title)).setText("Our brochure");
        ((android.widget.EditText) activity.findViewById(R.id.edittext_body)).setText("As promised");
        activity.submit();
        ContentTestApp.idleUntil(activity::isFinishing);
        assertEquals(3, shadowOf(activity).getResultCode());

        ContentTestApp.idleUntil(() -> {
            try {
                return tasks().contains("003000000000001AAA");
            } catch (Exception e) {
                return false;
            }
        });
        String tasks = tasks();
        // Linked to Dana and to her account's opportunity.
        assertTrue(tasks, tasks.contains("\"WhoId\":\"003000000000001AAA\""));
        assertTrue(tasks, tasks.contains("\"WhatId\":\"006000000000001AAA\""));
        assertTrue(tasks, tasks.contains("Evleno Share - Our brochure"));
    }
}
