package app.ui;

import android.graphics.Paint;

/**
 * Only forwards the paint and renderer to the superclass constructor.
 */
public final class CardBackground extends android.support.v7.cardview.R {

    public CardBackground(Paint paint, CardRenderer renderer) {
        super(paint, renderer);
    }
}
