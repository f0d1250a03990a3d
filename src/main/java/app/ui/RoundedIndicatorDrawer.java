/*
 * Draws a slider indicator as a circle in the unselected colour, then draws a rounded bar in the
 * selected colour over it. The bar spans the selected item's start and end along the indicator
 * orientation.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.rd.draw.data.Orientation;

public final class RoundedIndicatorDrawer extends RoundIndicatorDrawer {

  public RoundedIndicatorDrawer(Paint paint, IndicatorSettings animation) {
    super(paint, animation);
  }

  @Override
  public final void drawIndicator(Canvas canvas, IndicatorValue dialogBuilder2, int x, int y) {

    // Values of any other type draw nothing.
    if (!(dialogBuilder2 instanceof SliderValue)) {
      return;
    }
    SliderValue value = (SliderValue) dialogBuilder2;

    int startOfSelectedItem = value.start;
    int endOfSelectedItem = value.end;
    int thicknessOfLine = value.size;
    // Half the thickness extends on each side of the centre line: size 10 at y 20 gives top 15 and
    // bottom 25.
    int borderLength = thicknessOfLine / 2;
    int circleRadius = indicator.radius;
    int circleColor = indicator.unselectedColor;
    int rectColor = indicator.selectedColor;

    if (indicator.orientation == null) {
      // A missing orientation is stored back as horizontal.
      indicator.orientation = Orientation.HORIZONTAL;
    }

    if (indicator.orientation == Orientation.HORIZONTAL) {
      rect.left = startOfSelectedItem;
      rect.right = endOfSelectedItem;
      rect.top = y - borderLength;
      rect.bottom = y + borderLength;
    } else {
      rect.left = x - borderLength;
      rect.right = x + borderLength;
      rect.top = startOfSelectedItem;
      rect.bottom = endOfSelectedItem;
    }

    paint.setColor(circleColor);
    canvas.drawCircle(x, y, circleRadius, paint);

    paint.setColor(rectColor);
    canvas.drawRoundRect(rect, circleRadius, circleRadius, paint);
  }
}
