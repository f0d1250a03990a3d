/*
 * Draws one linear indicator as a circle in the unselected colour at the given point, then a
 * rounded bar in the selected colour on top of it, running from the value's start to its end along
 * the orientation axis.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.rd.draw.data.Orientation;

public class RoundIndicatorDrawer extends IndicatorDrawerBase { // indicator draw manager

    public RectF rect = new RectF();

    public RoundIndicatorDrawer(Paint paint, IndicatorSettings dimension) {
        super(paint, dimension);
    }

    public void drawIndicator(
            Canvas canvas,
            IndicatorValue value,
            int coordinateX, int coordinateY) {

        // Any other kind of IndicatorValue draws nothing.
        if (!(value instanceof LinearIndicator))
            return;

        LinearIndicator iconToDraw = (LinearIndicator) value;

        int rectStart = iconToDraw.start;
        int rectEnd = iconToDraw.end;

        int height = indicator.radius; //for rectangle
        int radius = indicator.radius; //for both circles
        int selectedColor = indicator.selectedColor;
        int unselectedColor = indicator.unselectedColor;

        IndicatorSettings dimension = indicator;
        if (dimension.orientation == null)
            dimension.orientation = Orientation.HORIZONTAL;

        // Example: horizontal, start 10, end 40, y 20 and radius 6 give a bar from (10,14) to
        // (40,26) with corner radius 6; vertical swaps the axes around x.
        if (dimension.orientation == Orientation.HORIZONTAL) {
            rect.left = rectStart;
            rect.right = rectEnd;
            rect.top = coordinateY - height;
            rect.bottom = coordinateY + height;

        } else {
            rect.left = coordinateX - height;
            rect.right = coordinateX + height;
            rect.top = rectStart;
            rect.bottom = rectEnd;
        }

        paint.setColor(unselectedColor);
        canvas.drawCircle(coordinateX, coordinateY, radius, paint);

        paint.setColor(selectedColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
