/*
 * A view pager whose paging can be turned off and which leaves horizontal drags to
 * NestedScrollable children.
 */
package app.ui;

import android.content.Context;
import android.support.v4.view.SlowSettlingViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ScrollablePager extends SlowSettlingViewPager implements ScrollingControl {
    private boolean scrollingEnabled = true;

    public ScrollablePager(Context context) {
        super(context);
    }

    public ScrollablePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Reporting that a NestedScrollable child can scroll makes the pager leave the drag to
        // that child instead of turning the page; checkV is false when the pager checks itself, so
        // only children count.
        return super.canScroll(v, checkV, dx, x, y) ||
                (checkV && v instanceof NestedScrollable);
    }

    /** While scrolling is off the pager neither pages nor takes touches from its children. */
    @Override
    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When scrolling is off, both touch handlers return false without calling the base pager.
        return scrollingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scrollingEnabled && super.onInterceptTouchEvent(event);
    }
}
