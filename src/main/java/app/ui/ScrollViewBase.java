package app.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** Base of the pager whose scrolling can be locked: a ViewPager. */
public class ScrollViewBase extends ViewPager {
    public ScrollViewBase(Context context) {
        super(context);
    }

    public ScrollViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
