/*
 * Follows collections from the home screen into CollectionsActivity and then drives its
 * CollectionsFragment directly: the listing, a name search, creating a collection through a dialog
 * and opening one. Each check reads the adapter's items through names, after waiting for the list
 * to change.
 */
package com.evleno.content.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.evleno.R;
import com.evleno.activities.HomeActivity;
import com.evleno.content.collections.model.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.ui.CollectionActivity;
import app.ui.CollectionsActivity;
import app.ui.ContentTestApp;

/** Collections: all of them from home, searched by name, a new one created, one opened. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsFragmentTest {
    @Before
    public void start() throws Exception {
        ContentTestApp.start();
    }

    @After
    public void stop() {
        ContentTestApp.stop();
    }

    /**
     * Maps the adapter's items to their display names in list order, so a whole listing can be
     * compared with a single assertEquals.
     */
    private static List<String> names(CollectionsFragment fragment) {
        List<String> names = new ArrayList<>();
        for (Object item : fragment.adapter.items) {
            names.add(((Collection) item).displayName);
        }
        return names;
    }

    @Test
    public void collectionsAreListedSearchedCreatedAndOpened() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home count reads "1" once collections have loaded, and only then is the "View all"
        // link clicked.
        ContentTestApp.idleUntil(() -> "1".contentEquals(((android.widget.TextView) home.findViewById(R.id.textview_collections_count)).getText()));
        home.findViewById(R.id.textview_collections_view_all).performClick();
        Intent all = shadowOf(home).getNextStartedActivity();
        assertEquals(CollectionsActivity.class.getName(), all.getComponent().getClassName());
        CollectionsActivity screen = Robolectric.buildActivity(CollectionsActivity.class, all).setup().get();
        // The fragment sits in the R.id.fragment_content container; its adapter starts empty and
        // fills after loading.
        CollectionsFragment collections = (CollectionsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        ContentTestApp.idleUntil(() -> !collections.adapter.items.isEmpty());
        assertEquals(List.of("Favourites"), names(collections));

        // "pump" matches nothing, while "fav" still finds "Favourites", so the match does not
        // depend on letter case.
        collections.onQueryTextChange("pump");
        ContentTestApp.idleUntil(() -> collections.adapter.items.isEmpty());
        assertEquals(List.of(), names(collections));
        collections.onQueryTextChange("fav");
        ContentTestApp.idleUntil(() -> !collections.adapter.items.isEmpty());
        assertEquals(List.of("Favourites"), names(collections));
        // A null query clears the filter, so the list counted after the next step holds every
        // collection again.
        collections.onQueryTextChange(null);

        // The add menu item opens an AlertDialog with a text field; confirming the name "Visit
        // kit" creates a collection that the list shows ahead of "Favourites".
        collections.onOptionsItemSelected(new RoboMenuItem(R.id.menu_collections_add));
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.text)).setText("Visit kit");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ContentTestApp.idleUntil(() -> collections.adapter.items.size() == 2);
        assertEquals(List.of("Visit kit", "Favourites"), names(collections));

        // Opening the first item, the new collection, starts CollectionActivity.
        collections.onCollectionClicked((Collection) collections.adapter.items.get(0));
        assertEquals(CollectionActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
