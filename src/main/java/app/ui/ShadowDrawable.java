/*
 * Paints a soft rounded-rectangle shadow around a wrapped drawable, using the design library's FAB
 * shadow colours. setShadowSize rounds the sizes to even pixels and marks the geometry dirty. draw
 * rebuilds the corner path and gradients only when dirty, then paints four corner arcs and the
 * edge strips, rotated by rotation. It then draws the wrapped drawable inside the inset rectangle.
 * getPadding reports the room the shadow takes so hosts can inset their content.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

final class ShadowDrawable extends WrappedDrawable {
    /**
     * (1 − cos 45°) × radius is the gap between a rounded corner's arc and the square corner along
     * the diagonal, about 0.293 × radius.
     */
    private static double COS_45;
    private final int endColor;
    final Paint cornerShadowPaint;
    private final int startColor;
    private final int midColor;
    final RectF cornerRect;
    final Paint edgeShadowPaint;
    /**
     * After setShadowSize, both sizes are even and non-negative, and shadowSize never exceeds
     * maxShadowSize.
     */
    float shadowSize;
    float maxShadowSize;
    float rotation;
    private float rawMaxShadowSize;
    private float cornerRadius;
    private float innerPadding;
    private Path path;
    /**
     * Set by a bounds or size change and cleared once draw has rebuilt cornerRect, the path and
     * the shaders.
     */
    private boolean dirtyBounds = true;
    /**
     * Records that a requested shadow size was clamped down to the maximum.
     */
    private boolean shadowClipped = false;
    boolean addPaddingForCorners = true;

    static {
        COS_45 = Math.cos(Math.toRadians(45.0D));
    }

    public ShadowDrawable(Context context, Drawable content, float radius,
                          float shadowSize, float maxShadowSize) {
        super(content);
        this.startColor = DrawableLoader.getColor(context, android.support.design.R.color.design_fab_shadow_start_color);
        this.midColor = DrawableLoader.getColor(context, android.support.design.R.color.design_fab_shadow_mid_color);
        this.endColor = DrawableLoader.getColor(context, android.support.design.R.color.design_fab_shadow_end_color);
        this.cornerShadowPaint = new Paint(5);
        this.cornerShadowPaint.setStyle(Paint.Style.FILL);
        this.cornerRadius = (float) Math.round(radius);
        this.cornerRect = new RectF();
        // Copies the corner paint's settings, then turns anti-aliasing off for the straight edge
        // strips.
        this.edgeShadowPaint = new Paint(this.cornerShadowPaint);
        this.edgeShadowPaint.setAntiAlias(false);
        this.setShadowSize(shadowSize, maxShadowSize);
    }

    @Override
    public final void setAlpha(int alpha) {
        // Alpha goes to both shadow paints as well as the wrapped drawable, so shadow and content
        // fade together.
        super.setAlpha(alpha);
        cornerShadowPaint.setAlpha(alpha);
        edgeShadowPaint.setAlpha(alpha);
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        // Only flags the change; the geometry is recomputed on the next draw.
        this.dirtyBounds = true;
    }

    final void setShadowSize(float shadowSize, float maxShadowSize) {
        if (shadowSize < 0.0F || maxShadowSize < 0.0F) {
            throw new IllegalArgumentException("invalid shadow size");
        } else {
            // Rounds the size, then drops an odd result by one: 7.4 rounds to 7 and becomes 6,
            // while 7.6 rounds to 8 and stays.
            shadowSize = Math.round(shadowSize);
            if (shadowSize % 2 == 1) {
                --shadowSize;
            }

            maxShadowSize = Math.round(maxShadowSize);
            if (maxShadowSize % 2 == 1) {
                --maxShadowSize;
            }

            // A shadow larger than the maximum is clamped, so 10 with a maximum of 6 becomes 6.
            if (shadowSize > maxShadowSize) {
                shadowSize = maxShadowSize;
                if (!shadowClipped) {
                    shadowClipped = true;
                }
            }

            // Only a real change recomputes innerPadding as round(1.5 × shadowSize), for example 6
            // gives 9, and invalidates the drawable.
            if (this.shadowSize != shadowSize || this.maxShadowSize != maxShadowSize) {
                this.shadowSize = shadowSize;
                this.maxShadowSize = maxShadowSize;
                this.innerPadding = Math.round(shadowSize * 1.5F);
                this.rawMaxShadowSize = maxShadowSize;
                this.dirtyBounds = true;
                this.invalidateSelf();
            }
        }
    }

    @Override
    public final boolean getPadding(Rect padding) {
        // Offsets are rounded up. With maxShadowSize 8 and radius 10 and corner padding on,
        // vertical is 12 + 2.93 ≈ 14.93, giving 15, and horizontal is 8 + 2.93 = 10.93, giving 11.
        int vOffset = (int) Math.ceil((double) this.getVerticalOffset());
        int hOffset = (int) Math.ceil((double) this.getHorizontalOffset());
        padding.set(hOffset, vOffset, hOffset, vOffset);
        return true;
    }

    private float getVerticalOffset() {
        float maxShadowSize = this.maxShadowSize;
        float cornerRadius = this.cornerRadius;
        float vOffset = maxShadowSize * 1.5F;
        return (float) (!this.addPaddingForCorners ? vOffset : vOffset + (1.0D - COS_45) * (double) cornerRadius);
    }

    private float getHorizontalOffset() {
        float maxShadowSize = this.maxShadowSize;
        float cornerRadius = this.cornerRadius;
        return (float) (!this.addPaddingForCorners ? maxShadowSize : maxShadowSize + (1.0D - COS_45) * (double) cornerRadius);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void draw(Canvas canvas) {
        if (this.dirtyBounds) {
            Rect bounds = this.getBounds();
            float verticalOffset = this.maxShadowSize * 1.5F;
            // Insets the bounds by maxShadowSize horizontally and by 1.5 × maxShadowSize
            // vertically, matching getPadding without the corner allowance; the wrapped drawable
            // gets the same rectangle truncated to ints.
            this.cornerRect.set((float) bounds.left + this.maxShadowSize, (float) bounds.top + verticalOffset, (float) bounds.right - this.maxShadowSize, (float) bounds.bottom - verticalOffset);
            this.wrapped.setBounds((int) this.cornerRect.left, (int) this.cornerRect.top, (int) this.cornerRect.right, (int) this.cornerRect.bottom);
            // cornerBounds is the corner circle centred on the origin, and its outward inset by
            // innerPadding is the outer edge of the corner shadow.
            RectF cornerBounds = new RectF(-this.cornerRadius, -this.cornerRadius, this.cornerRadius, this.cornerRadius);
            RectF cornerBoundsInset = new RectF(cornerBounds);
            cornerBoundsInset.inset(-this.innerPadding, -this.innerPadding);
            if (this.path == null) {
                this.path = new Path();
            } else {
                this.path.reset();
            }

            Path path = this.path;
            // Builds a quarter ring for the top-left corner between the outer and inner arcs; draw
            // reuses it for every corner by rotating the canvas.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.moveTo(-this.cornerRadius, 0.0F);
            path.rLineTo(-this.innerPadding, 0.0F);
            path.arcTo(cornerBoundsInset, 180.0F, 90.0F, false);
            path.arcTo(cornerBounds, 270.0F, -90.0F, false);
            path.close();
            // The outer radius is cornerRadius + innerPadding. With radius 10 and padding 9 it is
            // 19, startRatio is about 0.526 and midRatio is about 0.763, so the gradient stays
            // clear inside the corner and fades across the ring.
            float shadowSize = -cornerBoundsInset.top;
            if (shadowSize > 0.0F) {
                float startRatio = this.cornerRadius / shadowSize;
                float midRatio = this.cornerRadius / shadowSize + (1.0F - startRatio) / 2.0F;
                this.cornerShadowPaint.setShader(new RadialGradient(0.0F, 0.0F, shadowSize, new int[]{0, this.startColor, this.midColor, this.endColor}, new float[]{0.0F, startRatio, midRatio, 1.0F}, Shader.TileMode.CLAMP));
            }

            // Edge strips fade from the inner edge at −cornerRadius to the outer edge at
            // −cornerRadius − innerPadding, matching the corner gradient's colours.
            this.edgeShadowPaint.setShader(new LinearGradient(0.0F, cornerBounds.top, 0.0F, cornerBoundsInset.top, new int[]{this.startColor, this.midColor, this.endColor}, new float[]{0.0F, 0.5F, 1.0F}, Shader.TileMode.CLAMP));
            this.edgeShadowPaint.setAntiAlias(false);
            this.dirtyBounds = false;
        }

        int saved = canvas.save();
        // Rotation turns the whole shadow about the content's centre and is undone by the final
        // restoreToCount.
        canvas.rotate(this.rotation, this.cornerRect.centerX(), this.cornerRect.centerY());
        float edgeShadowTop = -this.cornerRadius - this.innerPadding;
        float inset = 2.0F * this.cornerRadius;
        // Edge strips are drawn only when a side is longer than the two corner radii it holds.
        boolean drawHorizontalEdges = this.cornerRect.width() - inset > 0.0F;
        boolean drawVerticalEdges = this.cornerRect.height() - inset > 0.0F;
        // Per-side offsets are 0.5, 0.75 and 0 of shadowSize; with radius 10 and size 6 the scale
        // factors are 10/13 ≈ 0.769, 10/14.5 ≈ 0.690 and 1.0.
        float startRatio = this.shadowSize - this.shadowSize * 0.5F;
        float midRatio = this.shadowSize - this.shadowSize * 0.25F;
        float endRatio = this.shadowSize - this.shadowSize;
        float topRatioWithRadius = this.cornerRadius / (this.cornerRadius + startRatio);
        float bottomRatioWithRadius = this.cornerRadius / (this.cornerRadius + midRatio);
        float endRatioWithRadius = this.cornerRadius / (this.cornerRadius + endRatio);
        int saved1 = canvas.save();
        // Top-left corner: the corner is scaled, then x is unscaled so the top strip spans the
        // full straight width.
        canvas.translate(this.cornerRect.left + this.cornerRadius, this.cornerRect.top + this.cornerRadius);
        canvas.scale(topRatioWithRadius, bottomRatioWithRadius);
        canvas.drawPath(this.path, this.cornerShadowPaint);
        if (drawHorizontalEdges) {
            canvas.scale(1.0F / topRatioWithRadius, 1.0F);
            canvas.drawRect(0.0F, edgeShadowTop, this.cornerRect.width() - inset, -this.cornerRadius, this.edgeShadowPaint);
        }

        canvas.restoreToCount(saved1);
        int saved2 = canvas.save();
        // Bottom-right corner, rotated 180°; its strip reaches innerPadding further, so the bottom
        // edge shadow is deeper than the top.
        canvas.translate(this.cornerRect.right - this.cornerRadius, this.cornerRect.bottom - this.cornerRadius);
        canvas.scale(topRatioWithRadius, endRatioWithRadius);
        canvas.rotate(180.0F);
        canvas.drawPath(this.path, this.cornerShadowPaint);
        if (drawHorizontalEdges) {
            canvas.scale(1.0F / topRatioWithRadius, 1.0F);
            canvas.drawRect(0.0F, edgeShadowTop, this.cornerRect.width() - inset, -this.cornerRadius + this.innerPadding, this.edgeShadowPaint);
        }

        canvas.restoreToCount(saved2);
        int saved3 = canvas.save();
        // Bottom-left corner, rotated 270°, also draws the left edge strip along the height.
        canvas.translate(this.cornerRect.left + this.cornerRadius, this.cornerRect.bottom - this.cornerRadius);
        canvas.scale(topRatioWithRadius, endRatioWithRadius);
        canvas.rotate(270.0F);
        canvas.drawPath(this.path, this.cornerShadowPaint);
        if (drawVerticalEdges) {
            canvas.scale(1.0F / endRatioWithRadius, 1.0F);
            canvas.drawRect(0.0F, edgeShadowTop, this.cornerRect.height() - inset, -this.cornerRadius, this.edgeShadowPaint);
        }

        canvas.restoreToCount(saved3);
        int saved4 = canvas.save();
        // Top-right corner, rotated 90°, also draws the right edge strip.
        canvas.translate(this.cornerRect.right - this.cornerRadius, this.cornerRect.top + this.cornerRadius);
        canvas.scale(topRatioWithRadius, bottomRatioWithRadius);
        canvas.rotate(90.0F);
        canvas.drawPath(this.path, this.cornerShadowPaint);
        if (drawVerticalEdges) {
            canvas.scale(1.0F / bottomRatioWithRadius, 1.0F);
            canvas.drawRect(0.0F, edgeShadowTop, this.cornerRect.height() - inset, -this.cornerRadius, this.edgeShadowPaint);
        }

        canvas.restoreToCount(saved4);
        canvas.restoreToCount(saved);
        // The wrapped content is drawn last, on top of the shadow and outside the rotation.
        super.draw(canvas);
    }
}
