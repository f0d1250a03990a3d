/*
 * Draws and sizes ShadowedRoundRectDrawable card backgrounds for ImageTarget views. setup creates
 * the drawable and installs it as the target's card background. The per-target methods then get it
 * back by casting that background, so setup must run first. Changes to the corner radius, corner
 * padding or max shadow size recompute the target's minimum size and content padding through
 * updatePadding. initialize stores this instance in a static field of ShadowedRoundRectDrawable,
 * so one renderer is shared by all such drawables. drawRoundRect builds a rounded rectangle out of
 * arcs and rectangles.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.ui.SettingsInitTask.ThemeListener;

class RoundRectDrawableHelper implements ThemeListener, ShadowedRoundRectDrawable.RoundRectRenderer {

    /**
     * drawRoundRect reuses this rectangle for every corner arc, so drawing allocates no rectangle
     * but relies on this shared field.
     */
    private final RectF cornerRect = new RectF();

    @Override
    public void initialize() {
        ShadowedRoundRectDrawable.roundRectRenderer = this;
    }

    @Override
    public void setup(ImageTarget imageTarget, Context context, ColorStateList colorStateList, float radius, float shadowSize, float maxShadowSize) {
        ShadowedRoundRectDrawable card = createCardDrawable(context, colorStateList, radius, shadowSize, maxShadowSize);
        // The target's corner-padding choice is set before updatePadding reads the drawable's
        // padding.
        card.addCornerPadding = imageTarget.shouldAddCornerPadding();
        card.invalidateSelf();
        imageTarget.setCardBackground(card);
        updatePadding(imageTarget);
    }

    private ShadowedRoundRectDrawable createCardDrawable(Context context, ColorStateList colorStateList, float radius, float shadowSize, float maxShadowSize) {
        return new ShadowedRoundRectDrawable(context.getResources(), colorStateList, radius, shadowSize, maxShadowSize);
    }

    @Override
    public void updatePadding(ImageTarget imageTarget) {
        Rect rect = new Rect();
        getCardDrawable(imageTarget).getPadding(rect);
        // Minimum sizes are rounded up, so a computed 36.4 becomes 37 and the target never gets
        // less room than computed.
        imageTarget.setMinimumSize((int) Math.ceil(getMinimumWidth(imageTarget)), (int) Math.ceil(getMinimumHeight(imageTarget)));
        imageTarget.setContentPadding(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public void onPaddingModeChanged(ImageTarget imageTarget) {
    }

    @Override
    public void onCornerOverlapChanged(ImageTarget imageTarget) {
        ShadowedRoundRectDrawable backGround = getCardDrawable(imageTarget);
        backGround.addCornerPadding = imageTarget.shouldAddCornerPadding();
        backGround.invalidateSelf();
        updatePadding(imageTarget);
    }

    @Override
    public void setBackgroundColors(ImageTarget imageTarget, ColorStateList colorStateList) {
        ShadowedRoundRectDrawable backGround = getCardDrawable(imageTarget);
        backGround.setColors(colorStateList);
        backGround.invalidateSelf();
    }

    @Override
    public void setCornerRadius(ImageTarget imageTarget, float radius) {
        ShadowedRoundRectDrawable backGround = getCardDrawable(imageTarget);
        if (radius < 0.0f) {
            throw new IllegalArgumentException("Invalid radius " + radius + ". Must be >= 0");
        }
        // Rounds to the nearest whole pixel: 3.6 becomes (int) 4.1 = 4, and 3.4 becomes 3. The
        // drawable is marked dirty only when the rounded value changes, but padding is always
        // recomputed.
        float roundedRadius = (int) (0.5f + radius);
        if (backGround.cornerRadius != roundedRadius) {
            backGround.cornerRadius = roundedRadius;
            backGround.dirty = true;
            backGround.invalidateSelf();
        }
        updatePadding(imageTarget);
    }

    @Override
    public void setShadowSize(ImageTarget imageTarget, float shadowSize) {
        ShadowedRoundRectDrawable backGround = getCardDrawable(imageTarget);
        // Keeps the current max shadow size, and unlike setMaxShadowSize it does not redo the
        // target's padding.
        backGround.setShadowSizes(shadowSize, backGround.maxShadowSize);
    }

    @Override
    public void setMaxShadowSize(ImageTarget imageTarget, float maxShadowSize) {
        ShadowedRoundRectDrawable backGround = getCardDrawable(imageTarget);
        backGround.setShadowSizes(backGround.shadowSize, maxShadowSize);
        updatePadding(imageTarget);
    }

    @Override
    public float getMinimumWidth(ImageTarget imageTarget) {
        ShadowedRoundRectDrawable backGround = getCardDrawable(imageTarget);
        // Each side needs the larger of the max shadow and (radius + inset + half the max shadow),
        // plus the max shadow and the inset again. Example: max 8, radius 4, inset 1 gives max(8,
        // 9) = 9, then 18 + 18 = 36.
        float max = Math.max(backGround.maxShadowSize, backGround.cornerRadius + backGround.insetShadow + (backGround.maxShadowSize / 2.0f));
        return (max * 2.0f) + ((backGround.maxShadowSize + backGround.insetShadow) * 2.0f);
    }

    @Override
    public float getMinimumHeight(ImageTarget imageTarget) {
        ShadowedRoundRectDrawable backGround = getCardDrawable(imageTarget);
        // Works like the width, but the max shadow is scaled by 1.5. Example: max 8, radius 4,
        // inset 1 gives 12, then max(8, 11) = 11, then 22 + 26 = 48.
        float max = Math.max(backGround.maxShadowSize, backGround.cornerRadius + backGround.insetShadow + ((backGround.maxShadowSize * 1.5f) / 2.0f));
        return (max * 2.0f) + (((backGround.maxShadowSize * 1.5f) + backGround.insetShadow) * 2.0f);
    }

    private ShadowedRoundRectDrawable getCardDrawable(ImageTarget imageTarget) {
        return (ShadowedRoundRectDrawable) imageTarget.getCardBackground();
    }

    @Override
    public void drawRoundRect(Canvas canvas, RectF bounds, float cornerRadius, Paint paint) {
        // width and height are the distances between neighbouring arc centres. For a 100 x 60
        // rectangle with radius 10 they are 79 and 39, which moves the first centre at left+10.5
        // to right-10.5.
        float twiceRadius = 2.0f * cornerRadius;
        float width = (bounds.width() - twiceRadius) - 1.0f;
        float height = (bounds.height() - twiceRadius) - 1.0f;
        float diameter;
        int saveCount;
        if (cornerRadius >= 1.0f) {
            // Draw the four corner arcs, rotating the canvas between them, then the top and bottom strips.
            diameter = cornerRadius + 0.5f;
            cornerRect.set(-diameter, -diameter, diameter, diameter);
            // Saving and restoring keeps the translations and rotations from leaking into the
            // strips drawn afterwards and into the caller's canvas.
            saveCount = canvas.save();
            canvas.translate(bounds.left + diameter, bounds.top + diameter);
            canvas.drawArc(this.cornerRect, 180.0f, 90.0f, true, paint);
            canvas.translate(width, 0.0f);
            canvas.rotate(90.0f);
            canvas.drawArc(this.cornerRect, 180.0f, 90.0f, true, paint);
            canvas.translate(height, 0.0f);
            canvas.rotate(90.0f);
            canvas.drawArc(this.cornerRect, 180.0f, 90.0f, true, paint);
            canvas.translate(width, 0.0f);
            canvas.rotate(90.0f);
            canvas.drawArc(this.cornerRect, 180.0f, 90.0f, true, paint);
            canvas.restoreToCount(saveCount);
            // The top and bottom strips fill the gaps between the arcs and extend one pixel past
            // each end so they overlap them.
            canvas.drawRect((bounds.left + diameter) - 1.0f, bounds.top, (bounds.right - diameter) + 1.0f, bounds.top + diameter, paint);
            canvas.drawRect((bounds.left + diameter) - 1.0f, bounds.bottom - diameter, (bounds.right - diameter) + 1.0f, bounds.bottom, paint);
        }
        // The middle band always spans the full width; with a radius under 1, only this band is
        // drawn.
        canvas.drawRect(bounds.left, bounds.top + cornerRadius, bounds.right, bounds.bottom - cornerRadius, paint);
    }
}
