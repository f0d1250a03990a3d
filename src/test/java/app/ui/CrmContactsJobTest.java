/*
 * Drives the local contacts screen inside the home activity. Setup turns the connect feature flag
 * off before the activity is built, opens navigation item 4 and waits until the list fragment and
 * its adapter exist. list() finds that fragment through the dialog fragment's child manager, add()
 * fills the new-contact screen and saves it, and listed() counts the adapter's rows, so every
 * count reflects the current search and filter. Started activities are only recorded, so the tests
 * build each one from its recorded intent. Counts are taken before adding, so the tests don't
 * depend on contacts already in the test content.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.evleno.R;
import com.evleno.activities.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The local contacts screen (no Salesforce Connect): add, list, search, tag and filter, CSV export, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class CrmContactsJobTest {
    private HomeActivity home;

    @Before
    public void start() throws Exception {
        ContentTestApp.start();
        // Set before the activity is built, so the screen it opens is the local one.
        SessionManager.getInstance().getUserInfo().featureFlags.salesforceConnectEnabled = false;
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.navigateToMenuItem(4);
        // Waits for the adapter too, because listed() reads it without a null check.
        ContentTestApp.idleUntil(() -> list() != null && list().adapter != null);
    }

    @After
    public void stop() {
        ContentTestApp.stop();
    }

    private CrmContactsFragment list() {
        // Yields null when the content container holds no such dialog fragment yet, which the
        // setup wait relies on.
        Object dialog = home.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        return dialog instanceof CrmContactsDialogFragment
                ? (CrmContactsFragment) ((CrmContactsDialogFragment) dialog).getChildFragmentManager().findFragmentByTag("list") : null;
    }

    /**
     * Walks depth-first in layout order, appending to and returning the same list; views that are
     * neither inputs nor groups are skipped. add() and the edit step depend on this order.
     */
    private static List<EditText> inputs(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                inputs(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Adds a contact through the add screen, the way the list's add action opens it. */
    private ContactDetailActivity add(String first, String last, String email) {
        list().openNewContact();
        // Robolectric only records the started activity, so the detail screen is built from that
        // recorded intent.
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        List<EditText> fields = inputs(detail.findViewById(R.id.fragment_content), new ArrayList<>());
        // Assumes the first three inputs in layout order are first name, last name and email.
        fields.get(0).setText(first);
        fields.get(1).setText(last);
        fields.get(2).setText(email);
        // Saving goes through the fragment's done item, as the toolbar would send it.
        detail.getSupportFragmentManager().findFragmentByTag("contact").onOptionsItemSelected(new RoboMenuItem(R.id.menu_crm_edit_done));
        return detail;
    }

    private int listed() {
        return list().adapter.getCount();
    }

    @Test
    public void contactsAreAddedSearchedTaggedFilteredAndExported() {
        // Taken before adding, so every expected count is relative to it.
        int before = listed();
        add("Lina", "Berg", "lina.berg@fabrikam.example");
        ContentTestApp.idleUntil(() -> listed() == before + 1);
        assertEquals(before + 1, listed());

        EditText search = list().getView().findViewById(R.id.edittext_crm_search);
        // Only the new contact is expected to match "berg".
        search.setText("berg");
        ContentTestApp.idleUntil(() -> listed() == 1);
        assertEquals(1, listed());
        // Kept as a row id, since row positions change once the search is cleared.
        long lina = list().adapter.getItemId(0);
        search.setText("nobody-like-this");
        ContentTestApp.idleUntil(() -> listed() == 0);
        assertEquals(0, listed());
        search.setText("");

        // Tag Lina "Follow up" (status 2), then filter the list on that status.
        ContentTestApp.idleUntil(() -> listed() == before + 1);
        list().showTagChooser(lina, 0);
        AlertDialog tags = (AlertDialog) ShadowDialog.getLatestDialog();
        // The tag is picked by item id 2 rather than position, so the order of tags in the dialog
        // doesn't matter.
        for (int i = 0; i < tags.getListView().getAdapter().getCount(); i++) {
            if (tags.getListView().getAdapter().getItemId(i) == 2) {
                shadowOf(tags).clickOnItem(i);
                break;
            }
        }
        Spinner status = list().getView().findViewById(R.id.spinner_crm_status);
        // The status filter is chosen by the same id 2, so only contacts with that tag stay
        // listed.
        for (int i = 0; i < status.getCount(); i++) {
            if (status.getItemIdAtPosition(i) == 2) {
                status.setSelection(i);
            }
        }
        // Only Lina carries the tag, so one row remains.
        ContentTestApp.idleUntil(() -> listed() == 1);
        assertEquals(1, listed());

        list().onOptionsItemSelected(new RoboMenuItem(R.id.menu_crm_export));
        // The export starts its activity later, so this waits until one is recorded.
        ContentTestApp.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void aContactIsOpenedEditedAndDeleted() {
        int before = listed();
        add("Lina", "Berg", "lina.berg@fabrikam.example");
        ContentTestApp.idleUntil(() -> listed() == before + 1);
        ((EditText) list().getView().findViewById(R.id.edittext_crm_search)).setText("berg");
        ContentTestApp.idleUntil(() -> listed() == 1);

        // Tapping the row opens the contact's screen.
        View item = list().adapter.getView(0, null, list().getView().findViewById(R.id.listview_crm_contacts));
        // The row view comes from the adapter itself, and the handler is called with a null
        // parent.
        list().onItemClick(null, item, 0, list().adapter.getItemId(0));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), open.getComponent().getClassName());
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, open).setup().get();
        // Held across the edit and the delete, which are both sent to it directly.
        android.support.v4.app.Fragment contact = detail.getSupportFragmentManager().findFragmentByTag("contact");
        // Edit from the screen's toolbar menu.
        assertTrue(detail.toolbar.getMenu().performIdentifierAction(R.id.menu_crm_edit, 0));
        // Edit mode builds its form after the menu action, so this waits for at least three
        // inputs.
        ContentTestApp.idleUntil(() -> inputs(detail.findViewById(R.id.fragment_content), new ArrayList<>()).size() >= 3);
        // Index 1 is the last name, the same order add() uses.
        inputs(detail.findViewById(R.id.fragment_content), new ArrayList<>()).get(1).setText("Berg-Lund");
        contact.onOptionsItemSelected(new RoboMenuItem(R.id.menu_crm_edit_done));
        // The title joins first and last name, so "Lina" and "Berg-Lund" give "Lina Berg-Lund".
        ContentTestApp.idleUntil(() -> "Lina Berg-Lund".equals(String.valueOf(detail.getTitle())));
        assertEquals("Lina Berg-Lund", String.valueOf(detail.getTitle()));

        contact.onOptionsItemSelected(new RoboMenuItem(R.id.menu_crm_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the delete finishes the detail screen.
        ContentTestApp.idleUntil(detail::isFinishing);
        // The search "berg" is still set, so an empty list after the reload means the deleted
        // contact is gone.
        list().reloadContacts();
        ContentTestApp.idleUntil(() -> listed() == 0);
        assertEquals(0, listed());
    }
}
