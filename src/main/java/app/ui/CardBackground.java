package app.ui;

import android.graphics.Paint;

/**
 * Only forwards the paint and renderer to the superclass constructor.
 */
public final class CardBackground extends IndicatorDrawerBase {

    public CardBackground(Paint paint, IndicatorSettings renderer) {
        super(paint, renderer);
    }
}
