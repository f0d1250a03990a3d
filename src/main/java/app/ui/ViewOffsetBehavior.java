/*
 * Lets CoordinatorLayout place the child, records the top that layout gave it, then reapplies the
 * stored offset, so the offset survives each relayout.
 */
package app.ui;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/** A behavior that keeps its view moved by a vertical offset from where the layout put it. */
public class ViewOffsetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    private V view;
    private int layoutTop;
    private int offsetTop;

    public ViewOffsetBehavior() {
    }

    public ViewOffsetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // Lays the child out first, so getTop below is the fresh layout position.
        parent.onLayoutChild(child, layoutDirection);
        view = child;
        layoutTop = child.getTop();
        applyOffset();
        return true;
    }

    /** Returns true when the offset changed. */
    public boolean setTopAndBottomOffset(int offset) {
        if (offsetTop == offset) {
            return false;
        }
        offsetTop = offset;
        applyOffset();
        return true;
    }

    public int getTopAndBottomOffset() {
        return offsetTop;
    }

    private void applyOffset() {
        if (view != null) {
            // Moves by the gap between the wanted and the current shift: with layoutTop 100,
            // offset 30 and top 110, the view moves 20 to 130. Before the first layout there is no
            // view; the offset is applied at that layout.
            ViewCompat.offsetTopAndBottom(view, offsetTop - (view.getTop() - layoutTop));
        }
    }
}
