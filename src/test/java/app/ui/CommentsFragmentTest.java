/*
 * Opens CardViewActivity for asset "a-pdf" against the content ContentTestApp set up, then works
 * its comments list. The server supplies one comment, the send button adds one, and a long press
 * on the user's own row plus the dialog's positive button deletes it. The list fills in the
 * background, so each step waits with idleUntil for the expected count. The second test detaches
 * and reattaches the "comments" fragment twice and checks it comes back resumed.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.evleno.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Comments on an asset: the list from the server, a comment added, the user's own comment deleted. */
@RunWith(RobolectricTestRunner.class)
public class CommentsFragmentTest {
    @Before
    public void start() throws Exception {
        ContentTestApp.start();
    }

    @After
    public void stop() {
        ContentTestApp.stop();
    }

    @Test
    public void commentsAreListedAddedAndDeleted() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardViewActivity.class).putExtra("asset_id", "a-pdf");
        CardViewActivity screen = Robolectric.buildActivity(CardViewActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.listview_comments);
        // idleUntil stops at its loop limit without failing, so the assertEquals after each wait
        // is what reports a count that never arrived.
        ContentTestApp.idleUntil(() -> list.getCount() == 1);
        assertEquals(1, list.getCount());

        ((EditText) screen.findViewById(R.id.edittext_comments)).setText("Bring the spare battery.");
        screen.findViewById(R.id.button_send).performClick();
        ContentTestApp.idleUntil(() -> list.getCount() == 2);
        assertEquals(2, list.getCount());

        // Only the user's own rows are long-pressed, and the listener must return true to show it
        // handled them. getChildAt reaches only rows that are laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof OwnCommentItemView) {
                assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, 0));
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ContentTestApp.idleUntil(() -> list.getCount() == 1);
        assertEquals(1, list.getCount());
    }

    @Test
    public void theViewCanBeDroppedAndRebuiltMoreThanOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardViewActivity.class).putExtra("asset_id", "a-pdf");
        CardViewActivity screen = Robolectric.buildActivity(CardViewActivity.class, intent).setup().get();
        FragmentManager fragments = screen.getSupportFragmentManager();
        // The tag must match the one CardViewActivity adds the comments fragment under.
        Fragment comments = fragments.findFragmentByTag("comments");
        // Detaching drops the view and keeps the fragment, as the back stack does.
        fragments.beginTransaction().detach(comments).commitNow();
        // A second detach and attach checks that the first rebuild leaves the fragment able to
        // drop and make its view again.
        fragments.beginTransaction().attach(comments).commitNow();
        fragments.beginTransaction().detach(comments).commitNow();
        fragments.beginTransaction().attach(comments).commitNow();
        // The activity was resumed by setup(), so a reattached fragment is expected back in the
        // resumed state.
        assertTrue(comments.isResumed());
    }
}
