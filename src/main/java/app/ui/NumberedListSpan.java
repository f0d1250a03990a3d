package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;

/**
 * Draws a list number in the leading margin of the first line of the span.
 *
 */
public final class NumberedListSpan implements LeadingMarginSpan {
    private int margin;
    private String text;

    public NumberedListSpan() {
    }

    /**
     * Creates a list span.
     * @param paint The paint for measuring text size.
     * @param number The number to draw.
     */
    public NumberedListSpan(final TextPaint paint, final int number) {
        text = Integer.toString(number) + ". ";
        margin = (int)paint.measureText(text);
    }

    @Override
    public final int getLeadingMargin(final boolean first) {
        return margin;
    }

    @Override
    public final void drawLeadingMargin(final Canvas c, final Paint p,
                                  final int x, final int dir, final int top, final int baseline, final int bottom,
                                  final CharSequence text, final int start, final int end,
                                  final boolean first, final Layout layout) {
        if (text instanceof Spanned && ((Spanned)text).getSpanStart(this) == start) {
            c.drawText(this.text, x, baseline, p);
        }
    }

	public static final class string {
		public static final int app_name = 0x7f100042;
	}
}
