/*
 * Draws a divider at the top and bottom edges of a RecyclerView whenever more content lies beyond
 * that edge. onDraw looks for the attached views that hold the first and last adapter positions,
 * and draws each divider only when its edge item is not attached or reaches past the visible area.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evleno.R;

public final class EdgeDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Both drawables are loaded once in the constructor and reused on every frame.
     */
    private final Drawable topDivider;
    private final Drawable bottomDivider;


    public EdgeDividerDecoration(final Context context) {
        this.topDivider = DrawableLoader.load(context, R.drawable.dialog_divider_top);
        this.bottomDivider = DrawableLoader.load(context, R.drawable.dialog_divider_bottom);
    }

    @Override
    public final void onDraw(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
        super.onDraw(c, parent, state);

        View topChild = null;
        View bottomChild = null;

        // The loop stops early once both edge items are found; with a single item, the same view
        // fills both roles.
        for (int childIndex = 0, childCount = parent.getChildCount(); childIndex < childCount; ++childIndex) {
            final View child = parent.getChildAt(childIndex);

            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (layoutParams.getViewAdapterPosition() == 0) {
                topChild = child;
            }

            // getAdapter() is called for each child, so the adapter must be set whenever the list
            // has children.
            if (layoutParams.getViewAdapterPosition() == parent.getAdapter().getItemCount() - 1) {
                bottomChild = child;
            }

            if (topChild != null && bottomChild != null) {
                break;
            }
        }

        // A missing first item means it is scrolled out of view, so the divider shows; a getTop()
        // below 0 means it is partly scrolled off.
        final boolean drawTopDivider = (topChild == null || topChild.getTop() < 0);
        // Compared against the list's own height: with a height of 800, a last item ending at 820
        // draws the divider, and one ending at 800 does not.
        final boolean drawBottomDivider = (bottomChild == null || bottomChild.getBottom() > (parent.getBottom() - parent.getTop()));

        if (drawTopDivider) {
            topDivider.setBounds(0, 0, parent.getMeasuredWidth(), topDivider.getIntrinsicHeight());
            topDivider.draw(c);
        }

        if (drawBottomDivider) {
            // Bounds are in the list's own coordinates, so the divider sits flush with the bottom
            // of its visible area.
            final int height = parent.getBottom() - parent.getTop();

            bottomDivider.setBounds(
                0,
                height - bottomDivider.getIntrinsicHeight(),
                parent.getMeasuredWidth(),
                height
            );

            bottomDivider.draw(c);
        }
    }
}
