package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.rd.draw.data.Orientation;

/** Draws one circle per page, the selected page's in the selected colour. */
public final class IndicatorDrawer {
    private final IndicatorSettings indicator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorDrawer(IndicatorSettings indicator) {
        this.indicator = indicator;
        paint.setStyle(Paint.Style.FILL);
    }

    public void draw(Canvas canvas) {
        int radius = indicator.radius;
        int offset = radius + indicator.stroke;
        for (int position = 0; position < indicator.count; position++) {
            int along = offset + position * (2 * radius + indicator.padding);
            boolean horizontal = indicator.orientation != Orientation.VERTICAL;
            paint.setColor(position == indicator.selectedPosition ? indicator.selectedColor : indicator.unselectedColor);
            canvas.drawCircle(horizontal ? along : offset, horizontal ? offset : along, radius, paint);
        }
    }
}
