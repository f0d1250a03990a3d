/*
 * Builds and scrubs a four-part indicator animation on top of StretchAnimation. Two animators from
 * createWormAnimator run over the rect values, and two size animators shrink the dot from diameter
 * to radius and grow it back. animate rebuilds the AnimatorSet only when hasChanges reports new
 * inputs, and applyProgress seeks every child by hand from a single progress fraction. Size frames
 * are written into one reused SliderValue and sent to the listener.
 */
package app.ui;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

public final class PatternAnimator
extends StretchAnimation
implements ValueAnimator.AnimatorUpdateListener {
    private SliderValue value;

    @Override
    public final StretchAnimation setDurationMillis(long durationMs) {
        super.setDurationMillis(durationMs);
        return this;
    }

    @Override
    public final StretchAnimation progressFloat(float progress) {
        return this.applyProgress(progress);
    }

    @Override
    public final BaseAnimation setProgress(float progress) {
        return this.applyProgress(progress);
    }

    @Override
    public final BaseAnimation withDuration(long durationMs) {
        super.setDurationMillis(durationMs);
        return this;
    }

    public PatternAnimator(ValueDispatcher.UpdateListener listener) {
        super(listener);
        this.value = new SliderValue();
    }

    @Override
    public final StretchAnimation animate(int fromCoordinate, int toCoordinate, int radius, boolean rightSide) {
        if (super.hasChanges(fromCoordinate, toCoordinate, radius, rightSide)) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            this.animator = animatorSet;
            this.fromCoordinate = fromCoordinate;
            this.toCoordinate = toCoordinate;
            this.radius = radius;
            this.rightSide = rightSide;
            // The starting rectangle is centered on fromCoordinate, e.g. from 100 with radius 10
            // gives left 90, right 110 and size 20.
            int diameter = radius << 1;
            this.rectLeft = fromCoordinate - radius;
            this.rectRight = fromCoordinate + radius;
            this.value.start = this.rectLeft;
            this.value.end = this.rectRight;
            this.value.size = diameter;
            StretchAnimation.RectValues rectValues = this.createRectValues(rightSide);
            // Timing is split from the inherited duration, e.g. 350 ms gives 280 ms worm animators
            // with the reverse one delayed 70 ms, and 175 ms size animators with the growing one
            // delayed 175 ms.
            long stretchDuration = (long) (this.duration * 0.8);
            long stretchDelay = (long) (this.duration * 0.2);
            long sizeDuration = (long) (this.duration * 0.5);
            long sizeDelay = (long) (this.duration * 0.5);
            ValueAnimator valueAnimator = this.createWormAnimator(rectValues.fromValue, rectValues.toValue, stretchDuration, false, this.value);
            ValueAnimator valueAnimator2 = this.createWormAnimator(rectValues.reverseFromValue, rectValues.reverseToValue, stretchDuration, true, this.value);
            valueAnimator2.setStartDelay(stretchDelay);
            // The size first shrinks from diameter to radius and then, after its delay, grows back
            // to the diameter.
            ValueAnimator valueAnimator3 = this.createSizeAnimator(diameter, radius, sizeDuration);
            ValueAnimator valueAnimator4 = this.createSizeAnimator(radius, diameter, sizeDuration);
            valueAnimator4.setStartDelay(sizeDelay);
            ((AnimatorSet)this.animator).playTogether(valueAnimator, valueAnimator2, valueAnimator3, valueAnimator4);
        }
        return this;
    }

    private ValueAnimator createSizeAnimator(int from, int to, long durationMs) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(durationMs);
        valueAnimator.addUpdateListener(this);
        return valueAnimator;
    }

    private PatternAnimator applyProgress(float progress) {
        if (this.animator != null) {
            // Each child is sought to the overall play time minus its own start delay, clamped to
            // 0..its duration. For example, 350 ms at progress 0.6 gives 210 ms, which puts a 280
            // ms child at 210, an undelayed 175 ms child at 175 and the 175 ms-delayed child at
            // 35.
            long playTime = (long) (this.duration * progress);
            int count = ((AnimatorSet)this.animator).getChildAnimations().size();
            int index = 0;
            while (index < count) {
                // The cast expects every child to be a ValueAnimator, which holds for sets built
                // by animate.
                ValueAnimator valueAnimator = (ValueAnimator)((AnimatorSet)this.animator).getChildAnimations().get(index);
                long childPlayTime = playTime - valueAnimator.getStartDelay();
                long childDuration = valueAnimator.getDuration();
                if (childPlayTime > childDuration) {
                    childPlayTime = childDuration;
                } else if (childPlayTime < 0L) {
                    childPlayTime = 0L;
                }
                // The last animator is only positioned once its delay has passed
                if ((index != count - 1 || childPlayTime > 0L) && valueAnimator.getValues() != null && valueAnimator.getValues().length > 0) {
                    valueAnimator.setCurrentPlayTime(childPlayTime);
                }
                ++index;
            }
        }
        return this;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // getAnimatedValue without a name takes the animator's single int value, as produced by
        // the size animators, and that value becomes the reported size.
        this.value.size = (Integer)valueAnimator.getAnimatedValue();
        if (this.listener != null) {
            this.listener.onValueUpdated(this.value);
        }
    }
}
