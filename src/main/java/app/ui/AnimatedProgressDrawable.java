/*
 * Animates progress changes on an inner ProgressState drawable. setProgress clamps the target,
 * cancels any running animation and starts a 300 ms ValueAnimator from the current progress to the
 * target. Each frame, onAnimationUpdate copies the animated value into drawable.progress and
 * redraws both drawables, and onAnimationEnd drops the animator reference. Bounds, alpha, color
 * filter and opacity are passed straight to the inner drawable.
 */
package app.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.ColorFilter;

/**
 * Progress drawable that adds animation to changes in progress.
 */
public final class AnimatedProgressDrawable extends BadgeDrawable<ProgressState>
    implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

  /**
   * The animation now in progress, or null when idle; setProgress replaces it and onAnimationEnd
   * clears it.
   */
  private ValueAnimator animator;

  // Animation duration in millis
  private final long animationDuration;

  /**
   * Public flag, set to true by default.
   */
  public boolean enabled;

  public AnimatedProgressDrawable(final Context context) {
    super(context, new ProgressState(context));

    // Starts the inner drawable in the running state at zero progress, invalidating only for a
    // value that actually changed.
    if (!drawable.running) {
      drawable.running = true;
      drawable.invalidateSelf();
    }
    if (drawable.progress != 0f) {
      drawable.progress = 0f;
      drawable.invalidateSelf();
    }
    animationDuration = 300;
    enabled = true;
  }

  @Override
  protected void layoutDrawable(final int left, final int top, final int right, final int bottom) {
    drawable.setBounds(left, top, right, bottom);
  }

  @Override
  public void onAnimationUpdate(final ValueAnimator animation) {
    // ofFloat animators yield Float values, so this cast matches how setProgress builds the
    // animator.
    final float value = (Float) animation.getAnimatedValue();
    if (drawable.progress != value) {
      drawable.progress = value;
      drawable.invalidateSelf();
    }
    // The wrapper is invalidated as well as the inner drawable so the host view redraws on every
    // frame, even when the value is unchanged.
    invalidateSelf();
  }

  @Override
  public void onAnimationStart(final Animator animation) {
  }

  @Override
  public void onAnimationEnd(final Animator animation) {
    // ValueAnimator also calls onAnimationEnd after cancel(), so a replaced animation clears this
    // field as well.
    this.animator = null;
  }

  @Override
  public void onAnimationCancel(final Animator animation) {
  }

  @Override
  public void onAnimationRepeat(final Animator animation) {
  }

  /**
   * Animates the progress from the current value to the new one. The value is clamped to 0..1.
   *
   * @param value The new progress value (0..1)
   */
  public synchronized void setProgress(final float value) {
    // Only one animator may write progress at a time; the new one starts from wherever the old one
    // stopped, e.g. a 0.4 to 0.8 run interrupted at 0.6 by setProgress(0.2) animates 0.6 to 0.2.
    if (animator != null) {
      animator.cancel();
      animator = null;
    }

    // Clamping maps 1.5 to 1 and -0.3 to 0; if the result equals the current progress, no animator
    // is started.
    float progress = Math.min(1f, Math.max(0f, value));
    if (drawable.progress != progress) {
      animator = ValueAnimator.ofFloat(drawable.progress, progress);
      animator.setDuration(animationDuration);
      animator.addUpdateListener(this);
      animator.addListener(this);
      animator.start();
    }
  }


  @Override
  public void setAlpha(final int alpha) {
    drawable.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(final ColorFilter cf) {
    drawable.setColorFilter(cf);
  }

  @Override
  public int getOpacity() {
    return drawable.getOpacity();
  }
}
