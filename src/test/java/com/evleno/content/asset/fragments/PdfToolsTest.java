package com.evleno.content.asset.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.evleno.R;
import com.evleno.activities.ChannelActivity;
import com.evleno.activities.HomeActivity;
import com.evleno.content.asset.activities.AssetActivity;
import com.evleno.content.channelnodes.fragments.FolderFragment;
import com.evleno.content.scrubber.views.Scrubber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import app.ui.ContentTestApp;
import app.ui.SelectPagesActivity;

/** The PDF viewer's tools: page thumbnails in the scrubber, which turns pages and files; pages picked (and previewed, with their comment count); printing. */
@RunWith(RobolectricTestRunner.class)
public class PdfToolsTest {
    @Before
    public void start() throws Exception {
        ContentTestApp.start();
    }

    @After
    public void stop() {
        ContentTestApp.stop();
    }


    @Test
    public void scrubberShowsThePageThumbnailsAndTurnsPagesAndFiles() {
        AssetActivity viewer = PdfDocumentFragmentTest.openBrochure();
        PdfDocumentFragment pdf = PdfDocumentFragmentTest.pdf(viewer);
        String prefix = pdf.document.prefix;
        ContentTestApp.idleUntil(() -> new File(prefix + "-3-trim.png").length() > 0);
        for (int page = 1; page <= 3; page++) {
            assertTrue("thumbnail of page " + page, new File(prefix + "-" + page + "-trim.png").length() > 0);
        }

        viewer.showScrubber();
        Scrubber scrubber = viewer.scrubber;
        RecyclerView files = scrubber.findViewById(R.id.recyclerview_items);
        RecyclerView pages = scrubber.findViewById(R.id.recyclerview_pages);
        ContentTestApp.idleUntil(() -> pages.getAdapter().getItemCount() == 3);
        assertEquals(2, files.getAdapter().getItemCount());                  // the folder's PDF and notes
        assertEquals(3, pages.getAdapter().getItemCount());

        // A tap on the third page's thumbnail, then on the second file (the strip lays out no rows here, so its listener hears them).
        scrubber.onPageSelected(2);
        ContentTestApp.idleUntil(() -> pdf.viewPager.getCurrentItem() == 2);
        assertEquals(2, pdf.viewPager.getCurrentItem());

        scrubber.onItemSelected(1);                                          // "Service notes"
        ContentTestApp.idleUntil(() -> viewer.getFragment() instanceof NotSupportedFileTypeFragment);
        assertTrue(String.valueOf(viewer.getFragment()), viewer.getFragment() instanceof NotSupportedFileTypeFragment);
    }

    @Test
    public void documentPrintsAndPickedPagesArePreviewedAndReturned() {
        AssetActivity viewer = PdfDocumentFragmentTest.openBrochure();
        PdfDocumentFragment pdf = PdfDocumentFragmentTest.pdf(viewer);

        // Printing hands the document to the device's print service (which Robolectric lacks: the job stops there); no failure is shown.
        pdf.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_print_document));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        pdf.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_select_pages));
        Intent pick = shadowOf(viewer).getNextStartedActivity();
        assertEquals(SelectPagesActivity.class.getName(), pick.getComponent().getClassName());
        SelectPagesActivity picker = Robolectric.buildActivity(SelectPagesActivity.class, pick).setup().get();
        RecyclerView thumbs = picker.findViewById(R.id.recyclerview);
        ContentTestApp.idleUntil(() -> thumbs.getChildCount() == 3);
        // A page's title previews it; the preview counts the document's comments (one, from the update).
        thumbs.getChildAt(1).findViewById(R.id.lay_title).performClick();
        AssetActivity preview = Robolectric.buildActivity(AssetActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        ContentTestApp.idleUntil(() -> preview.contentFragment != null && preview.contentFragment.getAsset().getCommentCount() == 1);
        assertEquals(1, preview.contentFragment.getAsset().getCommentCount());

        thumbs.getChildAt(0).findViewById(R.id.wrapper_page).performClick();
        thumbs.getChildAt(2).findViewById(R.id.wrapper_page).performClick();
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.menu_select_pages_add));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(viewer).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The viewer was asked for pages: it closes with them.
        assertTrue(viewer.isFinishing());
        assertEquals(List.of(0, 2), shadowOf(viewer).getResultIntent().getIntegerArrayListExtra("result_index_selected_asset_pages"));
    }
}
