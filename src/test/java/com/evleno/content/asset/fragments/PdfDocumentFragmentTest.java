/*
 * Opens a brochure by tapping through the home screen, a channel and a folder. It checks that the
 * PDF fragment's pager holds the pages and turns to a page on request. A text search must list the
 * matching page and turn the pager to it when picked. The folder and pdf helpers look fragments up
 * again on each call, because the shown fragments change as the test navigates; openBrochure and
 * pdf are package-visible for other viewer tests.
 */
package com.evleno.content.asset.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.evleno.R;
import com.evleno.activities.ChannelActivity;
import com.evleno.activities.HomeActivity;
import com.evleno.content.asset.activities.AssetActivity;
import com.evleno.content.channelnodes.fragments.FolderFragment;
import com.evleno.pdf.fragments.PdfSearchFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import app.ui.ContentTestApp;

/** The PDF viewer: the document's pages in a pager, and a text search whose result turns to its page. */
@RunWith(RobolectricTestRunner.class)
public class PdfDocumentFragmentTest {
    @Before
    public void start() throws Exception {
        ContentTestApp.start();
    }

    @After
    public void stop() {
        ContentTestApp.stop();
    }

    /**
     * Looked up on each call, since opening a subfolder puts a new fragment in fragment_content.
     */
    private static FolderFragment folder(ChannelActivity activity) {
        return (FolderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /**
     * Searches two levels, the child fragments of each top fragment, and returns the first added
     * PdfDocumentFragment, or null while none is attached.
     */
    static PdfDocumentFragment pdf(AssetActivity viewer) {
        for (Fragment pager : viewer.getSupportFragmentManager().getFragments()) {
            for (Fragment page : pager.getChildFragmentManager().getFragments()) {
                if (page instanceof PdfDocumentFragment && page.isAdded()) {
                    return (PdfDocumentFragment) page;
                }
            }
        }
        return null;
    }

    /** Opens "Product brochure" from the "Brochures" folder of "Products" and waits for its document. */
    static AssetActivity openBrochure() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView strip = home.findViewById(R.id.recyclerview_channels);
        // More than one channel row must be laid out before the first is tapped.
        ContentTestApp.idleUntil(() -> strip.getChildCount() > 1);
        strip.getChildAt(0).performClick();
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The channel's top folder shows three rows; its first row is a folder, and opening it
        // adds one back stack entry and shows two rows.
        ContentTestApp.idleUntil(() -> folder(channel).recyclerView.getChildCount() == 3);
        folder(channel).recyclerView.getChildAt(0).performClick();
        ContentTestApp.idleUntil(() -> folder(channel).recyclerView.getChildCount() == 2 && channel.getSupportFragmentManager().getBackStackEntryCount() == 1);
        folder(channel).recyclerView.getChildAt(0).performClick();
        AssetActivity viewer = Robolectric.buildActivity(AssetActivity.class, shadowOf(channel).getNextStartedActivity()).setup().get();
        // Waits for the document to be loaded, not only for the fragment to be added.
        ContentTestApp.idleUntil(() -> pdf(viewer) != null && pdf(viewer).document != null);
        return viewer;
    }

    @Test
    public void pagesTurnAndSearchFindsThePage() {
        AssetActivity viewer = openBrochure();   // "Products" > "Brochures" > "Product brochure"
        PdfDocumentFragment pdf = pdf(viewer);
        // The brochure has three pages, so setPage(2) selects the last pager item.
        assertEquals(3, pdf.viewPager.getAdapter().getCount());
        pdf.setPage(2);
        assertEquals(2, pdf.viewPager.getCurrentItem());

        // The search opens as a child fragment tagged search, which appears later, hence the wait.
        pdf.onOptionsItemSelected(new RoboMenuItem(R.id.menu_search));
        ContentTestApp.idleUntil(() -> pdf.getChildFragmentManager().findFragmentByTag("search") != null);
        PdfSearchFragment search = (PdfSearchFragment) pdf.getChildFragmentManager().findFragmentByTag("search");
        EditText query = search.getView().findViewById(R.id.edittext_search);
        query.setText("dosing");
        // Submits the query as the keyboard's search action would, with no key event.
        search.onEditorAction(query, EditorInfo.IME_ACTION_SEARCH, null);
        ListView results = search.getView().findViewById(R.id.listview_search);
        ContentTestApp.idleUntil(() -> results.getAdapter().getCount() == 1);
        assertEquals(2, results.getAdapter().getItem(0));                    // page 2 of 3 says "Dosing"
        search.onItemClick(results, null, 0, 0);
        // Picking the result that lists page 2 moves the pager to item 1: the result names pages
        // from one while the pager counts from zero.
        ContentTestApp.idleUntil(() -> pdf.viewPager.getCurrentItem() == 1);
        assertEquals(1, pdf.viewPager.getCurrentItem());
    }
}
