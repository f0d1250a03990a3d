/*
 * Draws a menu icon that the user can drag around the view and that settles against the nearest
 * edge. A persisted anchor encodes the edge and the fractional position along it: onMeasure turns
 * the anchor into the icon's pixel bounds, and snapToEdge turns the bounds back into an anchor.
 * Touches go through a GestureDetector whose listener moves the bounds on scroll, starts a fling,
 * and reports taps inside the slop-widened area to the click listener. On release after a drag,
 * snapToEdge starts a Scroller animation that SnapAnimator steps frame by frame, and any new touch
 * cancels it. The anchor is read in the constructor and saved on detach.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.evleno.R;
import com.evleno.announcements.api.GetAnnouncementApiCall;

/**
 * A view which allows dragging with the finger, and snaps to the nearest vertical or horizontal edge when releasing
 */
public class SnapHamburgerView extends View {

    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final AppStatePreferences anchorStore;
    /**
     * Edge encoding shared by onMeasure and snapToEdge. (0,0) is the top-left default. When x is 0
     * the icon is on a vertical edge: |y| is the top as a fraction of the height, with negative y
     * for left and positive for right. When y is 0 the icon is on a horizontal edge: |x| is the
     * left as a fraction of the width, with negative x for top and positive for bottom.
     */
    private final PointF anchor;
    /**
     * Icon position in view pixels; drags and SnapAnimator move it directly.
     */
    private final Rect bounds;
    /**
     * Holds bounds widened by the touch slop on each side and is refreshed at every draw; it is
     * used for tap hit-testing and for repaint regions.
     */
    private final Rect touchBounds;
    private final Drawable icon;
    private final int iconWidth;
    private final int iconHeight;
    private final int touchSlop;
    /**
     * Set by onScroll and cleared on ACTION_UP or ACTION_CANCEL, so only a release that follows a
     * drag triggers a snap.
     */
    private boolean dragged = false;
    private OnHamburgerClickListener hamburgerListener;
    /**
     * Holds the most recently posted animator so that a new touch can mark it cancelled.
     */
    private SnapAnimator snapAnimator;

    public interface OnHamburgerClickListener {
        void onHamburgerClick();
    }

    public SnapHamburgerView(Context context) {
        this(context, null);
    }

    public SnapHamburgerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnapHamburgerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Makes sure onDraw is called for this plain View.
        setWillNotDraw(false);

        // In the layout editor preview, the anchor comes from a separate private preferences file
        // rather than from the session settings store.
        if (isInEditMode()) {
            anchorStore = new AppStatePreferences(context.getSharedPreferences("only_for_dev_preview",
                Context.MODE_PRIVATE));
        } else {
            anchorStore = new GetAnnouncementApiCall.SettingsStore(
                context, SessionManager.getInstance()).getLonelySettings();
        }

        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        bounds = new Rect();
        touchBounds = new Rect();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        icon = DrawableLoader.getDrawable(getContext(), R.drawable.ic_webapp_menu_button);
        iconWidth = icon.getIntrinsicWidth();
        iconHeight = icon.getIntrinsicHeight();
        // The icon starts at the top-left with its intrinsic size until onMeasure positions it
        // from the anchor.
        bounds.set(0, 0, iconWidth, iconHeight);
        icon.setBounds(bounds);

        // This same PointF is mutated in place by snapToEdge and written back on detach.
        anchor = anchorStore.getHamburgerPosition();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final float containerWidth = getMeasuredWidth();
        final float containerHeight = getMeasuredHeight();

