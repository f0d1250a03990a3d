/*
 * Adds a fixed gap around every RecyclerView row and draws one horizontal line in the list's
 * colour. The constructor turns dp values into pixels once, using the screen density, and
 * getItemOffsets and onDraw reuse those values.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evleno.R;

// a simple divider decoration for the recycler view
public final class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final float density;
    private final Paint paint;
    private final int dividerHeight;

    public DividerItemDecoration(Resources resources) {
        density = resources.getDisplayMetrics().density;
        // The 4dp gap in pixels. For example, a density of 2.0 gives 8 px, which getItemOffsets
        // splits into 4 px above and 4 px below each row.
        dividerHeight = (int) (4 * density);
        paint = new Paint();
        paint.setStrokeWidth(1 * density);
        paint.setColor(ResourcesCompat.getColor(resources, R.color.collection_list_divider, null));
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, dividerHeight / 2, 0, dividerHeight / 2);
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int itemCount = manager.getItemCount();
        if (itemCount > 0) {
            // The line is drawn only at y = 0, across the full canvas width, and only when the
            // layout manager reports at least one item.
            c.drawLine(0, 0, c.getWidth(), 0, paint);
        }
    }
}
