/*
 * Adds an 18 dp horizontal gap before the first item and after the last item of a RecyclerView.
 * Every item in between gets zero offsets.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class ScrubberItemSpacing extends RecyclerView.ItemDecoration
{
    private final int spacing;

    public ScrubberItemSpacing(final Resources res)
    {
        // Converts 18 dp to pixels; a density of 2.0 gives 36 px.
        spacing = (int) (18 * res.getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state)
    {
        final RecyclerView.LayoutManager manager = parent.getLayoutManager();
        final int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();

        // In a one-item list the first-item branch wins, so it also sets the trailing space.
        if (pos == 0) {
            outRect.set(spacing, 0, pos == state.getItemCount() - 1 ? spacing : 0, 0);
        } else if (pos == state.getItemCount() - 1) {
            outRect.set(0, 0, spacing, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}
