package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;

import com.evleno.R;

/**
 * Wraps another drawable and paints a rounded count badge near its top-right corner.
 */
public class BadgeDrawable<T extends Drawable> extends Drawable {

    T drawable;
    private final Rect textBounds;
    private final RectF badgeRect;
    private final Paint paint;

    private final int badgeColor;
    public int count;
    private final float density;

    /**
     * True while the wrapped drawer arrow shows the menu (hamburger) rather than the back arrow.
     */
    public boolean showingMenu = true;

    /**
     * A badge over the toolbar's drawer arrow, which starts as the menu (hamburger) icon.
     */
    @SuppressWarnings("unchecked")
    public BadgeDrawable(Context context) {
        this(context, (T) new DrawerArrowDrawable(context));
    }

    public BadgeDrawable(Context context, T d) {
        drawable = d;
        Resources res = context.getResources();
        density = res.getDisplayMetrics().density;
        // The default bounds are a 48dp square, which is 96 px at density 2.
        int offset = (int) (density * 48);
        setBounds(0, 0, offset, offset);
        badgeColor = ColorCompat.getColor(context, R.color.badge_color_red);

        textBounds = new Rect();
        badgeRect = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(10 * density);
        paint.setTextAlign(Paint.Align.LEFT);

        count = 0;
    }

    @Override
    public final void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        layoutDrawable(left, top, right, bottom);
    }

    protected void layoutDrawable(int left, int top, int right, int bottom) {
        // The wrapped drawable keeps its intrinsic size and is centred within these bounds.
        int drawableLeft = left + (right - left - drawable.getIntrinsicWidth()) / 2;
        int drawableTop = top + (bottom - top - drawable.getIntrinsicHeight()) / 2;
        drawable.setBounds(drawableLeft, drawableTop, drawableLeft + drawable.getIntrinsicWidth(), drawableTop + drawable.getIntrinsicHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
        // A count of 0 or less draws only the wrapped drawable.
        if (count > 0) {
            String text = String.valueOf(count);
            paint.getTextBounds(text, 0, text.length(), textBounds);

            // The paint is shared between badge and text, so its colour is set again before each
            // use.
            paint.setColor(badgeColor);
            Rect bounds = drawable.getBounds();
            // This is integer division on the wrapped drawable's bounds. A 48 px wide drawable
            // puts the badge centre 12 px in from its right edge.
            float x = bounds.right - bounds.width() / 4;
            float y = bounds.top + bounds.height() / 4;

            badgeRect.set(textBounds);
            badgeRect.offsetTo(
                    x - textBounds.width() / 2.0f,
                    y - textBounds.height() / 2.0f
            );
            float paddingScale = 3 * density;
            // Adds 6dp of padding horizontally and 3dp vertically around the text; corners use a
            // 12dp radius.
            badgeRect.inset(-2 * paddingScale, -paddingScale);
            canvas.drawRoundRect(badgeRect, 12*density, 12*density, paint);

            paint.setColor(Color.WHITE);
            canvas.drawText(text, x - textBounds.exactCenterX() - textBounds.left,
                    y - textBounds.exactCenterY(), paint);

        }
    }

    /**
     * Moves the wrapped drawer arrow: 0 is the menu icon, 1 the back arrow.
     */
    public void setProgress(float progress) {
        if (drawable instanceof DrawerArrowDrawable) {
            ((DrawerArrowDrawable) drawable).setProgress(progress);
            invalidateSelf();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filters reach only the wrapped drawable, not the badge.
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }
}
