/*
 * A CoordinatorLayout behavior that lets a child be dragged vertically by changing its top and
 * bottom offset, then flung with an OverScroller. onInterceptTouchEvent turns a gesture into a
 * drag once movement passes the touch slop. onTouchEvent moves the view through scrollAndClamp,
 * and on release it flings at the VelocityTracker's y velocity, with FlingRunnable stepping the
 * scroller each animation frame until onFlingFinished. Both touch methods share the pointer id,
 * the last y, the drag flag and the velocity tracker. Subclasses opt in through canDrag and set
 * the bounds through getMaxDragOffset and getScrollRange.
 */
package app.ui;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

public abstract class ScrollFlingBehavior<V extends View> extends ViewOffsetBehavior<V> {

    /** Steps the scroller on each animation frame until the fling has settled. */
    public final class FlingRunnable implements Runnable {

        /**
         * Holds the layout and view of the fling that created it; the scroller comes from the
         * outer behavior.
         */
        private CoordinatorLayout layout;
        private V view;

        FlingRunnable(CoordinatorLayout coordinatorlayout, V v) {
            layout = coordinatorlayout;
            view = v;
        }

        @Override
        public final void run() {
            // The no-argument constructor leaves the view null, so such an instance returns at
            // once and never calls onFlingFinished.
            if (view == null || scroller == null) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                // The bounds are Integer.MIN_VALUE and Integer.MAX_VALUE, so only the limits given
                // to scroller.fling restrict the position.
                scrollAndClamp(layout, view, scroller.getCurrY(), 0x80000000, 0x7fffffff);
                // Posts itself again for the next frame while the scroller is still moving.
                ViewCompat.postOnAnimation(view, this);
                return;
            } else {
                onFlingFinished(layout, view);
                return;
            }
        }

