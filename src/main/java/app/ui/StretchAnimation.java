package app.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * A worm animation: the selected indicator's leading edge runs to the new position, then its
 * trailing edge follows, so it stretches and shrinks back.
 */
public abstract class StretchAnimation extends BaseAnimation {
    protected int fromCoordinate;
    protected int toCoordinate;
    protected int radius;
    protected boolean rightSide;
    protected int rectLeft;
    protected int rectRight;

    public StretchAnimation(ValueDispatcher.UpdateListener listener) {
        super(listener);
    }

    @Override
    public Animator createAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        return animatorSet;
    }

    public StretchAnimation setDurationMillis(long durationMs) {
        duration = durationMs;
        return this;
    }

    public abstract StretchAnimation progressFloat(float progress);

    /** Sets up the run from fromCoordinate to toCoordinate for indicators of the given radius. */
    public abstract StretchAnimation animate(int fromCoordinate, int toCoordinate, int radius, boolean rightSide);

    protected final boolean hasChanges(int fromCoordinate, int toCoordinate, int radius, boolean rightSide) {
        return this.fromCoordinate != fromCoordinate || this.toCoordinate != toCoordinate
                || this.radius != radius || this.rightSide != rightSide;
    }

    /** The edges' runs: moving right the right edge leads, moving left the left edge does. */
    protected final RectValues createRectValues(boolean rightSide) {
        int lead = rightSide ? radius : -radius;
        return new RectValues(fromCoordinate + lead, toCoordinate + lead, fromCoordinate - lead, toCoordinate - lead);
    }

    /** Moves one edge of value from from to to; the reverse run moves the trailing edge. */
    protected final ValueAnimator createWormAnimator(int from, int to, long durationMs, final boolean reverse, final LinearIndicator value) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int edge = (Integer) animation.getAnimatedValue();
                if (rightSide != reverse) {
                    value.end = edge;
                } else {
                    value.start = edge;
                }
                if (listener != null) {
                    listener.onValueUpdated(value);
                }
            }
        });
        return animator;
    }

    protected static final class RectValues {
        final int fromValue;
        final int toValue;
        final int reverseFromValue;
        final int reverseToValue;

        RectValues(int fromValue, int toValue, int reverseFromValue, int reverseToValue) {
            this.fromValue = fromValue;
            this.toValue = toValue;
            this.reverseFromValue = reverseFromValue;
            this.reverseToValue = reverseToValue;
        }
    }
}
