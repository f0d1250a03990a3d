package app.ui;

import android.content.Context;
import android.support.v4.view.SlowSettlingViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ScrollablePager extends SlowSettlingViewPager {
    public ScrollablePager(Context context) {
        super(context);
    }

    public ScrollablePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Also treats a NestedScrollable child as scrollable, so the pager hands it horizontal drags
     * instead of paging.
     */
    @Override
    protected final boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return super.canScroll(v, checkV, dx, x, y) ||
                (checkV && v instanceof NestedScrollable);
    }
}
