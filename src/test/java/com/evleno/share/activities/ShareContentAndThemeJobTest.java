/*
 * Robolectric tests that drive the share screen as a user would, starting from
 * ShareShowcaseJobTest.open with one brochure item. One test adds content through the content
 * picker activity and then through the search field. The other picks a showcase theme and sends,
 * then checks that the theme is stored and preset when the screen opens again. Views are found by
 * their shown text, and each step waits with ContentTestApp.idleUntil or LoggedInApp.waitFor until
 * the screen has caught up.
 */
package com.evleno.share.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evleno.R;
import com.evleno.content.picker.ContentPickerActivity;
import com.evleno.content.picker.model.ContentPickerItem;
import com.evleno.share.contacts.ShareContact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.ui.ContentTestApp;
import app.ui.LoggedInApp;
import app.ui.NetworkHelper;
import app.ui.ShowcaseProvider;

/** The share screen's content (the content picker, the search field) and the showcase's theme. */
@RunWith(RobolectricTestRunner.class)
public class ShareContentAndThemeJobTest {
    private Context context;

    @Before
    public void start() throws Exception {
        ContentTestApp.start();
        context = RuntimeEnvironment.getApplication();
        // NetworkHelper.instance is static, so each test installs a fresh one bound to this
        // application.
        NetworkHelper.instance = new NetworkHelper(context);
    }

    @After
    public void stop() {
        // Cleared so that a later test cannot pick up a helper bound to this test's application.
        NetworkHelper.instance = null;
        ContentTestApp.stop();
    }

    /** The shown view under root whose text is text, or null. */
    private static View find(View root, String text) {
        // Searches depth-first and returns the first match in child order. A TextView matches only
        // on exact text equality, and only while it is shown.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row of a list that shows text, once the list shows it. */
    private static void tapRow(Activity activity, String text) {
        // Waits until the text appears, because lists fill after loading; find then runs again to
        // get the view itself.
        ContentTestApp.idleUntil(() -> find(activity.getWindow().getDecorView(), text) != null);
        View view = find(activity.getWindow().getDecorView(), text);
        // Climbs to the list's direct child, the row that takes the click. The text must sit
        // inside a RecyclerView row, or the climb reaches a parent that is not a View and the cast
        // fails.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void contentIsAddedWithThePickerAndTheSearch() throws Exception {
        ShareActivity share = ShareShowcaseJobTest.open(context);
        RecyclerView items = share.findViewById(R.id.recyclerview);

        // The add icon starts the picker for a result. Robolectric does not launch it, so the
        // picker is built by hand from that recorded intent.
        share.findViewById(R.id.icon_add_content).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(share).getNextStartedActivityForResult();
        ContentPickerActivity picker = Robolectric.buildActivity(ContentPickerActivity.class, pick.intent).setup().get();
        // Taps the Products row, then the Pump photo row, and then finishes through the done menu
        // item.
        tapRow(picker, "Products");
        tapRow(picker, "Pump photo");
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.menu_content_picker_done));
        // The result reaches the share screen as Android hands it over: parcelled.
        Parcel parcel = Parcel.obtain();
        shadowOf(picker).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent picked = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without this class loader the unparcelled extras could not rebuild the ContentPickerItem
        // objects.
        picked.setExtrasClassLoader(ContentPickerItem.class.getClassLoader());
        shadowOf(share).receiveResult(pick.intent, shadowOf(picker).getResultCode(), picked);
        // The brochure from open plus the picked photo make two items.
        assertEquals(2, items.getAdapter().getItemCount());

        app.ui.SearchAutoCompleteView search = share.findViewById(R.id.autocomplete_search_content);
        search.setText("pump");
        // The field searches 200 ms after the last key.
        LoggedInApp.waitFor(() -> search.getAdapter().getCount() > 0 && search.getAdapter().getItem(0) != null);
        // The first suggestion row is built straight from the adapter and clicked, which must add
        // a third item and clear the search text.
        View row = search.getAdapter().getView(0, null, (ViewGroup) search.getParent());
        row.performClick();
        assertEquals(3, items.getAdapter().getItemCount());
        assertEquals("", search.getText().toString());
    }

    @Test
    public void theChosenThemeGoesWithTheShowcaseAndIsOfferedNextTime() {
        ShareActivity share = ShareShowcaseJobTest.open(context);
        TextView theme = share.findViewById(R.id.textview_share_theme);
        // The organisation's themes come with the screen (catalogsettings); the default one is preset.
        ContentTestApp.idleUntil(() -> "Acme blue".contentEquals(theme.getText()));
        assertEquals("Acme blue", theme.getText().toString());

        share.findViewById(R.id.showcase_theme_chooser).performClick();
        // The dialog may appear before its list is filled, so the wait also requires the Acme
        // green row.
        ContentTestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Acme green") != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Acme green").performClick();
        assertEquals("Acme green", theme.getText().toString());

        ShareContact contact = new ShareContact();
        contact.setEmail("lina.berg@fabrikam.example");
        share.editTextRecipient.addObject(contact);
        ContentTestApp.idleUntil(() -> !share.editTextRecipient.getObjects().isEmpty());
        share.editTextTitle.setText("Our brochure");
        share.editTextBody.setText("As promised");
        // Result code 3 is the same code ShareShowcaseJobTest expects after an online send.
        share.submit();
        ContentTestApp.idleUntil(share::isFinishing);
        assertEquals(3, shadowOf(share).getResultCode());
        // Reads the first stored showcase by _id, whose pc_theme column must hold th2 for the
        // chosen theme.
        try (Cursor cursor = context.getContentResolver().query(ShowcaseProvider.contentUri, null, null, null, "_id")) {
            cursor.moveToFirst();
            assertEquals("th2", cursor.getString(cursor.getColumnIndexOrThrow("pc_theme")));
        }

        // A new share screen must preset the last used theme, so it shows Acme green rather than
        // the default Acme blue.
        TextView next = ShareShowcaseJobTest.open(context).findViewById(R.id.textview_share_theme);
        ContentTestApp.idleUntil(() -> next.getText().length() > 0);
        assertEquals("Acme green", next.getText().toString());
    }
}
