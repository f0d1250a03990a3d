/*
 * Drawable that delegates drawing, state, sizing, tint and hotspot calls to an inner drawable held
 * in the public wrapped field. It registers itself as the inner drawable's callback, so invalidate
 * and schedule requests from the inner drawable are reissued as its own and reach whatever host
 * holds this wrapper. Methods that need newer platform APIs go through DrawableCompat.
 */
package app.ui;

import android.support.v4.graphics.drawable.DrawableCompat;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

public class WrappedDrawable extends Drawable implements Drawable.Callback {
    /**
     * Assigning this field directly neither clears the old callback nor registers this wrapper on
     * the new drawable, unlike the constructor.
     */
    public Drawable wrapped;

    public WrappedDrawable(Drawable drawable) {
        if (this.wrapped != null) {
            this.wrapped.setCallback(null);
        }
        this.wrapped = drawable;
        // A null drawable is accepted here, but every forwarding method then dereferences wrapped,
        // so it must be set before the drawable is used.
        if (drawable != null) {
            this.wrapped.setCallback(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        this.wrapped.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect rect) {
        // Bounds flow only one way: when this wrapper's bounds change, the inner drawable receives
        // the same rectangle.
        this.wrapped.setBounds(rect);
    }

    @Override
    public void setChangingConfigurations(int changingConfigurations) {
        this.wrapped.setChangingConfigurations(changingConfigurations);
    }

    @Override
    public int getChangingConfigurations() {
        return this.wrapped.getChangingConfigurations();
    }

    @Override
    public void setDither(boolean dither) {
        this.wrapped.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        this.wrapped.setFilterBitmap(filter);
    }

    @Override
    public void setAlpha(int alpha) {
        this.wrapped.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.wrapped.setColorFilter(colorFilter);
    }

    @Override
    public boolean isStateful() {
        return this.wrapped.isStateful();
    }

    @Override
    public boolean setState(int[] stateSet) {
        return this.wrapped.setState(stateSet);
    }

    @Override
    public int[] getState() {
        return this.wrapped.getState();
    }

    @Override
    public void jumpToCurrentState() {
        // DrawableCompat picks the call that exists on the running platform level.
        DrawableCompat.jumpToCurrentState(this.wrapped);
    }

    @Override
    public Drawable getCurrent() {
        // Returns the inner drawable's current drawable, not this wrapper.
        return this.wrapped.getCurrent();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // super.setVisible runs first and its result is stored, so short-circuit evaluation never
        // skips the wrapped call; the result is true if either visibility changed.
        boolean changed = super.setVisible(visible, restart);
        return this.wrapped.setVisible(visible, restart) || changed;
    }

    @Override
    public int getOpacity() {
        return this.wrapped.getOpacity();
    }

    @Override
    public Region getTransparentRegion() {
        return this.wrapped.getTransparentRegion();
    }

    @Override
    public int getIntrinsicWidth() {
        return this.wrapped.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return this.wrapped.getIntrinsicHeight();
    }

    @Override
    public int getMinimumWidth() {
        return this.wrapped.getMinimumWidth();
    }

    @Override
    public int getMinimumHeight() {
        return this.wrapped.getMinimumHeight();
    }

    @Override
    public boolean getPadding(Rect rect) {
        return this.wrapped.getPadding(rect);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // The argument is ignored, so any change the inner drawable reports becomes an
        // invalidation of this wrapper.
        this.invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
        this.scheduleSelf(runnable, when);
    }

    @Override
    public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        this.unscheduleSelf(runnable);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // The level is forwarded, and the inner drawable's answer is returned as whether this
        // wrapper changed.
        return this.wrapped.setLevel(level);
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        DrawableCompat.setAutoMirrored(this.wrapped, mirrored);
    }

    @Override
    public boolean isAutoMirrored() {
        return DrawableCompat.isAutoMirrored(this.wrapped);
    }

    @Override
    public void setTint(int tintColor) {
        DrawableCompat.setTint(this.wrapped, tintColor);
    }

    @Override
    public void setTintList(ColorStateList colorStateList) {
        DrawableCompat.setTintList(this.wrapped, colorStateList);
    }

    @Override
    public void setTintMode(PorterDuff.Mode mode) {
        DrawableCompat.setTintMode(this.wrapped, mode);
    }

    @Override
    public void setHotspot(float x, float y) {
        DrawableCompat.setHotspot(this.wrapped, x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(this.wrapped, left, top, right, bottom);
    }
}
