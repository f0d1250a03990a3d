/*
 * Holds an indicator's animator and guards it. start runs it only when it is not already running,
 * and end stops it only once it has started.
 */
package app.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;

/** An indicator animation: its animator, made at construction, reports frames to the listener. */
public abstract class BaseAnimation {
    /**
     * Milliseconds; it is kept even when the animator is not a ValueAnimator and so ignores it.
     */
    protected long duration = 350;
    protected final ValueDispatcher.UpdateListener listener;
    protected Animator animator;

    public BaseAnimation(ValueDispatcher.UpdateListener listener) {
        this.listener = listener;
        // createAnimator runs inside the base constructor, before any subclass field is assigned,
        // so it can rely only on listener and duration.
        this.animator = createAnimator();
    }

    public abstract Animator createAnimator();

    /** Seeks to progress (0 to 1) of the animation. */
    public abstract BaseAnimation setProgress(float progress);

    public BaseAnimation withDuration(long durationMs) {
        duration = durationMs;
        if (animator instanceof ValueAnimator) {
            animator.setDuration(durationMs);
        }
        return this;
    }

    public void start() {
        if (animator != null && !animator.isRunning()) {
            animator.start();
        }
    }

    public void end() {
        if (animator != null && animator.isStarted()) {
            animator.end();
        }
    }
}
