/*
 * Drives the announcement screens in the test app, using ContentTestApp.idleUntil to wait for
 * conditions and PersonalContentImportTest to idle or move the clock. One test opens menu item 2
 * of HomeActivity and follows the list through loading, paging, read marking and opening a detail.
 * Another opens AnnouncementDetailActivity for an id fetched from the server, an id found only in
 * the store, and an id that shows the archived dialog. The third registers the test on EventBus
 * and counts SPOrganisationUpdatedEvent posts while AnnouncementChecker runs.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evleno.R;
import com.evleno.activities.HomeActivity;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.announcements.intents.AnnouncementDetailIntent;
import com.evleno.announcements.model.Announcement;
import com.evleno.session.events.SPOrganisationUpdatedEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Announcements: the notifications list with its badge, paging and the read mark; the detail from
 * the local store or the server (archived ones refused); the periodic organisation and user check.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Raised by onEvent; it counts only while the checker test has this object registered.
     */
    private int organisationUpdates;

    @Before
    public void start() throws Exception {
        ContentTestApp.start();
    }

    @After
    public void stop() {
        ContentTestApp.stop();
    }

    public void onEvent(SPOrganisationUpdatedEvent event) {
        organisationUpdates++;
    }

    @Test
    public void listShowsTheBadgeLoadsTheNextPageAndMarksEverythingReadAfterAWhile() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.navigateToMenuItem(2);
        // The fragment may not be attached yet, so list(home) is checked for null before its count
        // is read.
        ContentTestApp.idleUntil(() -> list(home) != null && list(home).adapter.announcementCount == 2);
        AnnouncementsFragment list = list(home);
        // an2 is first in the list, and item 1 is an1, as the detail intent at the end shows.
        assertEquals("an2", list.adapter.getItem(0).evlenoId);
        // The unread badge count is kept in the settings store; a count of 2 means both shown
        // announcements are still unread.
        AppStatePreferences badges = new GetAnnouncementApiCall.SettingsStore(context, SessionManager.getInstance()).getLonelySettings();
        ContentTestApp.idleUntil(() -> badges.getAnnouncementsUnreadCount() == 2);

        // Scrolling to the end asks for the next page: it holds only the archived one, which isn't shown.
        list.loadNextPage();
        // loadNextPage sets loading before returning, so it is already true before any idling.
        assertTrue(list.adapter.loading);
        ContentTestApp.idleUntil(() -> !list.adapter.loading);
        assertFalse(list.adapter.loading);
        // The count is still two because the new page added nothing visible.
        assertEquals(2, list.adapter.announcementCount);

        // Shown for three seconds, the announcements are marked read, here and on the server.
        PersonalContentImportTest.advance(Duration.ofSeconds(3));
        // Waits on the second stored entry; the loop below then checks every one.
        ContentTestApp.idleUntil(() -> new AnnouncementsRealmRepo(context).getAllAnnouncements().announcements.get(1).readAt != 0);
        for (Announcement announcement : new AnnouncementsRealmRepo(context).getAllAnnouncements().announcements) {
            assertNotEquals(0L, announcement.readAt);
        }
        assertEquals(0, badges.getAnnouncementsUnreadCount());

        // Tapping one opens its detail.
        list.openAnnouncement(list.adapter.getItem(1));
        // Robolectric only records the started intent, so the test reads the extra from it instead
        // of from a running screen.
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals("an1", detail.getStringExtra("ANNOUNCEMENT_ID"));
    }

    @Test
    public void detailComesFromTheStoreOrTheServerAndAnArchivedOneIsRefused() throws Exception {
        // Not stored yet: fetched from the server.
        AnnouncementDetailActivity fetched = detail("an1");
        assertEquals("The product brochure was updated.", text(fetched, R.id.tv_announcement_message));
        // The fetch also stores the announcement, which the next step reads back.
        assertEquals("an1", new AnnouncementsRealmRepo(context).getAnnouncementById("an1").evlenoId);

        // Stored: read from the store; the server doesn't know this one.
        Announcement stored = new AnnouncementsRealmRepo(context).getAnnouncementById("an1");
        // Saving it again under another id creates an entry that exists only in the store.
        stored.evlenoId = "an9";
        new AnnouncementsRealmRepo(context).insertAnnouncement(stored);
        try {
            assertEquals("The product brochure was updated.", text(detail("an9"), R.id.tv_announcement_message));
        } finally {
            // The store outlives the test (it is kept per database name).
            new AnnouncementsRealmRepo(context).deleteAnnouncements(java.util.Collections.singletonList(stored));
        }

        // The returned screen is ignored; detail() has already waited for either message text or a
        // dialog.
        detail("an3");
        ContentTestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog is checked by collecting the text of every TextView in its window.
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(context.getString(R.string.announcement_detail_archived_title)));
    }

    @Test
    public void theCheckerFetchesOrganisationAndUserNowAndThenEveryTenMinutes() throws Exception {
        EventBus.getDefault().register(this);
        try {
            // start(true) fetches at once, which gives exactly one update event.
            AnnouncementChecker.getInstance(context).start(true);
            ContentTestApp.idleUntil(() -> organisationUpdates == 1);
            assertEquals(1, organisationUpdates);
            // Not due yet: nothing more until ten minutes have passed.
            AnnouncementChecker.getInstance(context).start(false);
            PersonalContentImportTest.idleFor(500);
            assertEquals(1, organisationUpdates);
            // Moving the clock ten minutes ahead makes the next fetch due.
            PersonalContentImportTest.advance(Duration.ofMinutes(10));
            ContentTestApp.idleUntil(() -> organisationUpdates == 2);
            assertEquals(2, organisationUpdates);
        } finally {
            // Unregistered in finally so that a failed assertion doesn't leave the test
            // subscribed.
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Returns null until an AnnouncementsFragment is among the activity's fragments.
     */
    private static AnnouncementsFragment list(HomeActivity home) {
        for (android.support.v4.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AnnouncementsFragment) {
                return (AnnouncementsFragment) fragment;
            }
        }
        return null;
    }

    private AnnouncementDetailActivity detail(String id) {
        AnnouncementDetailActivity screen = Robolectric.buildActivity(AnnouncementDetailActivity.class,
                new AnnouncementDetailIntent(context, id, (CharSequence) null)).setup().get();
        // Waits for either outcome, shown message text or a dialog.
        ContentTestApp.idleUntil(() -> !text(screen, R.id.tv_announcement_message).isEmpty() || ShadowDialog.getLatestDialog() != null);
        return screen;
    }

    private static String text(AnnouncementDetailActivity screen, int id) {
        TextView view = screen.findViewById(id);
        // A missing view reads as empty, so the wait keeps polling instead of throwing.
        return view == null ? "" : view.getText().toString();
    }

    private static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Walks the view tree depth first, adding each TextView's text before descending into any
     * children.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
