/*
 * Adds a fixed right gap, as the item offset, after every item of a RecyclerView except the last.
 */
package app.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;


    public SpacingDecoration(final int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Without an adapter, no offsets are set beyond the default.
        if (outRect == null || parent == null || parent.getAdapter() == null) {
            return;
        }

        final int itemPosition = parent.getChildLayoutPosition(view);
        // Holds the last position, not the count: with 4 items, positions 0 to 2 get a right gap
        // of spacing and position 3 gets none.
        final int itemCount = parent.getAdapter().getItemCount() - 1;

        if (itemPosition != itemCount) {
            outRect.right = spacing;
        }
    }
}
