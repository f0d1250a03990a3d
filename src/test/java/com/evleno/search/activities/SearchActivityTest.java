/*
 * Runs search against ContentTestApp's stub content, which each test starts itself and the
 * teardown stops. The first test goes from home to the search screen and checks, in order: recent
 * searches, online results for a query, narrowing by a tag chosen in a dialog, and offline results
 * once the active network is disconnected. It then opens a folder result over the list, goes back,
 * and opens a file into AssetActivity. The second test adds thirty documents and checks that a
 * first page of 25 grows when the list is scrolled to its end. open finds results by display name
 * in the adapter's list.
 */
package com.evleno.search.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evleno.R;
import com.evleno.activities.HomeActivity;
import com.evleno.content.asset.activities.AssetActivity;
import com.evleno.content.asset.model.Asset;
import com.evleno.search.adapters.viewholders.SearchFilterViewHolder;
import com.evleno.search.fragments.TagSearchDialogFragment;
import com.evleno.search.models.SearchResult;
import com.evleno.stubserver.StubFiles;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.List;

import app.ui.ContentTestApp;
import app.ui.LoggedInApp;
import app.ui.SearchActivityResultsAdapter;

/** Search from home: recent searches, files found online and, offline, on this device; a tag narrows them; a folder and a file open; the next page loads at the end of the results. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @After
    public void stop() {
        ContentTestApp.stop();
    }

    @Test
    public void searchFromHomeFindsFilesOnlineAndOfflineNarrowedByATagAndOpensOne() throws Exception {
        LoggedInApp.Screens screens = new LoggedInApp.Screens();
        ContentTestApp.start();
        HomeActivity home = (HomeActivity) screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        home.toolbar.getMenu().performIdentifierAction(R.id.menu_search, 0);
        SearchActivity search = (SearchActivity) screens.settle();
        // Before any query, the screen lists recent searches, including the stub's "dosing".
        assertTrue(screens.texts().toString(), screens.texts().containsAll(Arrays.asList(search.getString(R.string.search_recent), "dosing")));

        SearchView field = search.findViewById(R.id.search_view);
        field.setQuery("pump", false);
        screens.settle();
        assertTrue(screens.texts().toString(), screens.texts().containsAll(Arrays.asList("Pump photo", "Product brochure")));

        search.toolbar.getMenu().performIdentifierAction(R.id.menu_search_tags, 0);
        screens.settle();
        TagSearchDialogFragment dialog = ContentTestApp.find(search.getSupportFragmentManager(), TagSearchDialogFragment.class);
        RecyclerView tags = dialog.getView().findViewById(R.id.recyclerview_searchfilters);
        // Tag rows are matched on their text among the laid-out children, so only a visible tag
        // can be picked.
        for (int i = 0; i < tags.getChildCount(); i++) {
            if ("Brochure".contentEquals(((TextView) tags.getChildAt(i)).getText())) {
                tags.getChildAt(i).performClick();
            }
        }
        dialog.getView().findViewById(R.id.button_ok).performClick();
        screens.settle();
        // After OK, the Brochure tag keeps the brochure and drops the photo.
        assertTrue(screens.texts().toString(), screens.texts().contains("Product brochure") && !screens.texts().contains("Pump photo"));

        // Without a connection and without the tag, this device's folders are found too.
        RecyclerView filters = search.findViewById(R.id.recyclerview_searchfilters);
        ((ViewGroup) ((SearchFilterViewHolder) filters.findViewHolderForAdapterPosition(0)).buttonCloseTags).getChildAt(1).performClick();
        // A disconnected Wi-Fi network reported as the active one is what turns the next query
        // into an on-device search.
        shadowOf((ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        field.setQuery("brochure", false);
        screens.settle();
        assertTrue(screens.texts().toString(), screens.texts().containsAll(Arrays.asList(search.getString(R.string.search_offline_message), "Product brochure")));

        // The folder found on this device opens over the results, with what it holds, until Back.
        RecyclerView results = search.findViewById(R.id.recyclerview_search_results);
        open(results, "Brochures");
        screens.settle();
        // The folder's contents replace the results, along with the offline message, until Back
        // returns to the list.
        assertTrue(screens.texts().toString(), screens.texts().contains("Service notes") && !screens.texts().contains(search.getString(R.string.search_offline_message)));
        search.onBackPressed();
        screens.settle();
        open(results, "Product brochure");
        Activity viewer = screens.settle();
        assertTrue(viewer instanceof AssetActivity);
        // The viewer receives the asset as the parcelable extra "asset", and its id is checked.
        assertEquals("a-pdf", viewer.getIntent().<Asset>getParcelableExtra("asset").getId());
    }

    @Test
    public void scrollingToTheEndOfTheResultsLoadsTheNextPage() throws Exception {
        LoggedInApp.Screens screens = new LoggedInApp.Screens();
        ContentTestApp.start();
        // Adds 30 matching documents to the stub server, more than the 25 the first page holds.
        StubFiles.addDocuments(ContentTestApp.server, "101", "Spare part", 30);
        HomeActivity home = (HomeActivity) screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        home.toolbar.getMenu().performIdentifierAction(R.id.menu_search, 0);
        SearchActivity search = (SearchActivity) screens.settle();
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("spare", false);
        screens.settle();
        RecyclerView results = search.findViewById(R.id.recyclerview_search_results);
        // Only 25 of the 30 arrive with the first response.
        assertEquals(25, ((SearchActivityResultsAdapter) results.getAdapter()).results.items.size());

        // The large scroll reaches the end whatever the row heights, which loads the next page.
        // Scrolling to position 26 then brings a row from that page into view.
        results.scrollBy(0, 100000);
        screens.settle();
        results.scrollToPosition(26);
        screens.settle();
        assertTrue(screens.texts().toString(), screens.texts().contains("Spare part 26"));
    }

    /** Clicks the result with this name. */
    private static void open(RecyclerView results, String name) {
        List<SearchResult> items = ((SearchActivityResultsAdapter) results.getAdapter()).results.items;
        for (int i = 0; i < items.size(); i++) {
            if (name.equals(items.get(i).getDisplayName())) {
                // Uses i + 1 because the adapter places one row before the results, so list index
                // i sits at adapter position i + 1. Every result with the name is clicked.
                results.findViewHolderForAdapterPosition(i + 1).itemView.performClick();
            }
        }
    }
}
