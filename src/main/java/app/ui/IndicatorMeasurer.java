package app.ui;

import android.view.View;

import com.rd.draw.data.Orientation;

/** The page indicator's size: count circles and the padding between them, in one row or column. */
public final class IndicatorMeasurer {
    /** Returns {width, height} for the given measure specs. */
    public int[] measure(IndicatorSettings indicator, int widthMeasureSpec, int heightMeasureSpec) {
        int diameter = 2 * (indicator.radius + indicator.stroke);
        int length = indicator.count == 0 ? 0
                : indicator.count * diameter + (indicator.count - 1) * indicator.padding;
        boolean horizontal = indicator.orientation != Orientation.VERTICAL;
        return new int[]{View.resolveSize(horizontal ? length : diameter, widthMeasureSpec),
                View.resolveSize(horizontal ? diameter : length, heightMeasureSpec)};
    }
}