        // Worked example with a 1000x2000 view and a 100x100 icon: anchor (0, 0.5) gives top 1000
        // on the right edge, so bounds are (900, 1000, 1000, 1100). Anchor (-0.3, 0) gives bounds
        // (300, 0, 400, 100) on the top edge. An anchor with both parts non-zero leaves bounds
        // unchanged.
        if (anchor.x == 0f && anchor.y == 0f) {
            bounds.set(0, 0, iconWidth, iconHeight);
        } else if (anchor.x == 0) {
            // anchored on vertical
            bounds.top = (int) (Math.abs(anchor.y) * containerHeight);
            bounds.bottom = bounds.top + iconHeight;
            if (anchor.y < 0) {
                // left
                bounds.left = 0;
                bounds.right = iconWidth;
            } else {
                // right
                bounds.left = (int) containerWidth - iconWidth;
                bounds.right = (int) containerWidth;
            }
        } else if (anchor.y == 0) {
            // anchored on horizontal
            bounds.left = (int) (Math.abs(anchor.x) * containerWidth);
            bounds.right = bounds.left + iconWidth;
            if (anchor.x < 0) {
                // top
                bounds.top = 0;
                bounds.bottom = iconHeight;
            } else {
                // bottom
                bounds.top = (int) containerHeight - iconHeight;
                bounds.bottom = (int) containerHeight;
            }
        }
    }

    public void setOnEvlenoHamburgerClickListener(OnHamburgerClickListener hamburgerListener) {
        this.hamburgerListener = hamburgerListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // touchBounds is derived here, so it follows bounds only after a draw. Insetting by
        // negative values grows the rect by touchSlop on each side.
        icon.setBounds(bounds);
        touchBounds.set(bounds);
        touchBounds.inset(-touchSlop, -touchSlop);
        icon.draw(canvas);
    }

    /**
     * Picks the edge nearest the icon's center, places the target rect flush against it, updates
     * the anchor to match, and animates bounds there. Worked example with a 1000x2000 view and a
     * 100x100 icon at left 300, top 1750: the center (350, 1800) lies in the left half and the
     * bottom half. Its distances are 350 horizontally and 200 vertically, so it snaps to the
     * bottom edge with target (300, 1900, 400, 2000) and anchor (0.3, 0).
     */
    private void snapToEdge() {
        final int parentWidth = getWidth();
        final int parentHeight = getHeight();
        final int halfWidth = parentWidth / 2;
        final int halfHeight = parentHeight / 2;

        final Rect target = new Rect(bounds);

        final float centerX = target.left + iconWidth / 2;
        final float centerY = target.top + iconHeight / 2;

        final boolean closestLeft = centerX <= halfWidth;
        final boolean closestTop = centerY <= halfHeight;

        final float horizontalDelta = closestLeft ? centerX : parentWidth - centerX;
        final float verticalDelta = closestTop ? centerY : parentHeight - centerY;

        // Ties go to the vertical edges.
        boolean snapToVertical = horizontalDelta <= verticalDelta;

        if (snapToVertical) {
            target.top = Math.max(0, (int) centerY - iconHeight / 2);
            target.bottom = Math.min(parentHeight, target.top + iconHeight);

            if (target.bottom > parentHeight) {
                target.bottom = parentHeight;
                target.top = parentHeight - iconWidth;
            }

            if (closestLeft) {
                target.left = 0;
                target.right = iconWidth;
            } else {
                target.right = parentWidth;
                target.left = parentWidth - iconWidth;
            }
            // A vertical-edge anchor stores the top as a fraction of the height, negated for the
            // left edge.
            anchor.x = 0;
            anchor.y = (float) target.top / parentHeight;
            anchor.y *= closestLeft ? -1 : 1;
            if (anchor.y == 0f && !closestLeft) {
                // top-right corner: kept as a top-edge anchor so it is not read as the default
                anchor.x = -(float) target.left / parentWidth;
            }
        } else {
            target.left = Math.max(0, (int) centerX - iconWidth / 2);
            target.right = Math.min(parentWidth, target.left + iconWidth);

            if (target.right > parentWidth) {
                target.right = parentWidth;
                target.left = parentWidth - iconWidth;
            }

            if (closestTop) {
                target.top = 0;
                target.bottom = iconHeight;
            } else {
                target.bottom = parentHeight;
                target.top = parentHeight - iconHeight;
            }

            // A horizontal-edge anchor stores the left as a fraction of the width, negated for the
            // top edge.
            anchor.x = (float) target.left / parentWidth;
            anchor.x *= closestTop ? -1 : 1;
            anchor.y = 0;
            if (anchor.x == 0f && !closestTop) {
                // bottom-left corner: kept as a left-edge anchor so it is not read as the default
                anchor.x = 0;
                anchor.y = -(float) target.top / parentHeight;
            }
        }

        int dX = target.left - bounds.left;
        int dY = target.top - bounds.top;

        // When the icon is already in place, this stops any running fling or scroll and posts
        // nothing, which also ends the SnapAnimator loop.
        if (dX == 0 && dY == 0) {
            scroller.abortAnimation();
        } else {
            snapAnimator = new SnapAnimator();
            // Starts a fixed 400 ms scroll from the current top-left corner, and a fresh
            // SnapAnimator is posted to step it.
            scroller.startScroll(bounds.left, bounds.top, dX, dY, 400);
            post(snapAnimator);
        }
    }

    /**
     * Runs once per animation frame, copying the scroller's current position into bounds and
     * reposting itself while the scroll runs. When the scroller has finished, it calls snapToEdge
     * again. That either starts a further snap or, once bounds already sit on the target, aborts
     * and ends the loop.
     */
    final class SnapAnimator implements Runnable {
        private final SnapHamburgerView owner = SnapHamburgerView.this;

        /**
         * Set by the gesture listener when a new touch starts; a cancelled instance returns at its
         * next run and is not reposted.
         */
        boolean cancelled = false;

        @Override
        public final void run() {
            if (cancelled) {
                return;
            }

            final Scroller scroller = owner.scroller;
            if (scroller.isFinished()) {
                owner.snapToEdge();
                return;
            }
            if (scroller.computeScrollOffset()) {
                final int oldX = owner.bounds.left;
                final int oldY = owner.bounds.top;
                final int x = scroller.getCurrX();
                final int y = scroller.getCurrY();
                // Moves and repaints only when the position changed since the last frame.
                if (oldX != x || oldY != y) {
                    owner.bounds.offset(x - oldX, y - oldY);
                    owner.invalidate(owner.touchBounds);
                }
                ViewCompat.postOnAnimation(owner, this);
            }
        }
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener =
        new GestureDetector.SimpleOnGestureListener() {
            @Override
            public final boolean onSingleTapConfirmed(final MotionEvent e) {
                // Taps are tested against the slop-widened touchBounds, so a tap slightly outside
                // the icon still counts.
                if (touchBounds.contains((int) e.getX(), (int) e.getY()) && hamburgerListener != null) {
                    hamburgerListener.onHamburgerClick();
                    return true;
                }

                return false;
            }

            @Override
            public final boolean onDown(final MotionEvent e) {
                // A new touch stops the snap animation at once and marks its pending runnable
                // cancelled.
                scroller.forceFinished(true);
                if (snapAnimator != null) {
                    snapAnimator.cancelled = true;
                }
                final int x = (int) e.getX();
                final int y = (int) e.getY();
                // The down counts as handled only when it lands on the icon; otherwise
                // onTouchEvent falls back to the View default.
                return bounds.contains(x, y);
            }

            @Override
            public final boolean onScroll(
                final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
                scroller.forceFinished(true);
                if (snapAnimator != null) {
                    snapAnimator.cancelled = true;
                }

                dragged = true;

                // distanceX and distanceY are the previous position minus the current one, so they
                // are negated to make the icon follow the finger.
                bounds.offset(-(int) distanceX, -(int) distanceY);
                invalidate(touchBounds);

                return true;
            }

            @Override
            public final boolean onFling(
                final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
                scroller.abortAnimation();
                if (snapAnimator != null) {
                    snapAnimator.cancelled = true;
                }

                // The fling is clamped so that the icon's top-left corner stays within 0 to width
                // minus iconWidth and 0 to height minus iconHeight.
                scroller.fling(bounds.left, bounds.top,
                    (int) velocityX, (int) velocityY,
                    0, getWidth() - iconWidth, 0, getHeight() - iconHeight);
                return true;
            }
        };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Saves the anchor from the last snap so the next instance restores the same edge
        // position.
        anchorStore.setHamburgerPosition(anchor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;

        // The detector sees every event first. On ACTION_UP it can report a fling before the snap
        // below restarts the scroller from the current bounds.
        consumed |= gestureDetector.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                dragged = false;
                break;
            case MotionEvent.ACTION_UP:
                // A release after a drag snaps to an edge and counts as consumed; a release
                // without a drag leaves the tap to the detector.
                if (dragged) {
                    snapToEdge();
                    consumed |= true;
                }
                dragged = false;
                break;
            default:
                break;
        }

        if (!consumed) {
            return super.onTouchEvent(event);
        }

        return consumed;
    }
}
