/*
 * Adds to the indicator drawer base an anti-aliased, stroke-only Paint kept in a public field.
 */
package app.ui;

import android.graphics.Paint;

public final class StrokePaintHolder extends IndicatorDrawerBase {
	public Paint strokePaint;

	public StrokePaintHolder(Paint backgroundPaint, IndicatorSettings debugLog) {
		super(backgroundPaint, debugLog);
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
	}
}
