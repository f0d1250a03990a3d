/*
 * Item decoration that adds half of a fixed padding on every side of each grid item, so adjacent
 * items end up a full padding apart.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evleno.R;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int padding;

    private GridSpacingDecoration(int padding) {
        this.padding = padding;
    }

    public GridSpacingDecoration(Resources resources) {
        this(resources.getDimensionPixelSize(R.dimen.grid_column_padding));
    }

    public GridSpacingDecoration(Resources resources, byte unused) {
        // Converts 8 by the display density into pixels: at density 2.0 the padding is 16, at 1.5
        // it is 12, and the cast drops any fraction.
        this((int) (resources.getDisplayMetrics().density * 8));
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets are added to whatever the rect already holds; with a padding of 16 each side
        // grows by 8, and an odd padding of 9 gives 4 per side.
        int top = padding / 2;
        int left = padding / 2;
        int right = padding / 2;
        int bottom = padding / 2;
        rect.set(rect.left + right, rect.top + top, rect.right + left, rect.bottom + bottom);
    }
}
