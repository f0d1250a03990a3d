/*
 * Runs collection screens on a second seeded account and checks each change twice: on screen
 * through the adapter's item groups, and in storage through CollectionController. The first test
 * takes one collection through a refresh of its outdated item, a reorder, a removal, a rename, a
 * sync on a background thread, duplication and deletion of the copy. Each step starts from the
 * state the previous one left. The second test restarts on the default account, writes a locked
 * page range and two page items, and checks that sharing goes straight to the share screen.
 */
package com.evleno.content.collections.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import com.evleno.R;
import com.evleno.content.collections.model.Collection;
import com.evleno.content.collections.model.CollectionItem;
import com.evleno.content.collections.model.CollectionItemGroup;
import com.evleno.share.activities.ShareActivity;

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

import app.ui.CollectionActivity;
import app.ui.CollectionController;
import app.ui.CollectionItemsAdapter;
import app.ui.CollectionStore;
import app.ui.CollectionSyncController;
import app.ui.ContentTestApp;
import app.ui.DatabaseManager;
import app.ui.NavUtils;
import app.ui.SessionManager;
import app.ui.V3ApiClient;

/** One collection: its outdated item refreshed, items reordered and removed, renamed and synced, duplicated, deleted. */
@RunWith(RobolectricTestRunner.class)
public class CollectionFragmentTest {
    @Before
    public void start() throws Exception {
        // Starts on this account instead of the default one, since its collections are the ones
        // the first test needs.
        ContentTestApp.start("dan.brown");
    }

    @After
    public void stop() {
        ContentTestApp.stop();
    }

    /** Dan's collection of this name, from the local database. */
    private static Collection collection(String name) {
        // Matches displayName exactly and returns the first match; a missing name fails the test
        // instead of returning null.
        for (Collection collection : new CollectionStore(RuntimeEnvironment.getApplication()).getCollections()) {
            if (name.equals(collection.displayName)) {
                return collection;
            }
        }
        throw new AssertionError("no collection " + name);
    }

