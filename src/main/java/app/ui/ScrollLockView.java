/*
 * Scroll view whose touch, intercept and key handling pass to the base class only while scrolling
 * is enabled; while it is disabled each handler returns false.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * A ScrollView that can be locked to not scroll
 */
public class ScrollLockView extends ScrollViewBase implements ScrollingControl {

    /**
     * Starts true; setScrollingEnabled changes it, and the change applies from the next event.
     */
    private boolean scrollingEnabled = true;

    public ScrollLockView(Context context) {
        super(context);
    }

    public ScrollLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (scrollingEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // Returning false means this view never intercepts, so child views receive the whole
        // gesture while scrolling is locked.
        if (scrollingEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    @Override
    public final boolean executeKeyEvent(KeyEvent event) {
        if (scrollingEnabled) {
            return super.executeKeyEvent(event);
        }

        return false;
    }

    @Override
    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }
}