        public FlingRunnable() {
        }
    }

    /**
     * Keeps the posted runnable, so a new fling can remove a previous one before it starts.
     */
    private Runnable flingRunnable;
    /**
     * -1 means no pointer is tracked; it is set on a down inside a draggable child and cleared on
     * up or cancel.
     */
    private int activePointerId;
    private boolean isBeingDragged;

	/**
	 * Created on the first fling and reused afterwards; FlingRunnable reads it on every frame.
	 */
	OverScroller scroller;
	/**
	 * -1 until first needed, then read from ViewConfiguration for the layout's context.
	 */
	private int touchSlop;
	private int lastTouchY;
    private android.view.VelocityTracker velocityTracker;

    public ScrollFlingBehavior() {
        activePointerId = -1;
        isBeingDragged = false;
        touchSlop = -1;
        velocityTracker = null;
    }

    public ScrollFlingBehavior(Context context, AttributeSet attrset) {
        super(context, attrset);
        activePointerId = -1;
        isBeingDragged = false;
        touchSlop = -1;
        velocityTracker = null;
    }

    /**
     * With the default false, a down never starts tracking, so onTouchEvent returns false on down
     * and no drag begins.
     */
    public boolean canDrag() {
        return false;
    }

    /**
     * The default drag range is [-height, 0]; a 200 px view can move between -200 and 0. A
     * subclass that returns 0 gets no drag movement, because scrollAndClamp does nothing when the
     * lower bound is 0.
     */
    public int getMaxDragOffset(V v) {
        return -v.getHeight();
    }

    public int getScrollOffset() {
        return getTopAndBottomOffset();
    }

    public int getScrollRange(V v) {
        return v.getHeight();
    }

    @Override
    public final boolean onInterceptTouchEvent(CoordinatorLayout coordinatorlayout, V v, MotionEvent motionevent) {
        if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(coordinatorlayout.getContext()).getScaledTouchSlop();
        }
        // Once a drag has started, every move is intercepted without checking the slop again.
        if (motionevent.getAction() == MotionEvent.ACTION_MOVE && isBeingDragged) {
            return true;
        }
        switch (motionevent.getActionMasked()) {
            default:
                break;

            case MotionEvent.ACTION_MOVE:
                if (activePointerId != -1) {
                    int pointerIndex = motionevent.findPointerIndex(activePointerId);
                    if (pointerIndex != -1) {
                        int touchY = (int) motionevent.getY(pointerIndex);
                        // The drag starts only when movement exceeds the slop: with a slop of 8,
                        // last y 100 and y 110, the distance of 10 starts it.
                        if (Math.abs(touchY - lastTouchY) > touchSlop) {
                            isBeingDragged = true;
                            lastTouchY = touchY;
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
                isBeingDragged = false;
                int downX = (int) motionevent.getX();
                int downY = (int) motionevent.getY();
                // A pointer is tracked only for a draggable child touched inside its bounds, and
                // it is always the first pointer of the event.
                if (canDrag() && coordinatorlayout.isPointInChildBounds(v, downX, downY)) {
                    lastTouchY = downY;
                    activePointerId = motionevent.getPointerId(0);
                    if (velocityTracker == null) {
                        velocityTracker = android.view.VelocityTracker.obtain();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                activePointerId = -1;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
        // The tracker, if any, records every intercepted event, so the velocity at release covers
        // the whole gesture.
        if (velocityTracker != null) {
            velocityTracker.addMovement(motionevent);
        }
        // Returning true takes over the gesture, and later events go to onTouchEvent.
        return isBeingDragged;
    }

    /**
     * Called when a fling has no movement left, or when its last frame ends; the default does
     * nothing.
     */
    public void onFlingFinished(CoordinatorLayout coordinatorlayout, V v) {
    }


	@Override
	public final boolean onTouchEvent(CoordinatorLayout coordinatorlayout, V v, MotionEvent motionevent) {
		if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(coordinatorlayout.getContext()).getScaledTouchSlop();
		}
        switch (motionevent.getActionMasked()) {
        default:
        	break;

        case MotionEvent.ACTION_DOWN:
        	int downX = (int) motionevent.getX();
            int downY = (int) motionevent.getY();
            if (coordinatorlayout.isPointInChildBounds(v, downX, downY) && canDrag()) {
                lastTouchY = downY;
                activePointerId = motionevent.getPointerId(0);
                if (velocityTracker == null) {
                    velocityTracker = android.view.VelocityTracker.obtain();
                }
            } else {
            	// A down outside the child, or on a child that cannot be dragged, returns false,
            	// so the behavior does not consume it.
            	return false;
            }
            break;
        case MotionEvent.ACTION_MOVE:
        	// If the tracked pointer is not in this event, the move is not consumed.
        	int pointerIndex = motionevent.findPointerIndex(activePointerId);
        	if (pointerIndex == -1) {
        		return false;
        	}
        	int yMove = (int) motionevent.getY(pointerIndex);
            // Positive when the finger moves up. On the move that starts a drag the slop is
            // subtracted: last y 100, y 80 and a slop of 8 give 20 - 8 = 12, so the view does not
            // jump by the slop.
            int moveY = lastTouchY - yMove;
            if (!isBeingDragged && Math.abs(moveY) > touchSlop) {
                isBeingDragged = true;
                if (moveY > 0) {
                	moveY -= touchSlop;
                } else {
                	moveY += touchSlop;
                }
            }
            if (isBeingDragged) {
                lastTouchY = yMove;
                // The new offset is the current offset minus the movement, kept within
                // [getMaxDragOffset, 0].
                scrollAndClamp(coordinatorlayout, v, getScrollOffset() - moveY, getMaxDragOffset(v), 0);
            }
            break;

        case MotionEvent.ACTION_UP:
            if (velocityTracker != null) {
                velocityTracker.addMovement(motionevent);
                // Velocity is in pixels per second for the tracked pointer.
                velocityTracker.computeCurrentVelocity(1000);
                float yVelocity = velocityTracker.getYVelocity(activePointerId);
                // Flings are bounded by [-getScrollRange, 0], which may differ from the drag
                // bounds.
                int minOffset = -getScrollRange(v);

                if(flingRunnable != null) {
                	v.removeCallbacks(flingRunnable);
                	flingRunnable = null;
                }
                if(scroller == null) {
                    scroller = new OverScroller(v.getContext());;
                }
                // Only the vertical axis flings, starting from the current offset.
                scroller.fling(0, getScrollOffset(), 0, Math.round(yVelocity), 0, 0, minOffset, 0);

                // computeScrollOffset returns true while the fling still has distance to cover;
                // otherwise the fling ends at once and onFlingFinished runs without any frame
                // being posted.
                if (scroller.computeScrollOffset()) {
                    flingRunnable = new FlingRunnable(coordinatorlayout, v);
                    ViewCompat.postOnAnimation(v, flingRunnable);
                } else {
                    onFlingFinished(coordinatorlayout, v);
                }
            }
            // fall through: a finished gesture is reset like a cancelled one
        case MotionEvent.ACTION_CANCEL:
            // Every path through up and cancel releases the tracker and pointer, so the next
            // gesture starts with no drag.
            isBeingDragged = false;
            activePointerId = -1;
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            break;
        }

        // The tracker is null after up or cancel, so only down and move events are recorded here.
        if (velocityTracker != null) {
            velocityTracker.addMovement(motionevent);
        }
        // All other events are consumed, even while no drag is in progress.
        return true;
	}

    /** Moves the view to the offset clamped to [minOffset, maxOffset] and returns the distance consumed. */
    public int scrollAndClamp(CoordinatorLayout coordinatorlayout, V v, int targetOffset, int minOffset, int maxOffset) {
        int currentOffset = getTopAndBottomOffset();
        int consumed = 0;
        // Nothing moves when the lower bound minOffset is 0 or the current offset is already outside [minOffset,
        // maxOffset]. Example: offset -50, target -300 and bounds [-200, 0] give -200 and return 150.
        if (minOffset != 0 && currentOffset >= minOffset && currentOffset <= maxOffset) {
            if (targetOffset < minOffset) {
                targetOffset = minOffset;
            } else if (targetOffset > maxOffset) {
                targetOffset = maxOffset;
            }
            if (currentOffset != targetOffset) {
                setTopAndBottomOffset(targetOffset);
                consumed = currentOffset - targetOffset;
            }
        }
        return consumed;
    }
}
