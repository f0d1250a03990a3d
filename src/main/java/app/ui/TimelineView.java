package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.evleno.R;

/**
 * View that draws a vertical timeline on its left side with a circle in the current theme color.
 * The line is shortened at the bottom when the view is marked as last.
 */
public class TimelineView extends RelativeLayout {

  private final Paint paint;
  private final float density;
  private final float lineTopOffset;
  private final float circleRadius;
  private final int lineColor;
  private final int dotColor;

  private final int lineX;
  private boolean isLast;

  public TimelineView(Context context) {
    this(context, null);
  }

  public TimelineView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TimelineView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Enable own onDraw
    setWillNotDraw(false);
    // Cache density, dimen
    Resources res = getResources();
    DisplayMetrics dm = res.getDisplayMetrics();
    this.density = dm.density;

    this.lineColor = ColorCompat.getColor(context, R.color.si_timeline_color);
    this.dotColor = ThemeTinter.getCurrentColor();

    // The top line ends here. The circle fills lineTopOffset to lineTopOffset plus twice the
    // radius.
    this.lineTopOffset = res.getDimension(R.dimen.si_timeline_line_padding);
    this.circleRadius = res.getDimension(R.dimen.si_timeline_circle_radius);

    this.paint = new Paint();
    this.paint.setStyle(Paint.Style.STROKE);

    lineX = res.getDimensionPixelSize(R.dimen.si_timeline_left_padding);

    isLast = false;
  }

  /**
   * Indicate the last state. If last, the line stops 8dp above the bottom.
   *
   * @param isLast {@code true}, or {@code false} if this view is not last.
   */
  public void setIsLast(boolean isLast) {
    if (this.isLast != isLast) {
      this.isLast = isLast;
      // Only a left strip, lineX plus lineTopOffset wide and holding the line, is redrawn.
      invalidate(0, 0, (int) (lineX + lineTopOffset), getHeight());
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // First, draw the straight timeline
    paint.setStrokeWidth(1f * density);
    paint.setAntiAlias(false);
    paint.setColor(lineColor);
    // Top half
    canvas.drawLine(lineX, 0, lineX, lineTopOffset, paint);
    // Bottom half, shortened if we're last
    float bottomDrawTo = getHeight();
    if (isLast) {
      // When last, the line stops 8dp above the bottom, for example 16px at density 2.
      bottomDrawTo = bottomDrawTo - 8 * density;
    }
    // The bottom part starts below the circle. For example, offset 16 and radius 6 leave a gap
    // from 16 to 28, with the circle centred at 22.
    canvas.drawLine(lineX, lineTopOffset + circleRadius * 2f, lineX, bottomDrawTo, paint);

    paint.setStrokeWidth(2f * density);
    paint.setAntiAlias(true);
    paint.setColor(dotColor);

    // Now draw the circle in the middle
    canvas.drawCircle(lineX, lineTopOffset + circleRadius, circleRadius, paint);
  }
}
