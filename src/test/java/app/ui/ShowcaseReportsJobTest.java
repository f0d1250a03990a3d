/*
 * Tests the showcase report list on the home screen against the test content server. The test
 * opens the list, waits for two reports with loading finished, then checks order, the active flag
 * and the unread badge count. It then exercises sorting, searching, mark as read and pull to
 * refresh. Each action completes asynchronously, so every step waits with idleUntil on the
 * adapter's items or the isLoading flag before asserting.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evleno.R;
import com.evleno.activities.HomeActivity;
import com.evleno.showcasereports.fragments.ShowcaseReportsFragment;
import com.evleno.showcasereports.model.ShowcaseReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

/** The showcase report list (home item "Share"): load, search, sort, refresh, mark as read, badge counts. */
@RunWith(RobolectricTestRunner.class)
public class ShowcaseReportsJobTest {
    /**
     * Set in start() after the content app is up, so it is the application the tests use.
     */
    private Context context;

    @Before
    public void start() throws Exception {
        ContentTestApp.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        ContentTestApp.stop();
    }

    /**
     * The adapter's items are untyped, so each one is cast to ShowcaseReport to read its title.
     */
    private static List<String> titles(ShowcaseReportsFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (Object report : fragment.adapter.items) {
            titles.add(((ShowcaseReport) report).title);
        }
        return titles;
    }

    @Test
    public void reportListLoadsSearchesSortsAndMarksAsRead() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // navigateToMenuItem returns true when it handles the item.
        assertTrue(home.navigateToMenuItem(5));
        ContentTestApp.idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof ShowcaseReportsFragment);
        ShowcaseReportsFragment reports = (ShowcaseReportsFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // Waiting for both the size and the end of loading keeps later checks from seeing a
        // partial list.
        ContentTestApp.idleUntil(() -> reports.adapter.items.size() == 2 && !reports.isLoading);

        // Latest activity first; the server counts one showcase with unseen activity.
        assertEquals("[Follow-up on our meeting, Service notes]", titles(reports).toString());
        assertTrue(((ShowcaseReport) reports.adapter.items.get(0)).isActive());
        // The badge counts are read from app-state settings scoped to the current session.
        AppStatePreferences badges = new com.evleno.announcements.api.GetAnnouncementApiCall.SettingsStore(context, SessionManager.getInstance()).getLonelySettings();
        assertEquals(1, badges.getUnreadBadgeShowcases());

        // Sort option 2 puts "Service notes" first, reversing the order shown above.
        reports.onSortClick(2);
        ContentTestApp.idleUntil(() -> titles(reports).get(0).equals("Service notes"));
        assertEquals("[Service notes, Follow-up on our meeting]", titles(reports).toString());

        // "haddad" matches both reports, so waiting for the end of loading confirms this search
        // finished before the next query.
        reports.onQueryTextChange("haddad");
        ContentTestApp.idleUntil(() -> reports.adapter.items.size() == 2 && !reports.isLoading);
        reports.onQueryTextChange("meeting");
        ContentTestApp.idleUntil(() -> reports.adapter.items.size() == 1);
        assertEquals("[Follow-up on our meeting]", titles(reports).toString());
        reports.onQueryTextChange("");
        ContentTestApp.idleUntil(() -> reports.adapter.items.size() == 2);
        // A leading space is no word of its own: Dana Lee received only the meeting follow-up.
        reports.onQueryTextChange(" dana");
        ContentTestApp.idleUntil(() -> reports.adapter.items.size() == 1);
        assertEquals("[Follow-up on our meeting]", titles(reports).toString());
        // An empty query restores the full list before the next step.
        reports.onQueryTextChange("");
        ContentTestApp.idleUntil(() -> reports.adapter.items.size() == 2);

        reports.onOptionsItemSelected(new RoboMenuItem(R.id.menu_mark_as_read));
        // Mark as read clears the server's badge count first; the active flags are then checked on
        // every item.
        ContentTestApp.idleUntil(() -> badges.getUnreadBadgeShowcases() == 0);
        assertEquals(0, badges.getUnreadBadgeShowcases());
        ContentTestApp.idleUntil(() -> !((ShowcaseReport) reports.adapter.items.get(1)).isActive());
        for (Object report : reports.adapter.items) {
            assertFalse(((ShowcaseReport) report).isActive());
        }

        // Pull to refresh asks the server again and keeps the list.
        reports.onRefresh();
        // A refresh keeps the same two reports once loading ends.
        ContentTestApp.idleUntil(() -> !reports.isLoading);
        assertEquals(2, reports.adapter.items.size());
    }
}
