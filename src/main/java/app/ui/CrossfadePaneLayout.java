/*
 * Wraps SlidingPaneLayout's slide callbacks. An internal listener fades the views with ids first
 * and second by the slide offset, then forwards the callback to the listener the caller set.
 * setOffset fades the views and snaps the pane open or closed. While canSlide is false, touches
 * are not handled as slides.
 */
package app.ui;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evleno.R;

/**
 * Sliding pane of the tablet crossfader: while it slides, the wide menu (id first) fades in and
 * the narrow one (id second) fades out. Sliding by touch can be switched off.
 */
public final class CrossfadePaneLayout extends SlidingPaneLayout {
    private boolean canSlide = true;
    private PanelSlideListener listener;

    public CrossfadePaneLayout(Context context) {
        this(context, null);
    }

    public CrossfadePaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The fading listener goes straight to the superclass, so the override below cannot
        // replace it.
        super.setPanelSlideListener(new PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                fade(slideOffset);
                if (listener != null) listener.onPanelSlide(panel, slideOffset);
            }

            @Override
            public void onPanelOpened(View panel) {
                fade(1.0F);
                if (listener != null) listener.onPanelOpened(panel);
            }

            @Override
            public void onPanelClosed(View panel) {
                fade(0.0F);
                if (listener != null) listener.onPanelClosed(panel);
            }
        });
    }

    @Override
    public void setPanelSlideListener(PanelSlideListener listener) {
        // Only the forwarding target is stored; the superclass keeps the fading listener.
        this.listener = listener;
    }

    /**
     * 1 shows the wide menu, 0 the narrow one.
     */
    public void setOffset(float offset) {
        fade(offset);
        // Only a full offset of 1 opens the pane; for example, 0.99 closes it.
        if (offset >= 1.0F) {
            openPane();
        } else {
            closePane();
        }
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    private void fade(float offset) {
        View first = findViewById(R.id.first);
        View second = findViewById(R.id.second);
        if (first != null) {
            first.setAlpha(offset);
            // At offset 0.25, first is visible at alpha 0.25 and second at alpha 0.75; at 0, first
            // is GONE, and at 1, second is GONE.
            first.setVisibility(offset > 0.0F ? VISIBLE : GONE);
        }
        if (second != null) {
            second.setAlpha(1.0F - offset);
            second.setVisibility(offset < 1.0F ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With canSlide false, the superclass is never asked, so the event is neither intercepted
        // nor consumed as a slide.
        return canSlide && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canSlide && super.onTouchEvent(ev);
    }
}
