package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * The app's ViewPager (named in the support library's package, which has no such class): settles
 * pages over a fixed, slower duration while slow settling is on, and can start at a given item.
 */
public class SlowSettlingViewPager extends ViewPager {
    private final SettlingScroller scroller;
    private int startItem = -1;

    public SlowSettlingViewPager(Context context) {
        this(context, null);
    }

    public SlowSettlingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new SettlingScroller(context);
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, scroller);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setSlowSettlingDuration(int durationMs) {
        scroller.slowDuration = durationMs;
    }

    public void setSlowSettlingEnabled(boolean enabled) {
        scroller.slow = enabled;
    }

    /** The item shown when the next adapter is set. */
    public void setStartItem(int item) {
        startItem = item;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null && startItem >= 0) {
            setCurrentItem(startItem, false);
            startItem = -1;
        }
    }

    /** Ends a running settle at once, on the current item. */
    public void stopAnimation() {
        if (!scroller.isFinished()) {
            setCurrentItem(getCurrentItem(), false);
        }
    }

    static final class SettlingScroller extends Scroller {
        private static final Interpolator INTERPOLATOR = new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                t -= 1.0f;
                return t * t * t * t * t + 1.0f;
            }
        };
        boolean slow;
        int slowDuration = 600;

        SettlingScroller(Context context) {
            super(context, INTERPOLATOR);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, slow ? slowDuration : duration);
        }
    }
}
