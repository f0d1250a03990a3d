/*
 * Draws a filled circle in the view's themed color and, on top of it, either a white count or a
 * checkmark icon, but only while the badge is marked selected. setContentSelected holds the
 * selected flag and number that onDraw reads, and it invalidates the view only when one of them
 * changes. attachBadge hides every non-gone child of a group and adds a full-size badge over them.
 * If the group is already attached, the badge is revealed with an animation on the next pre-draw.
 * detachBadge removes the badge, with an animation when both views are attached, and makes every
 * child of the group visible again.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public final class CheckmarkBadgeView extends View {
    private int number;
    private final int badgeColor;
    private final Drawable icon;
    private boolean selected;
    private final Paint paint;
    private final Rect textBounds;

    // Methods
    public CheckmarkBadgeView(Context context) {
        this(context, null);
    }

    public CheckmarkBadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckmarkBadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.selected = false;
        this.number = 0;
        float density = this.getResources().getDisplayMetrics().density;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the edges of the circle and the text.
        this.paint = new Paint(1);
        // The text size is 16 dp converted to pixels, so a screen with density 2 gives 32 px.
        this.paint.setTextSize(16.0F * density);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.textBounds = new Rect();
        // Layout-editor previews render the badge selected with count 3, so the number path is
        // what appears there.
        if (this.isInEditMode()) {
            this.number = 3;
            this.selected = true;
        }

        this.badgeColor = ThemeTinter.getViewColor(this);
        this.icon = DrawableLoader.getDrawable(context, com.evleno.R.drawable.ic_done_white_24dp);
    }

    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn unless the badge is both selected and visible.
        if (this.selected && this.getVisibility() == VISIBLE) {
            float cx = (float) (this.getWidth() / 2);
            float cy = (float) (this.getHeight() / 2);
            // The radius is half the width, while cx and cy use integer division: a width of 41
            // gives cx 20 but radius 20.5.
            float radius = (float) this.getWidth() / 2.0F;
            this.paint.setColor(this.badgeColor);
            canvas.drawCircle(cx, cy, radius, this.paint);
            // A zero or negative number, including the -1 from the one-argument setter, shows the
            // checkmark instead of digits.
            if (this.number > 0) {
                // -1 is opaque white as an ARGB int.
                this.paint.setColor(-1);
                String label = String.valueOf(this.number);
                this.paint.getTextBounds(label, 0, label.length(), this.textBounds);
                // Shifts x left by the bounds' center and then by their left edge: cx 20 with
                // bounds left 1 and right 9 gives 20 - 5 - 1 = 14.
                cx = cx - this.textBounds.exactCenterX() - (float)this.textBounds.left;
                // exactCenterY is negative for glyphs above the baseline, so subtracting it moves
                // the baseline down: bounds top -12 and bottom 0 give center -6 and baseline cy +
                // 6.
                cy = cy - this.textBounds.exactCenterY();
                canvas.drawText(label, cx, cy, this.paint);
            } else {
                DrawableUtils.setBounds(this.icon, 0, 0, this.getWidth(), this.getHeight(), 0);
                this.icon.draw(canvas);
            }
        }
    }

    public final void setContentSelected(boolean selected) {
        this.setContentSelected(selected, -1);
    }

    public final void setContentSelected(boolean selected, int number) {
        // A change of selection always stores the new number and redraws. While the badge stays
        // selected, only a different number redraws. While it stays unselected, the number is
        // ignored.
        if (this.selected != selected) {
            this.selected = selected;
            this.number = number;
            this.invalidate();
        } else if (this.selected && this.number != number) {
            this.number = number;
            this.invalidate();
        }
    }

    // Static methods
    public static CheckmarkBadgeView attachBadge(final ViewGroup group) {
        int count = group.getChildCount();

        int i;
        for (i = 0; i < count; ++i) {
            final View child = group.getChildAt(i);
            if (child != null && child.getVisibility() != GONE) {
                child.setVisibility(GONE);
            }
        }

        final CheckmarkBadgeView badge = new CheckmarkBadgeView(group.getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // A group that is not yet attached gets the badge visible at once with no animation;
        // otherwise the badge starts invisible until the pre-draw reveal.
        if (group.isAttachedToWindow()) {
            badge.setVisibility(INVISIBLE);
            group.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public final boolean onPreDraw() {
                    // Removing itself first makes the reveal run only once, and returning false
                    // cancels the current draw pass.
                    group.getViewTreeObserver().removeOnPreDrawListener(this);
                    ViewUtils.revealView(badge);
                    return false;
                }
            });
        }

        // Index -1 appends the badge as the last child, so it draws above its hidden siblings.
        group.addView(badge, -1, params);
        return badge;
    }

    public static void detachBadge(final ViewGroup group, final CheckmarkBadgeView badge) {
        // The badge is removed only when the hide animation ends, and only while both views are
        // attached; otherwise it is removed at once.
        if (badge.isAttachedToWindow() && group.isAttachedToWindow()) {
            ViewUtils.hideView(badge, new AnimatorListenerAdapter() {
                public final void onAnimationEnd(Animator animation) {
                    group.removeView(badge);
                }
            });
        } else {
            group.removeView(badge);
        }

        // Runs immediately, not after the hide animation. It sets every child visible, whatever
        // state that child had before attachBadge.
        int count = group.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = group.getChildAt(i);
            if (child != null && child.getVisibility() != VISIBLE) {
                child.setVisibility(VISIBLE);
            }
        }

    }
}
