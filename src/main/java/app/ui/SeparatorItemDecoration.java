/*
 * Draws a divider drawable just below each visible RecyclerView child, from the start padding plus
 * leftInset to the width minus the end padding. With a PositionFilter, only accepted layout
 * positions get a divider; subclasses can override shouldDecorate to stop all drawing.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evleno.R;

public class SeparatorItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final PositionFilter filter;
    public int leftInset;

    public SeparatorItemDecoration(Context context) {
        this(context, null);
    }

    public SeparatorItemDecoration(Context context, PositionFilter filter) {
        this(context, filter, (byte) 0);
    }

    public SeparatorItemDecoration(Context context, PositionFilter filter, byte marker) {
        divider = ColorCompat.getDrawable(context, R.drawable.seperator_grey_horizontal);
        this.filter = filter;
    }

    public boolean shouldDecorate(RecyclerView parent) {
        return true;
    }

    /**
     * Runs before the items are drawn, so items paint over any overlap.
     */
    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (shouldDecorate(parent)) {
            int left = parent.getPaddingStart() + leftInset;
            int right = parent.getWidth() - parent.getPaddingEnd();

            // Thickness is the larger intrinsic dimension, so a drawable reporting height 1 and
            // width -1 gives 1.
            int dividerHeight = Math.max(divider.getIntrinsicHeight(), divider.getIntrinsicWidth());
            int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                if (filter != null) {
                    PositionFilter filter = this.filter;
                    int position = params.getViewLayoutPosition();
                    if (!filter.accepts(position)) continue;
                }

                // set the top and bottom bounds
                int top = child.getBottom() + (int) child.getTranslationY() + params.bottomMargin;
                // Top follows the child's bottom plus its current translation and bottom margin,
                // so the divider moves with animated items; bottom adds the thickness.
                int bottom = top + dividerHeight;

                // draw the separator
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
