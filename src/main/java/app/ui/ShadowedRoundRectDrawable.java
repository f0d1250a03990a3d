/*
 * Paints a card's shadow and then its filled rectangle. Size, colour and bounds changes only set
 * dirty and invalidate, so draw rebuilds the geometry at most once before painting.
 * buildComponents places the card inside the bounds and builds a single quarter-ring corner path
 * with its gradients. drawShadow stamps that corner and an edge strip four times by rotating the
 * canvas. roundRectRenderer then paints the card on top, so it must be set before the first draw.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import android.support.v7.cardview.R;

/**
 * A card background: a rounded rectangle in the card's colour over a soft shadow that is 1.5
 * times deeper below than at the sides. The rectangle itself is drawn by the static renderer.
 */
class ShadowedRoundRectDrawable extends Drawable {
    /** Draws the card's rounded rectangle; set once by the card implementation. */
    interface RoundRectRenderer {
        void drawRoundRect(Canvas canvas, RectF bounds, float cornerRadius, Paint paint);
    }

    /**
     * Shared by every instance, and draw calls it without a null check.
     */
    static RoundRectRenderer roundRectRenderer;

    /**
     * Used in getPadding: (1 - cos 45°) times the radius, about 0.29r, is how far a rounded corner
     * cuts in along its diagonal.
     */
    private static final double COS_45 = Math.cos(Math.toRadians(45));
    private static final float SHADOW_MULTIPLIER = 1.5f;

    final float insetShadow;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Paint cornerShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Paint edgeShadowPaint;
    private final RectF cardBounds = new RectF();
    private final int shadowStartColor;
    private final int shadowEndColor;
    private Path cornerShadowPath;
    private ColorStateList background;

    float cornerRadius;
    /** The shadow size as set, and the largest it may grow to. */
    float shadowSize;
    /**
     * Starts at -1, so the constructor's first setShadowSizes never takes the unchanged-sizes
     * early return.
     */
    float maxShadowSize = -1;
    /** The drawn shadow depth: the set size times 1.5 plus the inset. */
    private float drawnShadowSize;
    /**
     * Starts true so the first draw builds the geometry.
     */
    boolean dirty = true;
    /** Pads for the rounded corners too, so content never overlaps them. */
    boolean addCornerPadding = true;

    ShadowedRoundRectDrawable(Resources resources, ColorStateList backgroundColor, float radius, float shadowSize, float maxShadowSize) {
        shadowStartColor = resources.getColor(R.color.cardview_shadow_start_color);
        shadowEndColor = resources.getColor(R.color.cardview_shadow_end_color);
        insetShadow = resources.getDimension(R.dimen.cardview_compat_inset_shadow);
        setColors(backgroundColor);
        cornerShadowPaint.setStyle(Paint.Style.FILL);
        // Rounded to the nearest whole pixel, so a radius of 7.6 becomes 8.
        cornerRadius = (int) (radius + .5f);
        // The copy is made after the fill style is set, so the edge paint inherits that style.
        edgeShadowPaint = new Paint(cornerShadowPaint);
        edgeShadowPaint.setAntiAlias(false);
        // This call comes last because drawnShadowSize needs insetShadow, which is read above.
        setShadowSizes(shadowSize, maxShadowSize);
    }

    void setColors(ColorStateList color) {
        // A null colour becomes transparent, so later getColorForState calls always have a list to
        // read.
        background = color == null ? ColorStateList.valueOf(Color.TRANSPARENT) : color;
        paint.setColor(background.getColorForState(getState(), background.getDefaultColor()));
        invalidateSelf();
    }

    /** Sizes are rounded down to even pixels; a shadow larger than the maximum is cut to it. */
    void setShadowSizes(float shadow, float maxShadow) {
        // Negative values are rejected before any rounding.
        if (shadow < 0f || maxShadow < 0f) {
            throw new IllegalArgumentException("Invalid shadow size " + shadow + ". Must be >= 0");
        }
        shadow = toEven(shadow);
        maxShadow = toEven(maxShadow);
        // For example, shadow 9 and maximum 6 round to 8 and 6, and the shadow is then cut to 6.
        if (shadow > maxShadow) {
            shadow = maxShadow;
        }
        // Unchanged sizes skip both the rebuild and the invalidation.
        if (shadowSize == shadow && maxShadowSize == maxShadow) {
            return;
        }
        shadowSize = shadow;
        maxShadowSize = maxShadow;
        // For example, shadow 4 with an inset of 1 gives (int)(4 × 1.5 + 1 + 0.5) = 7.
        drawnShadowSize = (int) (shadow * SHADOW_MULTIPLIER + insetShadow + .5f);
        dirty = true;
        invalidateSelf();
    }

    private static int toEven(float value) {
        int i = (int) (value + .5f);
        // The value is rounded to the nearest integer, and an odd result drops by one: 2.6 gives 2
        // and 4.5 gives 4.
        return i % 2 == 1 ? i - 1 : i;
    }

