/*
 * Draws the messenger icon with a count centred over it, tinted with the idle colour at zero and
 * the badge colour otherwise. setCount retints only when the count crosses zero and requests a
 * redraw on any change. draw paints the bitmap first, then the number.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.evleno.R;

public final class CountBadgeDrawable
        extends BitmapDrawable {

    private final int    idleColor;
    private final int    badgeColor;
    private final float  textBaselineOffset;
    private final Rect   textBounds;
    private final Paint  textPaint;

    private int count = 0;

    public CountBadgeDrawable(Resources res, int idleColor, int badgeColor) {
        super(res, BitmapFactory.decodeResource(res, R.drawable.ic_messenger_white_24dp));

        this.idleColor    = idleColor;
        this.badgeColor   = badgeColor;
        float density     = res.getDisplayMetrics().density;
        // Scaled by screen density; at density 2 the text is 20px tall and lifted 4px.
        textBaselineOffset  = (2f * density);
        textBounds  = new Rect();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(10f * density);
        textPaint.setTextAlign(Paint.Align.LEFT);

        ThemeTinter.tintDrawableWithColor(this, idleColor);
    }

    public final void setCount(int count) {
        // Going from 0 to 3 tints to the badge colour, 3 to 5 keeps the tint and only redraws, and
        // 5 to 0 returns to the idle colour.
        if (this.count != count) {
            if (count == 0) {
                ThemeTinter.tintDrawableWithColor(this, idleColor);
            } else if (this.count == 0) {
                ThemeTinter.tintDrawableWithColor(this, badgeColor);
            }
            this.count = count;
            invalidateSelf();
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);

        String text = this.count <= 0 ? "" : String.valueOf(count);
        // getTextBounds measures relative to the baseline origin, so subtracting its centre puts
        // the digits' visual centre on the drawable's centre before the upward offset is applied.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text,
                getBounds().exactCenterX() - textBounds.exactCenterX(),
                getBounds().exactCenterY() - textBounds.exactCenterY() - textBaselineOffset, textPaint);
    }
}
