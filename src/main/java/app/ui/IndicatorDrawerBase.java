package app.ui;

import android.graphics.Paint;

/** Base of the indicator drawers: the shared paint and the indicator's state. */
public class IndicatorDrawerBase {
    protected final Paint paint;
    protected final IndicatorSettings indicator;

    public IndicatorDrawerBase(Paint paint, IndicatorSettings indicator) {
        this.paint = paint;
        this.indicator = indicator;
    }
}
