/*
 * Drives a collection screen through Robolectric into the PDF viewer and turns on annotation mode
 * on the opened page. It draws with the pen, text and highlighter tools, undoes the last stroke
 * and saves. It then reads the stored annotations straight from the collection_item table. The
 * stroke helper feeds synthetic touch sequences to the page view, and savedAnnotations queries the
 * row the save is expected to write.
 */
package com.evleno.content.asset.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evleno.R;
import com.evleno.content.asset.activities.AssetActivity;
import com.evleno.content.collections.model.Collection;
import com.evleno.pdf.annotations.TextAnnotationView;
import com.evleno.pdf.views.AnnotationView;
import com.evleno.pdf.views.PdfPageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import app.ui.CollectionActivity;
import app.ui.CollectionStore;
import app.ui.ContentTestApp;
import app.ui.DatabaseManager;

/** Annotating a page of a collection: pen, text and highlighter drawn, the last one undone, the rest saved with the collection item. */
@RunWith(RobolectricTestRunner.class)
public class PdfAnnotationTest {
    /**
     * Runs before the test so it starts from the state ContentTestApp.start sets up; stop after it
     * keeps that state from reaching the next test.
     */
    @Before
    public void start() throws Exception {
        ContentTestApp.start();
    }

    @After
    public void stop() {
        ContentTestApp.stop();
    }

    /** A finger drawn across the page, in view coordinates. */
    private static void stroke(PdfPageView page, float x1, float y1, float x2, float y2) {
        // One timestamp serves as the down time of every event, so all of them form one gesture;
        // event times then step 10 ms apart.
        long down = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Five moves split the line into equal steps: from (0,0) to (100,50), move i lands on
        // (20i, 10i), and the fifth lands on the end point itself.
        for (int i = 1; i <= 5; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        // The up event at 60 ms follows the last move at 50 ms and ends the gesture; with equal
        // start and end points every event stays on one spot, which the test uses as a tap.
        page.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /**
     * Returns null when no row has the item id ci1, otherwise the column's text;
     * try-with-resources closes the cursor on both paths.
     */
    private static String savedAnnotations() {
        try (Cursor item = DatabaseManager.getHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT coli_annotations FROM collection_item WHERE coli_evlenoId = ?", new String[] {"ci1"})) {
            return item.moveToFirst() ? item.getString(0) : null;
        }
    }

    @Test
    public void drawnAnnotationsAreSavedWithTheCollectionItem() {
        // Takes the first stored collection and opens it as a CollectionActivity, with the
        // collection and its display name as extras.
        Collection favourites = new CollectionStore(RuntimeEnvironment.getApplication()).getCollections().get(0);   // Anna's one: "Favourites"
        CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class, new Intent(RuntimeEnvironment.getApplication(), CollectionActivity.class)
                .putExtra("collection", favourites).putExtra("title", favourites.displayName)).setup().get();
        // The recycler view may not exist or hold rows right after setup, so the test waits until
        // it holds exactly one row before clicking it.
        ContentTestApp.idleUntil(() -> collection.findViewById(R.id.recyclerview) != null
                && ((ViewGroup) collection.findViewById(R.id.recyclerview)).getChildCount() == 1);
        ((ViewGroup) collection.findViewById(R.id.recyclerview)).getChildAt(0).performClick();   // page 2 of the brochure
        // Under Robolectric the click only records the start intent; the viewer is built from that
        // intent here.
        AssetActivity viewer = Robolectric.buildActivity(AssetActivity.class, shadowOf(collection).getNextStartedActivity()).setup().get();
        // Waits through three stages: the page fragment is attached, its page view exists, and the
        // tiled view reports it can scroll.
        ContentTestApp.idleUntil(() -> ContentTestApp.find(viewer.getSupportFragmentManager(), PdfPageFragment.class) != null
                && ContentTestApp.find(viewer.getSupportFragmentManager(), PdfPageFragment.class).pdfPageView != null
                && ContentTestApp.find(viewer.getSupportFragmentManager(), PdfPageFragment.class).pdfPageView.tiledPdfPageView.isScrollable());
        PdfPageFragment page = ContentTestApp.find(viewer.getSupportFragmentManager(), PdfPageFragment.class);
        assertEquals(1, page.getArguments().getInt("page"));

        // The menu callback is called directly with a fake item; the overlay appears afterwards,
        // hence the wait that follows.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_pdf_annotate));
        ContentTestApp.idleUntil(() -> page.pdfPageView.annotationView != null);
        AnnotationView overlay = page.pdfPageView.annotationView;
        // Stroke points are fractions of the page view's size, so they land on the page whatever
        // size it is laid out at: on a 1000 by 800 view the pen runs from (300,240) to (600,320).
        int width = page.pdfPageView.getWidth();
        int height = page.pdfPageView.getHeight();

        overlay.findViewById(R.id.menu_pdf_annotate_pen).performClick();
        stroke(page.pdfPageView, width * .3f, height * .3f, width * .6f, height * .4f);
        overlay.findViewById(R.id.menu_pdf_annotate_text).performClick();
        stroke(page.pdfPageView, width * .4f, height * .7f, width * .4f, height * .7f);   // a tap opens a text box
        // The text tool adds its box as a child of the overlay, so the children are scanned for a
        // TextAnnotationView to type into; every such box gets the same text.
        for (int i = 0; i < overlay.getChildCount(); i++) {
            if (overlay.getChildAt(i) instanceof TextAnnotationView) {
                ((EditText) overlay.getChildAt(i).findViewById(R.id.text_field)).setText("Ask about the service plan");
            }
        }
        overlay.findViewById(R.id.menu_pdf_annotate_highlighter).performClick();
        stroke(page.pdfPageView, width * .3f, height * .5f, width * .7f, height * .5f);
        overlay.onMenuItemClick(overlay.getToolbar().getMenu().findItem(R.id.menu_pdf_annotate_undo));   // the highlight goes again
        // Undo runs before save, so the saved set should hold the pen and text annotations but not
        // the highlight.
        overlay.onMenuItemClick(overlay.getToolbar().getMenu().findItem(R.id.menu_pdf_annotate_save));

        // Saving may finish after the click; waiting for PEN in the stored text keeps the checks
        // from reading the row before it is written.
        ContentTestApp.idleUntil(() -> savedAnnotations() != null && savedAnnotations().contains("PEN"));
        String saved = savedAnnotations();
        // The saved string is the failure message, so a failed check shows what was stored.
        assertTrue(saved, saved.contains("PEN") && saved.contains("TEXT") && saved.contains("Ask about the service plan"));
        assertFalse(saved, saved.contains("HIGHLIGHTER"));
    }
}