    /** Opens Dan's collection of this name as the collections screen does (Navigator.openCollection). */
    private static CollectionFragment open(String name) {
        // The extras mirror what the collections screen sends: the collection and its title.
        Collection collection = collection(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionActivity.class).putExtra("collection", collection).putExtra("title", collection.displayName);
        return (CollectionFragment) Robolectric.buildActivity(CollectionActivity.class, intent).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    private static CollectionItemsAdapter adapter(CollectionFragment fragment) {
        return (CollectionItemsAdapter) fragment.recyclerView.getAdapter();
    }

    /** The assets of the collection's items, in order. */
    private static List<String> assets(CollectionFragment fragment) {
        List<String> ids = new ArrayList<>();
        // Only each group's head is listed, so an item grouped under another head does not appear.
        for (CollectionItemGroup group : adapter(fragment).items) {
            ids.add(group.head.getAsset().getId());
        }
        return ids;
    }

    /** The assets of the collection's items as stored, in order. */
    private static List<String> stored(CollectionFragment fragment) {
        List<String> ids = new ArrayList<>();
        // Reads from storage, so comparing with assets() checks that screen and database agree.
        for (CollectionItem item : new CollectionController(RuntimeEnvironment.getApplication()).getCollectionItems(fragment.collection.id, false)) {
            ids.add(item.getAsset().getId());
        }
        return ids;
    }

    /**
     * Fills the latest dialog's text field when text is given, then confirms with the positive
     * button; null confirms whatever the dialog already holds.
     */
    private static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.text)).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void itemsAreRefreshedReorderedRemovedAndTheCollectionRenamedSyncedDuplicatedAndDeleted() throws Exception {
        CollectionFragment launch = open("Launch picks");
        // Waits for all three items to load before reading the second.
        ContentTestApp.idleUntil(() -> adapter(launch).items.size() == 3);
        assertEquals("Welcome message (first take)", adapter(launch).items.get(1).head.getAssetDisplayName());
        assertEquals(View.VISIBLE, launch.barview.getVisibility());          // one item has a newer version

        // The bar's action starts the refresh of the outdated item.
        launch.barviewAction.performClick();
        ContentTestApp.idleUntil(() -> "Welcome message".equals(adapter(launch).items.get(1).head.getAssetDisplayName()));   // the reload after the refresh has landed, so none is left to bring back the old order after the move
        assertEquals(List.of("a-video", "a-audio", "a-web"), assets(launch));
        assertEquals(View.GONE, launch.barview.getVisibility());

        // onItemMove changes only the adapter's order, and dispatchChanges passes the new order
        // on, so both are needed before storage matches.
        adapter(launch).onItemMove(2, 0);                                     // the web app dragged to the front
        adapter(launch).dispatchChanges();
        // Waits for storage and screen to show the same new order, since a reload in between could
        // put the old one back.
        ContentTestApp.idleUntil(() -> List.of("a-web", "a-video", "a-audio").equals(stored(launch)) && stored(launch).equals(assets(launch)));
        assertEquals(List.of("a-web", "a-video", "a-audio"), stored(launch));

        // Waits for pending updates to settle so position 1 has a holder; the long click then
        // selects the item there, the video after the move.
        ContentTestApp.idleUntil(() -> !launch.recyclerView.hasPendingAdapterUpdates() && launch.recyclerView.findViewHolderForAdapterPosition(1) != null);
        launch.recyclerView.findViewHolderForAdapterPosition(1).itemView.performLongClick();   // select the video
        // Delete is called with a null action mode, and the confirmation dialog is accepted as it
        // stands.
        launch.onActionItemClicked(null, new RoboMenuItem(R.id.menu_actionmode_delete));
        answer(null);
        ContentTestApp.idleUntil(() -> stored(launch).size() == 2 && stored(launch).equals(assets(launch)));
        assertEquals(List.of("a-web", "a-audio"), stored(launch));

        launch.onOptionsItemSelected(new RoboMenuItem(R.id.menu_collection_rename));
        answer("Launch day");
        // The rename lands later; the title check runs once the collection object holds the new
        // name.
        ContentTestApp.idleUntil(() -> "Launch day".equals(launch.collection.displayName));
        assertEquals("Launch day", ((CollectionActivity) launch.getActivity()).getSupportActionBar().getTitle().toString());

        // The change set goes to the server, which takes every change (as the sync job sends it, off the main thread).
        Thread sync = new Thread(() -> new CollectionSyncController(RuntimeEnvironment.getApplication(), SessionManager.getInstance(), V3ApiClient.getInstance()).sync(false));
        // The sync runs on its own thread while the main looper keeps idling; waiting for the
        // thread to end and the syncing flag to clear keeps the store from being read mid-sync.
        sync.start();
        ContentTestApp.idleUntil(() -> !sync.isAlive() && !CollectionSyncController.isSyncing());
        CollectionController store = new CollectionController(RuntimeEnvironment.getApplication());
        // Reloaded by its new name; after the sync the collection and each remaining item report
        // unchanged.
        Collection synced = collection("Launch day");
        assertEquals("unchanged", synced.syncStatus);
        List<String> items = new ArrayList<>();
        for (CollectionItem item : store.getCollectionItems(synced.id, false)) {
            items.add(item.getAsset().getId() + "/" + item.getStatus());
        }
        assertEquals(List.of("a-web/unchanged", "a-audio/unchanged"), items);

        launch.onOptionsItemSelected(new RoboMenuItem(R.id.menu_collection_duplicate));
        answer(null);                                                        // "Launch day (copy)" or as the placeholder says
        // Duplicating closes this screen and starts one for the copy, whose intent carries the new
        // collection.
        ContentTestApp.idleUntil(() -> launch.getActivity().isFinishing());
        Intent copy = shadowOf(launch.getActivity()).getNextStartedActivity();
        Collection duplicate = copy.getParcelableExtra("collection");
        // The copy holds the two items left after the removal.
        assertEquals(2, store.getCollectionItems(duplicate.id, false).size());

        CollectionFragment copyScreen = (CollectionFragment) Robolectric.buildActivity(CollectionActivity.class, copy).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        copyScreen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_collection_delete));
        answer(null);
        ContentTestApp.idleUntil(() -> copyScreen.getActivity().isFinishing());
        // Deleting marks the row as removed instead of dropping it, so the status column is read
        // directly.
        try (Cursor removed = DatabaseManager.getHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT col_status FROM collection WHERE _id = ?", new String[] {String.valueOf(duplicate.id)})) {
            removed.moveToFirst();
            assertEquals("removed", removed.getString(0));
        }
    }

    @Test
    public void aLockedPageRangeIsSharedWithoutAWarning() throws Exception {
        // Restarts on the default account inside the test, replacing the account chosen in start.
        ContentTestApp.stop();
        ContentTestApp.start();                                              // Anna: the brochure is in her channels
        // The lock is written into the assets table before the items are stored.
        DatabaseManager.getHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("UPDATE assets SET asset_locked_pages = '1-2' WHERE asset_id = 'a-pdf'");   // its pages 1 and 2 go together
        CollectionController store = new CollectionController(RuntimeEnvironment.getApplication());
        List<CollectionItem> pages = new ArrayList<>();
        // Builds items for pages 0 and 1 of the same asset, the two pages the range covers.
        for (int page = 0; page < 2; page++) {
            CollectionItem item = new CollectionItem();
            item.setAsset(NavUtils.findAsset(RuntimeEnvironment.getApplication(), "a-pdf"));
            item.setPage(page);
            pages.add(item);
        }
        store.replaceItems(store.getCollectionByName("Visit kit").id, pages);   // as adding page 1 to a collection adds its range

        CollectionFragment visit = open("Visit kit");
        // The two page items show as one group, hence one entry.
        ContentTestApp.idleUntil(() -> adapter(visit).items.size() == 1);
        visit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_collection_share));
        Intent share = shadowOf(visit.getActivity()).getNextStartedActivity();
        // A null intent compares as null instead of throwing, so a warning shown in place of the
        // share screen fails here with a readable message.
        assertEquals(ShareActivity.class.getName(), share == null ? null : share.getComponent().getClassName());
    }
}