    @Override
    public boolean getPadding(Rect padding) {
        // The maximum shadow is used rather than the current one, so padding stays fixed while the
        // shadow changes within it. With a maximum of 4 and a radius of 10, this gives 9
        // vertically and 7 horizontally.
        float cornerPart = addCornerPadding ? (float) ((1 - COS_45) * cornerRadius) : 0f;
        int vOffset = (int) Math.ceil(maxShadowSize * SHADOW_MULTIPLIER + cornerPart);
        int hOffset = (int) Math.ceil(maxShadowSize + cornerPart);
        padding.set(hOffset, vOffset, hOffset, vOffset);
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        dirty = true;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        int color = background.getColorForState(stateSet, background.getDefaultColor());
        if (paint.getColor() == color) {
            // Returning false when the colour is unchanged avoids a rebuild and a redraw.
            return false;
        }
        paint.setColor(color);
        dirty = true;
        invalidateSelf();
        return true;
    }

    @Override
    public boolean isStateful() {
        return background.isStateful() || super.isStateful();
    }

    @Override
    public void draw(Canvas canvas) {
        if (dirty) {
            buildComponents(getBounds());
            dirty = false;
        }
        // Shifting down by half the shadow size makes the shadow show more below the card than
        // above it.
        canvas.translate(0, shadowSize / 2);
        drawShadow(canvas);
        canvas.translate(0, -shadowSize / 2);
        roundRectRenderer.drawRoundRect(canvas, cardBounds, cornerRadius, paint);
    }

    private void buildComponents(Rect bounds) {
        float verticalOffset = maxShadowSize * SHADOW_MULTIPLIER;
        // The card is inset from the bounds by the maximum shadow at the sides and 1.5 times that
        // above and below, which matches getPadding without the corner part.
        cardBounds.set(bounds.left + maxShadowSize, bounds.top + verticalOffset, bounds.right - maxShadowSize, bounds.bottom - verticalOffset);
        RectF inner = new RectF(-cornerRadius, -cornerRadius, cornerRadius, cornerRadius);
        RectF outer = new RectF(inner);
        outer.inset(-drawnShadowSize, -drawnShadowSize);
        cornerShadowPath = new Path();
        // Even-odd filling with the outer arc out and the inner arc back leaves a quarter ring in
        // the upper-left quadrant around the origin.
        cornerShadowPath.setFillType(Path.FillType.EVEN_ODD);
        cornerShadowPath.moveTo(-cornerRadius, 0);
        cornerShadowPath.rLineTo(-drawnShadowSize, 0);
        cornerShadowPath.arcTo(outer, 180f, 90f, false);
        cornerShadowPath.arcTo(inner, 270f, -90f, false);
        cornerShadowPath.close();
        // The gradient holds the start colour across the inner radius and then fades out; a radius
        // of 8 with a depth of 7 puts the fade start at 8/15.
        float startRatio = cornerRadius / (cornerRadius + drawnShadowSize);
        int[] colors = {shadowStartColor, shadowStartColor, shadowEndColor};
        cornerShadowPaint.setShader(new RadialGradient(0, 0, cornerRadius + drawnShadowSize, colors, new float[]{0f, startRatio, 1f}, Shader.TileMode.CLAMP));
        // The gradient runs upward, so the strip from -radius up to -radius minus the depth goes
        // from the start colour to the end colour.
        edgeShadowPaint.setShader(new LinearGradient(0, -cornerRadius + drawnShadowSize, 0, -cornerRadius - drawnShadowSize, colors, new float[]{0f, .5f, 1f}, Shader.TileMode.CLAMP));
    }

    /** Draws the four corner shadows, each followed by the edge that runs clockwise from it. */
    private void drawShadow(Canvas canvas) {
        float edgeTop = -cornerRadius - drawnShadowSize;
        float inset = cornerRadius + insetShadow + shadowSize / 2;
        // Each row holds a corner centre, a canvas rotation, and the card side whose edge strip
        // follows that corner.
        float[][] corners = {
                {cardBounds.left + inset, cardBounds.top + inset, 0f, cardBounds.width()},
                {cardBounds.right - inset, cardBounds.bottom - inset, 180f, cardBounds.width()},
                {cardBounds.left + inset, cardBounds.bottom - inset, 270f, cardBounds.height()},
                {cardBounds.right - inset, cardBounds.top + inset, 90f, cardBounds.height()}};
        for (float[] corner : corners) {
            int saved = canvas.save();
            canvas.translate(corner[0], corner[1]);
            canvas.rotate(corner[2]);
            canvas.drawPath(cornerShadowPath, cornerShadowPaint);
            // Both corner insets are taken off the side length, and the strip is skipped when
            // nothing is left, for example a width of 30 with an inset of 16.
            if (corner[3] - 2f * inset > 0) {
                canvas.drawRect(0, edgeTop, corner[3] - 2f * inset, -cornerRadius, edgeShadowPaint);
            }
            canvas.restoreToCount(saved);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        cornerShadowPaint.setAlpha(alpha);
        edgeShadowPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the card fill is filtered, so the shadows keep their own colours.
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
