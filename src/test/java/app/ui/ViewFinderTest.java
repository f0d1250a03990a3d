/*
 * Exercises the view-binding helpers through one committed binding, the empty view holder's, and
 * through ClickListener's one-click-per-frame rule. The tests cover binding and unbinding, what a
 * required lookup throws for an absent or wrongly typed view, and the null an optional lookup
 * returns. The click test needs the view attached to an activity so its posted re-enable runs when
 * the main looper idles.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evleno.R;
import com.evleno.views.viewholders.EmptyViewHolder;
import com.evleno.views.viewholders.EmptyViewHolder_ViewBinding;

import butterknife.Unbinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The committed *_ViewBindings bind through ViewFinder; ClickListener is their click handler. */
@RunWith(RobolectricTestRunner.class)
public class ViewFinderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void viewHolderIsBoundFromItsInflatedLayoutAndUnbindsOnce() {
        EmptyViewHolder holder = new EmptyViewHolder(new FrameLayout(context));
        // The holder's constructor has already bound title, and to the item view itself.
        assertSame(holder.itemView, holder.title);

        // A second binding over the same holder and view; unbinding it sets the holder's fields
        // back to null.
        Unbinder binding = new EmptyViewHolder_ViewBinding(holder, holder.itemView);
        binding.unbind();
        assertEquals(null, holder.title);
        // Unbinding twice throws IllegalStateException instead of passing quietly.
        try {
            binding.unbind();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void missingOrMistypedRequiredViewsFailAtBindTimeNamingTheField() {
        EmptyViewHolder holder = new EmptyViewHolder(new FrameLayout(context));
        try {
            // An empty layout holds no view with the title's id, so the required lookup fails, and
            // its message names the field.
            new EmptyViewHolder_ViewBinding(holder, new FrameLayout(context));
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("field 'title'"));
        }

        FrameLayout source = new FrameLayout(context);
        ImageView notAText = new ImageView(context);
        notAText.setId(R.id.title);
        // This view carries the title's id but is not of the field's type, so the lookup finds it
        // and then fails the type check.
        source.addView(notAText);
        try {
            new EmptyViewHolder_ViewBinding(holder, source);
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("wrong type"));
        }
        // The optional lookup gives null for an absent id instead of throwing.
        assertEquals(null, ViewFinder.findOptionalViewAsType(source, R.id.icon, "field 'icon'", ImageView.class));
    }

    @Test
    public void clickListenerDropsASecondClickPostedInTheSameFrame() {
        final int[] clicks = new int[1];
        View view = new View(context);
        // Attached, so the listener's re-enable posted on the view runs on the main looper.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                clicks[0]++;
            }
        });
        view.performClick();
        // Both clicks happen before the looper runs, so the second falls in the same frame and is
        // dropped: the count stays 1.
        view.performClick();
        assertEquals(1, clicks[0]);
        // Running the posted re-enable lets the next click through, taking the count to 2.
        ShadowLooper.idleMainLooper();
        view.performClick();
        assertEquals(2, clicks[0]);
    }
}
