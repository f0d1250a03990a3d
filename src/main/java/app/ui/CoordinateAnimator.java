/*
 * Drives one integer coordinate from a start value to an end value over 350 ms with an
 * accelerate-decelerate curve, and hands each frame to the listener through a reused
 * CoordinateValue. Callers set the endpoints with setCoordinates, which only takes effect once the
 * inherited animator exists. They can then scrub the animation with setProgress instead of playing
 * it.
 */
package app.ui;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

public final class CoordinateAnimator
extends BaseAnimation
implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Both endpoints start at -1, so the first setCoordinates call with any other pair passes the
     * change test, while a call with (-1, -1) is skipped.
     */
    private int startCoordinate = -1;
    private int endCoordinate = -1;
    private CoordinateValue value;

    @Override
    public final Animator createAnimator() {
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(350L);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(this);
        return valueAnimator;
    }

    @Override
    public final BaseAnimation setProgress(float progress) {
        if (this.animator != null) {
            // The seek position is a fraction of the inherited duration, e.g. 350 ms at progress
            // 0.5 gives 175 ms; seeking is skipped until setCoordinates has installed values.
            long playTime = (long) (this.duration * progress);
            if (((ValueAnimator)this.animator).getValues() != null && ((ValueAnimator)this.animator).getValues().length > 0) {
                ((ValueAnimator)this.animator).setCurrentPlayTime(playTime);
            }
        }
        return this;
    }

    public CoordinateAnimator(ValueDispatcher.UpdateListener listener) {
        super(listener);
        this.value = new CoordinateValue();
    }

    public final CoordinateAnimator setCoordinates(int start, int end) {
        if (this.animator != null && (this.startCoordinate != start || this.endCoordinate != end)) {
            this.startCoordinate = start;
            this.endCoordinate = end;
            PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofInt("ANIMATION_COORDINATE", start, end);
            propertyValuesHolder.setEvaluator(new IntEvaluator());
            ((ValueAnimator)this.animator).setValues(propertyValuesHolder);
        }
        return this;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The property name must match the one given to PropertyValuesHolder.ofInt in
        // setCoordinates; the same CoordinateValue instance is changed and passed on every frame.
        int coordinate = (Integer)valueAnimator.getAnimatedValue("ANIMATION_COORDINATE");
        this.value.coordinate = coordinate;
        if (this.listener != null) {
            this.listener.onValueUpdated(this.value);
        }
    }
}
