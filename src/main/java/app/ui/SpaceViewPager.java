package app.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The intro's pager of empty pages: it only keeps the scroll position (page plus fraction), which
 * EducationView turns into the frames of its animation.
 */
public class SpaceViewPager extends ViewPager {
    public float position;

    public SpaceViewPager(Context context) {
        this(context, null);
    }

    public SpaceViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float offset, int offsetPixels) {
                position = page + offset;
            }
        });
    }
}
