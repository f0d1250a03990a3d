/*
 * Robolectric tests of the showcase report screens against the test content server. openReport()
 * opens the report list from the home screen, waits for it to load, selects the first report and
 * builds the activity from the captured intent; the first two tests start from it. Screens load
 * asynchronously, so each step waits with ContentTestApp.idleUntil on a visible condition before
 * asserting. texts() flattens a view tree into pipe-separated text, so whole rows can be compared
 * as strings. The third test reaches the report from a push intent instead of the list.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.evleno.R;
import com.evleno.activities.HomeActivity;
import com.evleno.showcasereports.fragments.ShowcaseReportsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** A showcase's report: tabs, preview, push notifications, revoking; a recipient's share; a file's pages. */
@RunWith(RobolectricTestRunner.class)
public class ShowcaseReportDetailJobTest {
    @Before
    public void start() throws Exception {
        // Each test gets a freshly started content app; stop() tears it down afterwards.
        ContentTestApp.start();
    }

    @After
    public void stop() {
        ContentTestApp.stop();
    }

    /** The report of the showcase with the latest activity, opened from the report list. */
    private static ShowcaseReportActivity2 openReport() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Item 5 is the home entry that shows ShowcaseReportsFragment in the content frame.
        home.navigateToMenuItem(5);
        // Both conditions are needed: the fragment must be in place and its list filled, or item 0
        // below would not exist.
        ContentTestApp.idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof ShowcaseReportsFragment
                && !((ShowcaseReportsFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_content)).adapter.items.isEmpty());
        ShowcaseReportsFragment reports = (ShowcaseReportsFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // The list is ordered by latest activity, so item 0 is the most recently active showcase.
        reports.onReportSelected((com.evleno.showcasereports.model.ShowcaseReport) reports.adapter.items.get(0));
        // Selecting a report starts an activity, which Robolectric only records; the intent is
        // taken and used to build the detail screen.
        Intent open = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(ShowcaseReportActivity2.class, open).setup().get();
    }

    @Test
    public void detailShowsTabsAndSwitchesPushAndAccess() {
        ShowcaseReportActivity2 detail = openReport();
        TabLayout tabs = detail.findViewById(R.id.tabs);
        // The tab counts appear only after the report data loads, so the wait is on the "(2)"
        // suffix.
        ContentTestApp.idleUntil(() -> tabs.getTabAt(0).getText().toString().endsWith("(2)"));
        assertEquals(detail.getString(R.string.si_detail_activity) + " (2)", tabs.getTabAt(0).getText().toString());
        assertEquals(detail.getString(R.string.si_detail_content) + " (2)", tabs.getTabAt(1).getText().toString());
        assertEquals(detail.getString(R.string.si_detail_info), tabs.getTabAt(2).getText().toString());

        // The options menu is built on a RoboMenu so that its items can be selected directly.
        RoboMenu menu = new RoboMenu(detail);
        detail.onCreateOptionsMenu(menu);
        detail.onOptionsItemSelected(menu.findItem(R.id.menu_showcase_detail_preview_showcase));
        Intent preview = shadowOf(detail).getNextStartedActivity();
        // The preview opens a URL built from the test server's base URL and the showcase id.
        assertEquals(ContentTestApp.server.baseUrl() + "catalog/cat1/preview", String.valueOf(preview.getData()));

        // Push starts checked; selecting the item makes the report's isEnabled false once the
        // request completes.
        assertTrue(menu.findItem(R.id.menu_showcase_detail_toggle_push_notifications).isChecked());
        detail.onOptionsItemSelected(menu.findItem(R.id.menu_showcase_detail_toggle_push_notifications));
        ContentTestApp.idleUntil(() -> !detail.report.isEnabled);
        assertFalse(detail.report.isEnabled);

        // Revoking asks for confirmation; clicking the positive button sends the request, after
        // which startTime turns positive.
        detail.onOptionsItemSelected(menu.findItem(R.id.menu_showcase_detail_revoke_access));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ContentTestApp.idleUntil(() -> detail.report.startTime > 0);
        assertTrue(detail.report.startTime > 0);
        // The menu is rebuilt because the revoke item's title is set when the menu is created and
        // now reads as unrevoke.
        detail.onCreateOptionsMenu(menu = new RoboMenu(detail));
        assertEquals(detail.getString(R.string.si_detail_unrevoke_access), menu.findItem(R.id.menu_showcase_detail_revoke_access).getTitle().toString());
        detail.onOptionsItemSelected(menu.findItem(R.id.menu_showcase_detail_revoke_access));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ContentTestApp.idleUntil(() -> detail.report.startTime == 0);
        assertEquals(0, detail.report.startTime);
    }

    /**
     * Walks the tree depth-first, appending each TextView's text and a '|'; a view that is neither
     * a TextView nor a ViewGroup adds nothing.
     */
    private static String texts(android.view.View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof android.widget.TextView) {
            texts.append(((android.widget.TextView) view).getText()).append('|');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** The first row of the page's list, once the page has loaded it. */
    private static android.view.View firstRow(android.support.v4.app.Fragment page) {
        android.support.v7.widget.RecyclerView list = page.getView().findViewById(R.id.recyclerview);
        // Waits until the list has laid out at least one row before returning it.
        ContentTestApp.idleUntil(() -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    /**
     * The tall screen qualifier lets the lists lay out their rows at once, so the child-index
     * loops below can find them.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w400dp-h3000dp")
    public void recipientShareAndFilePagesOpenFromTheReport() {
        ShowcaseReportActivity2 detail = openReport();
        android.support.v4.view.ViewPager pager = detail.findViewById(R.id.viewpager);
        // Waiting for the loaded tabs ensures the pager's fragments exist before they are looked
        // up.
        ContentTestApp.idleUntil(() -> ((TabLayout) detail.findViewById(R.id.tabs)).getTabAt(0).getText().toString().endsWith("(2)"));

        // The fragment is found by its type, not by its pager position.
        android.support.v4.app.Fragment shares = detail.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ShareReportFragment).findFirst().get();
        firstRow(shares).performClick();
        // peek waits without consuming the intent; the get on the next line takes it.
        ContentTestApp.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent recipient = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShowcaseShareReportActivity.class.getName(), recipient.getComponent().getClassName());
        ShowcaseShareReportActivity share = Robolectric.buildActivity(ShowcaseShareReportActivity.class, recipient).setup().get();
        // "1 of 2" appears only after the share data has been bound, so the full-text check can
        // follow.
        ContentTestApp.idleUntil(() -> texts(share.getWindow().getDecorView()).contains("1 of 2"));
        // Dana opened the email, viewed the showcase, one of its two files, and downloaded one.
        assertTrue(texts(share.getWindow().getDecorView()), texts(share.getWindow().getDecorView())
                .startsWith("Dana Lee|Share|Recipient overview|Email opens|1|Showcase views|1|Content viewed|1 of 2|Downloads|1|"));
        // Its brochure has pages: tapping the row lists them under it, tapping again folds them away.
        android.support.v7.widget.RecyclerView shareList = share.findViewById(R.id.recyclerview);
        // There are two passes: the first click expands the brochure's pages and the second folds
        // them. Each pass clicks only the first row with a visible toggle.
        for (boolean expanded : new boolean[] {true, false}) {
            for (int i = 0; i < shareList.getChildCount(); i++) {
                android.view.View toggle = shareList.getChildAt(i).findViewById(R.id.imageview_toggle);
                if (toggle != null && toggle.getVisibility() == android.view.View.VISIBLE) {
                    shareList.getChildAt(i).performClick();
                    break;
                }
            }
            // Waits until the presence of "Page 2|" matches the state expected in this pass.
            ContentTestApp.idleUntil(() -> texts(shareList).contains("Page 2|") == expanded);
            String shown = texts(share.getWindow().getDecorView());
            assertTrue(shown, shown.contains(expanded ? "Product brochure|1 view | 2:30 min|Page 2|1 view | 2:30 min|Pump photo|"
                    : "Product brochure|1 view | 2:30 min|Pump photo|"));
            // The timeline is checked in both passes, since expanding or folding must not disturb
            // it.
            assertTrue(shown, shown.contains("Timeline|Mar 10|9:05 AM|Downloaded Pump photo on|"));
        }

        // The second tab holds the file reports; its fragment is created only after switching to
        // it.
        pager.setCurrentItem(1);
        ContentTestApp.idleUntil(() -> detail.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AssetReportFragment));
        android.support.v4.app.Fragment files = detail.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AssetReportFragment).findFirst().get();
        firstRow(files).performClick();
        ContentTestApp.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent file = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShowcaseAssetReportActivity.class.getName(), file.getComponent().getClassName());
        ShowcaseAssetReportActivity pages = Robolectric.buildActivity(ShowcaseAssetReportActivity.class, file).setup().get();
        // Dana viewed the brochure's second page once; a page opens the file there.
        ContentTestApp.idleUntil(() -> texts(pages.getWindow().getDecorView()).contains("Page 2|1 view"));
        assertTrue(texts(pages.getWindow().getDecorView()), texts(pages.getWindow().getDecorView()).contains("Page 2|1 view"));
        android.support.v7.widget.RecyclerView pageList = pages.findViewById(R.id.recyclerview);
        // Matching "Page 2|" with the pipe excludes rows such as "Page 20"; every matching row is
        // clicked.
        for (int i = 0; i < pageList.getChildCount(); i++) {
            if (texts(pageList.getChildAt(i)).startsWith("Page 2|")) {
                pageList.getChildAt(i).performClick();
            }
        }
        // The row opens a deep link that carries the asset id, the page number and a modal flag.
        assertEquals("evleno://file/a-pdf?page=2&modal=1", String.valueOf(shadowOf(pages).getNextStartedActivity().getData()));
        // Its timeline, below the pages, binds the view of a file that names no contacts.
        pageList.scrollToPosition(pageList.getAdapter().getItemCount() - 1);
        // The timeline row is bound only after the scroll brings it into view, so the check waits
        // for it.
        ContentTestApp.idleUntil(() -> texts(pages.getWindow().getDecorView()).contains("Viewed Product brochure with Dana Lee"));
        assertTrue(texts(pages.getWindow().getDecorView()), texts(pages.getWindow().getDecorView()).contains("Viewed Product brochure with Dana Lee"));
    }

    @Test
    public void aShowcaseViewedPushOpensItsReport() {
        Intent push = new Intent(ContentTestApp.server == null ? null : org.robolectric.RuntimeEnvironment.getApplication(),
                com.evleno.showcasereports.activities.LoadingShowcaseDataActivity.class);
        push.putExtra("showcase_share_evleno_id", "sh1");
        push.putExtra("from_fcm_notification", 2);
        Robolectric.buildActivity(com.evleno.showcasereports.activities.LoadingShowcaseDataActivity.class, push).setup();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The loading screen starts the report from the application, so the wait watches the
        // application's started activities until the report screen is next.
        ContentTestApp.idleUntil(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && ShowcaseReportActivity2.class.getName().equals(next.getComponent().getClassName());
        });
        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowcaseReportActivity2.class.getName(), report.getComponent().getClassName());
        // The push's share id resolves to the report for showcase cat1.
        assertEquals("cat1", ((com.evleno.showcasereports.model.ShowcaseReport) report.getParcelableExtra("showcase_report")).evlenoId);
    }
}
