/*
 * Contract for a page's matrix mapping, bounds, visible area, zoom state and scrollability.
 */
package app.ui;

import android.graphics.Matrix;
import android.graphics.RectF;

public interface PageGeometry {
    Matrix mapMatrix(Matrix matrix);

    RectF getBounds();

    boolean isZoomed();

    RectF getVisibleRect();

    boolean isScrollable();
}
