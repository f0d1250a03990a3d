package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;

import com.evleno.R;

/**
 * Pie-style progress circle. The icon is drawn only when progress is exactly 0 or 1.
 */
public class CircularProgressView extends View {
  private final Paint paint;
  private final RectF bounds;
  private final int activeColor;
  private final int inactiveColor;

  private float progress;
  private Drawable icon;

  public CircularProgressView(Context context) {
    this(context, null);
  }

  public CircularProgressView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CircularProgressView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    this.progress = 0f;
    this.bounds = new RectF();
    this.paint = new Paint();

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ReportIconView);
    // Index 0 of the ReportIconView attributes is taken as the icon.
    icon = a.getDrawable(0);
    a.recycle();

    this.activeColor = ThemeTinter.getCurrentColor();
    this.inactiveColor = ColorCompat.getColor(getContext(), R.color.si_inactive_color);
    this.paint.setAntiAlias(true);
  }

  public void setIcon(@DrawableRes int icon) {
    this.icon = ColorCompat.getDrawable(getContext(), icon);
    invalidate();
  }

  public void setProgress(int progress, int total) {
    // Only progress below total becomes a fraction. Otherwise the raw count is clamped: 5 of 5 and
    // 7 of 5 give 1, and 0 of 0 gives 0.
    if (total > progress && total != 0f) {
      setProgress(progress / (float) total);
    }
    else {
      setProgress(progress);
    }
  }

  public void setFullProgress(boolean isFull) {
    setProgress(isFull ? 1.0f : 0.0f);
  }

  /** @param progress a value between 0.0f and 1.0f */
  public void setProgress(float progress) {
    // Clamps to 0..1, so out-of-range values never reach onDraw.
    this.progress = Math.max(0f, Math.min(progress, 1f));
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Set bounds to the full canvas size
    bounds.set(0f, 0f, canvas.getWidth(), canvas.getHeight());

    float degrees = 360f * progress;
    boolean isFull = false;
    // Check if we've reached a full state or not
    if (progress == 0f || progress == 1f) {
      isFull = true;
      // Progress is the same as either no progress or full progress, draw a circle in either color and be done
      paint.setColor(progress == 0f ? inactiveColor : activeColor);
      canvas.drawArc(bounds, 0f, 360f, true, paint);
    }
    else {
      // Draw the "progress" part of the circle
      paint.setColor(activeColor);
      // Arc angles run clockwise from 3 o'clock, so -90 starts at 12 o'clock.
      canvas.drawArc(bounds, -90f, degrees, true, paint);

      // Draw the "left over" part of the circle
      paint.setColor(inactiveColor);
      canvas.drawArc(bounds, -90f + degrees, 360f - degrees, true, paint);
    }

    // On a 100px view the icon spans 27.5px to 72.5px on each axis, a centred 45px square.
    if (isFull && icon != null) {
      // Inset icon by 27.5%
      bounds.inset(bounds.width() * 0.275f, bounds.height() * 0.275f);
      icon.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
      icon.draw(canvas);
    }
  }
}
