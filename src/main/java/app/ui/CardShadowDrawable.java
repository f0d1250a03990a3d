/*
 * Paints the drop shadow of a rounded card and then hands the card body to the static
 * shadowPainter. The constructor rounds the sizes and derives the gradient ring width. draw
 * rebuilds the corner path and shaders only while dirty, then stamps one corner path plus an edge
 * strip four times by translating and rotating the canvas. getPadding reports the room the shadow
 * takes. shadowPainter must be assigned before the first draw, which calls it without a check.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.evleno.R;

public final class CardShadowDrawable extends Drawable {
    /**
     * Shared by all instances; draw passes it the card rectangle, corner radius and whitePaint
     * once the shadow is done.
     */
    static ShadowCornerRenderer shadowPainter;

    // Draws the card body inside the shadow
    interface ShadowCornerRenderer {
        void drawCorners(Canvas c, RectF bounds, float cornerRadius, Paint paint);
    }

    /**
     * About 0.7071; (1 - COS_45) * radius is the per-axis distance from a square corner to the
     * middle of the rounded arc, roughly 0.29 * radius.
     */
    private static double COS_45 = Math.cos(Math.toRadians(45));

    // Shadow colors
    private final int startColor;
    private final int endColor;
    // Extra inset of the compat card shadow
    private  int shadowInset;

    // Helpers to render the shadow
    private Paint whitePaint;
    private Paint cornerPaint;
    private Paint edgePaint;
    private float cornerRadius;
    /**
     * Width of the gradient ring around each corner, derived in the constructor from shadowX and
     * shadowInset.
     */
    private float shadowRadius;
    /**
     * Shadow size rounded to an even number and clamped to shadowY; draw shifts the shadow down by
     * half of it.
     */
    private  float shadowX;
    private float shadowY;
    private float shadowExtent;
    private Path path;
    private RectF cardBounds;
    private boolean dirty = true;
    private boolean useAngleOffset = true;
    private boolean forceSymmetric = false;

    public CardShadowDrawable(Context context, float radius, float shadowSize, float maxShadowSize) {
        startColor = ColorCompat.getColor(context, R.color.cardview_shadow_start_color);;
        endColor = ColorCompat.getColor(context, R.color.cardview_shadow_end_color);;
        shadowInset = context.getResources().getDimensionPixelSize(R.dimen.cardview_compat_inset_shadow);

        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        whitePaint.setColor(Color.WHITE);

        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        cornerPaint.setStyle(Paint.Style.FILL);

        // Truncating after adding 0.5 rounds half up for non-negative radii: 7.6 gives 8, and 7.4
        // gives 7.
        cornerRadius = (float) (int) (radius + 0.5F);
        cardBounds = new RectF();
        edgePaint = new Paint(cornerPaint);
        edgePaint.setAntiAlias(false);

        // Checked before rounding, so even -0.2 throws.
        if (shadowSize < 0.0F || maxShadowSize < 0.0F) {
            throw new IllegalArgumentException("invalid shadow size");
        }

        // Round to the nearest even size
        shadowSize = (float) (int) (shadowSize + 0.5F);
        // Remainder on floats: 5.4 rounds to 5, which is odd and drops to 4, while 6 stays 6.
        if (shadowSize % 2.0F == 1.0F) {
            shadowSize -= 1.0F;
        }

        maxShadowSize = (float) (int) (maxShadowSize + 0.5F);
        if (maxShadowSize % 2.0F == 1.0F) {
            maxShadowSize -= 1.0F;
        }

        float shadowSizeF = shadowSize;
        float shadowSizeHighF = maxShadowSize;

        // A size above the maximum is clamped to it, e.g. 8 with a maximum of 6 gives shadowX 6.
        if (shadowSize > maxShadowSize) {
            shadowSizeF = shadowSizeHighF;
            if (!forceSymmetric) {
                forceSymmetric = true;
            }
        }

        // A new instance has both fields at 0, so this runs unless both sizes round to 0. With
        // shadowX 4, shadowY 6 and an inset of 1: shadowRadius = (int) (6 + 1 + 0.5) = 7.
        if ((this.shadowX != shadowSizeF) || (this.shadowY != shadowSizeHighF)) {
            this.shadowX = shadowSizeF;
            this.shadowY = shadowSizeHighF;
            this.shadowRadius = (float) (int) (shadowX * 1.5F + shadowInset + 0.5F);
            shadowExtent = shadowInset + shadowY;
            dirty = true;
            invalidateSelf();
        }

    }

    @Override
    public final void setAlpha(int alpha) {
        whitePaint.setAlpha(alpha);
        cornerPaint.setAlpha(alpha);
        edgePaint.setAlpha(alpha);
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.dirty = true;
    }

    @Override
    public final boolean getPadding(Rect padding) {
        // Vertical padding uses 1.5 times the shadow, as the card rectangle in draw does. With
        // shadowY 6, cornerRadius 8 and useAngleOffset: 9 + 2.34 rounds up to 12 vertically and 6
        // + 2.34 rounds up to 9 horizontally, giving (9, 12, 9, 12).
        float shadowOffset = shadowY;
        float cornerRadius = this.cornerRadius;
        float verticalOffset = useAngleOffset
                ? (float) (1.5f * shadowOffset + (1 - COS_45) * cornerRadius) : 1.5f * shadowOffset;
        int v = (int) Math.ceil(verticalOffset);
        float horizontalOffset = useAngleOffset
                ? (float) (shadowOffset + (1 - COS_45) * cornerRadius) : shadowOffset;
        int h = (int) Math.ceil(horizontalOffset);
        padding.set(h, v, h, v);
        return true;
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        whitePaint.setColorFilter(colorFilter);
        cornerPaint.setColorFilter(colorFilter);
        edgePaint.setColorFilter(colorFilter);
    }

    @Override
    public final int getOpacity() {
        return -3; //PixelFormat.TRANSLUCENT
    }

    @Override
    public final void draw(Canvas canvas) {
        if (dirty) {
            Rect bounds = getBounds();
            // Insets match getPadding without the corner term: shadowY at the sides, and 1.5 *
            // shadowY at top and bottom.
            cardBounds.set((float) bounds.left + shadowY,
                    (float) bounds.top + shadowY * 1.5f,
                    (float) bounds.right - shadowY,
                    (float) bounds.bottom - shadowY * 1.5f);
            RectF cornerRect = new RectF(-cornerRadius, -cornerRadius, cornerRadius, cornerRadius);
            RectF cornerRectExpanded;
            (cornerRectExpanded = new RectF(cornerRect)).inset(-this.shadowRadius, -shadowRadius);
            // Corner shadow shape: ring between the corner arc and the expanded arc
            if (path == null) path = new Path();
            else path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            // Quarter ring for the top-left corner, centred on the origin: out from the inner arc
            // to the expanded one, 90° along it, then back along the inner arc.
            path.moveTo(-cornerRadius, 0f);
            path.rLineTo(-shadowRadius, 0f);
            path.arcTo(cornerRectExpanded, 180f, 90, false);
            path.arcTo(cornerRect, 270f, -90f, false);
            path.close();

            // Share of the gradient radius inside the card's arc. With cornerRadius 8 and
            // shadowRadius 7 it is 8 / 15 ≈ 0.53, so the colour stays startColor up to the arc and
            // fades across the ring.
            float startRatio = cornerRadius / (cornerRadius + shadowRadius);
            // Draw the shadow corner
            Paint paint = cornerPaint;
            float gradientRadius = cornerRadius + shadowRadius;
            int[] colors = new int[]{startColor, startColor, endColor};
            float[] stops = new float[]{0.0F, startRatio, 1.0F};
            Shader.TileMode tileMode;
            RadialGradient radialGradient = new RadialGradient(0.0F, 0.0F, gradientRadius, colors, stops, (tileMode = Shader.TileMode.CLAMP));
            paint.setShader(radialGradient);

            // Straight shadow edges
            paint = edgePaint;
            float edgeOffset = -cornerRadius;
            // The strip gradient runs from -cornerRadius + shadowRadius to -cornerRadius -
            // shadowRadius, with its middle stop on the card edge; with 8 and 7 that is -1 to -15,
            // middle -8.
            float startEdge = edgeOffset + shadowRadius;
            float endEdge = -cornerRadius - shadowRadius;
            colors = new int[]{startColor, startColor, endColor};
            stops = new float[]{0.0F, 0.5F, 1.0F};
            LinearGradient linearGradient;
            paint.setShader((linearGradient = new LinearGradient(0.0F, startEdge,
                    0.0F, endEdge, colors, stops, tileMode)));
            edgePaint.setAntiAlias(false);
            dirty = false;
        }

        // Shifts all shadow pieces down by half of shadowX; the translate after the fourth corner
        // undoes it before the card body is drawn.
        canvas.translate(0f, shadowX / 2.0f);
        float startEdge = (-cornerRadius - shadowRadius);
        // Distance from a card corner to its corner path centre, e.g. 8 + 1 + 2 = 11 for
        // cornerRadius 8, inset 1 and shadowX 4.
        float offsetBottom = cornerRadius + shadowInset + shadowX / 2.0f;
        // Strips are skipped when the straight run between corner centres is not positive: width
        // 20 with offsetBottom 11 gives 20 - 22.
        int drawHorizontalEdges = (cardBounds.width() - 2.0f * offsetBottom > 0.0F) ? 1 : 0;
        int drawVerticalEdges = (cardBounds.height() - 2.0F * offsetBottom > 0.0F) ? 1 : 0;

        int topLeft = canvas.save();
        canvas.translate(cardBounds.left + offsetBottom, cardBounds.top + offsetBottom);
        canvas.drawPath(path, cornerPaint);
        if (drawHorizontalEdges != 0) {
            canvas.drawRect(0.0f, startEdge, cardBounds.width() - 2.0f * offsetBottom, -cornerRadius, edgePaint);
        }
        canvas.restoreToCount(topLeft);

        int bottomRight = canvas.save();
        canvas.translate(cardBounds.right - offsetBottom, cardBounds.bottom - offsetBottom);
        // A 180° turn reuses the path for the bottom-right corner. This strip reaches
        // -cornerRadius + shadowRadius, so it also spans a band inside the card edge.
        canvas.rotate(180.0F);
        canvas.drawPath(path, cornerPaint);
        if (drawHorizontalEdges != 0) {
            canvas.drawRect(0.0F, startEdge, cardBounds.width() - 2.0F *
                    offsetBottom, -cornerRadius + shadowRadius, edgePaint);
        }
        canvas.restoreToCount(bottomRight);

        int bottomLeft = canvas.save();
        canvas.translate(cardBounds.left + offsetBottom, cardBounds.bottom - offsetBottom);
        // Turns of 270° and 90° give the bottom-left and top-right corners, whose strips run along
        // the sides and use the height.
        canvas.rotate(270.0F);
        canvas.drawPath(path, cornerPaint);
        if (drawVerticalEdges != 0) {
            canvas.drawRect(0.0F, startEdge, cardBounds.height() - 2.0F *
                    offsetBottom, -cornerRadius, edgePaint);
        }
        canvas.restoreToCount(bottomLeft);

        int topRight = canvas.save();
        canvas.translate(cardBounds.right - offsetBottom, cardBounds.top + offsetBottom);
        canvas.rotate(90.0F);
        canvas.drawPath(path, cornerPaint);
        if (drawVerticalEdges != 0) {
            canvas.drawRect(0.0F, startEdge, cardBounds.height() - 2.0F *
                    offsetBottom, -cornerRadius, edgePaint);
        }
        canvas.restoreToCount(topRight);
        canvas.translate(0.0F, -shadowX / 2.0f);
        shadowPainter.drawCorners(canvas, cardBounds, cornerRadius, whitePaint);
    }
}
