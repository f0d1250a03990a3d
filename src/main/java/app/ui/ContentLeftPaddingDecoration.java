/*
 * Item decoration that indents only the first laid-out item of a list by a left padding read, in
 * pixels, from a dimension resource.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evleno.R;

public final class ContentLeftPaddingDecoration extends RecyclerView.ItemDecoration {

    private final int padding;

    private ContentLeftPaddingDecoration(int padding) {
        this.padding = padding;
    }

    public ContentLeftPaddingDecoration(Resources resources) {
        this(resources.getDimensionPixelSize(R.dimen.content_left_padding));
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        parent.getLayoutManager();
        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
        // The layout position is used: position 0 gets offsets (padding, 0, 0, 0), and every other
        // item has all offsets reset to zero.
        int adapterPosition = viewHolder.getLayoutPosition();
        if (adapterPosition == 0) {
            rect.set(padding, 0, 0, 0);
        }
        else {
            rect.set(0, 0, 0, 0);
        }
    }
}
