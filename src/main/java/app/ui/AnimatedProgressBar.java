/*
 * Smooths progress changes by animating the bar from its current value to the requested one over
 * 75 ms at a constant rate, passing each frame to the base class setProgress. One animator is
 * created on first use and then reused; each new call cancels any running animation and restarts
 * from the bar's present value. After setAnimate(false), setProgress jumps straight to the target.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

public class AnimatedProgressBar extends ProgressBarBase {

    private ValueAnimator animator;
    /**
     * Starts as true, so animation is on until setAnimate(false) is called.
     */
    private boolean animate = true;

    public AnimatedProgressBar(Context context) {
        super(context);
    }

    public AnimatedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    @Override
    public synchronized void setProgress(int progress) {
        if (!this.animate) {
            super.setProgress(progress);
            return;
        }

        // Cancelling stops the previous run so two animations never write to the bar at once; the
        // next run starts from the value where the previous one stopped.
        if (this.animator != null) {
            this.animator.cancel();
        }

        if (this.animator == null) {
            this.animator = ValueAnimator.ofInt(getProgress(), progress);
            this.animator.setInterpolator(new LinearInterpolator());
            this.animator.setStartDelay(0);
            this.animator.setDuration(75);
            this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Calls the base class directly, because calling this.setProgress here would
                    // start a new animation on every frame.
                    AnimatedProgressBar.super.setProgress((Integer) animation.getAnimatedValue());
                }
            });
        }
        else {
            // Reuses the existing animator and only sets new start and end values, e.g. from the
            // current 30 to the requested 80.
            this.animator.setIntValues(getProgress(), progress);
        }
        this.animator.start();
    }
}
