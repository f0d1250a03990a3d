/*
 * Extends a channel node adapter so that its items can be dragged. Each created holder gets a
 * LongPressTouchListener. A touch in the item's middle third arms a long-press timer,
 * LongPressHandler marks the press as long when the timer fires, and a move past the touch slop
 * then hands the holder to dragCallback.onDragStart. Binding stores each node's uri in its holder
 * for drop reporting. dragCallback is shared by every listener and must be set before the first
 * touch, since onTouch calls it unconditionally.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.evleno.icons.ListItemView;
import com.evleno.model.SPChannelNode;
import com.evleno.personalcontent.views.MyChannelNodeGridItemView;

import java.lang.ref.WeakReference;

/**
 * Drag-able adapter for {@link SPChannelNode} items.
 */
public final class DraggableChannelNodeAdapter extends ChannelNodeAdapter {

    private final float touchSlop;
    public DragCallback dragCallback;

    public DraggableChannelNodeAdapter(Context context) {
        super(context);
        // Squared because onTouch compares it to a squared distance, avoiding a square root; a
        // slop of 8 px becomes 64.
        touchSlop = (float) Math.pow(ViewConfiguration.get(context).getScaledTouchSlop(), 2);
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return createNodeViewHolder(parent, viewType);
    }

    @Override
    public final void bindItem(RecyclerView.ViewHolder viewHolder, Object item, int position) {
        ChannelNodeViewHolder holder = (ChannelNodeViewHolder) viewHolder;
        SPChannelNode node = (SPChannelNode) item;
        // Calls the base binding directly, bypassing the override below, so the uri is stored here
        // as well.
        super.bindViewHolder(holder, node, position);

        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).uri = node.getUri();
        }
    }

    @Override
    public final ChannelNodeViewHolder createNodeViewHolder(ViewGroup parent, int viewType) {
        DraggableChannelNodeAdapter.ViewHolder viewHolder;
        // View type 1 gets a list row; every other type gets a grid item, the only kind
        // CollectionDropCallback accepts as a collection target.
        switch (viewType) {
            case 1:
                ListItemView listItemView = new ListItemView(parent.getContext());
                viewHolder = new ViewHolder(listItemView);
                break;
            default:
                viewHolder = new ViewHolder(new MyChannelNodeGridItemView(parent.getContext()));
        }

        setupClickListeners(viewHolder);

        viewHolder.itemView.setOnTouchListener(new LongPressTouchListener(viewHolder));
        return viewHolder;
    }

    @Override
    public final void bindViewHolder(ChannelNodeViewHolder viewHolder, SPChannelNode node, int position) {
        super.bindViewHolder(viewHolder, node, position);

        if (viewHolder instanceof ViewHolder) {
            final ViewHolder h = (ViewHolder) viewHolder;
            h.uri = node.getUri();
        }
    }

    /**
     * setDragging receives true when a press starts in an item's center and false on every reset;
     * isDragEnabled true makes every listener step aside.
     */
    public interface DragCallback {
        boolean isDragEnabled();

        void onDragStart(DraggableChannelNodeAdapter.ViewHolder viewHolder, boolean movementOnly);

        void setDragging(boolean enabled);
    }

    /**
     * Keeps only a weak reference, so a pending delayed message does not keep the listener alive.
     */
    static final class LongPressHandler extends Handler {
        static final int LONG_PRESS = 1;

        private final WeakReference<LongPressTouchListener> handlerRef;

        private LongPressHandler(LongPressTouchListener handler) {
            handlerRef = new WeakReference<>(handler);
        }

        @Override
        public final void handleMessage(Message msg) {
            final LongPressTouchListener handler = handlerRef.get();

            // handler may have been released at this point.
            if (handler != null &&
                    handler.downX != 0 &&
                    handler.downY != 0) {

                // Acts only while the press is still tracked, because resetTouchState zeroes downX
                // and downY.
                switch (msg.what) {
                    case LONG_PRESS:
                        handler.longPressed = true;
                        break;
                }
            }
        }
    }

    final class LongPressTouchListener implements View.OnTouchListener {
        private final DraggableChannelNodeAdapter.ViewHolder holder;
        private final long longPressTimeout;
        private final Handler handler;
        boolean longPressed;
        float downY;
        float downX;
        /**
         * Passed to onDragStart as movementOnly; true after a press outside selection mode, false
         * inside it.
         */
        private boolean moved;
        private DraggableChannelNodeAdapter owner = DraggableChannelNodeAdapter.this;

        LongPressTouchListener(final DraggableChannelNodeAdapter.ViewHolder holder) {
            this.holder = holder;
            this.longPressTimeout = ViewConfiguration.getLongPressTimeout();
            this.longPressed = false;
            this.moved = false;
            this.handler = new DraggableChannelNodeAdapter.LongPressHandler(this);
        }

        @Override
        public final boolean onTouch(View v, MotionEvent ev) {
            boolean inSelectionMode = owner.selectionMode;

            // While a drag runs, the listener clears its state and returns false so other handlers
            // receive the events.
            if (owner.dragCallback.isDragEnabled()) {
                resetTouchState();
                return false;
            }

            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    float x = ev.getX();
                    float y = ev.getY();
                    float paddingLeft = v.getWidth() / 3f;
                    float paddingTop = v.getHeight() / 3f;
                    // Example: a 300 by 300 px item accepts presses with x and y strictly between
                    // 100 and 200; presses elsewhere are not tracked and leave downX at 0.
                    boolean inCollection = x > paddingLeft && x < paddingLeft * 2 && y > paddingTop && y < paddingTop * 2;

                    if (inCollection) {
                        owner.dragCallback.setDragging(true);

                        // In selection mode the press counts as long at once and no timer is
                        // queued; otherwise longPressed waits for the LongPressHandler message
                        // after the system long-press timeout.
                        this.longPressed = inSelectionMode;
                        this.downX = x;
                        this.downY = y;
                        this.moved = !inSelectionMode;

                        if (!inSelectionMode) {
                            handler.sendEmptyMessageDelayed(LongPressHandler.LONG_PRESS, longPressTimeout);
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    resetTouchState();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (downX != 0 && downY != 0) {
                        int diffX = (int) (ev.getX() - downX);
                        int diffY = (int) (ev.getY() - downY);

                        // With a squared slop of 64, a move of 6 px in x and 6 px in y gives 72
                        // and passes, while 5 and 5 gives 50 and does not.
                        if ((diffX * diffX) + (diffY * diffY) > (owner.touchSlop)) {
                            // Moving past the slop before the timer fires cancels the press
                            // instead of starting a drag.
                            if (longPressed) {
                                owner.dragCallback.onDragStart(holder, moved);

                                if (v.isActivated()) {
                                    v.setActivated(false);
                                }

                                return true; // eat the touch event
                            } else {
                                resetTouchState();
                            }
                        }
                    }
            }

            return false;
        }

        /**
         * Cancels the pending timer message and zeroes the coordinates so late moves and messages
         * are ignored, then tells the callback the press ended.
         */
        private void resetTouchState() {
            handler.removeMessages(LongPressHandler.LONG_PRESS);
            downX = 0;
            downY = 0;
            longPressed = false;
            moved = false;

            owner.dragCallback.setDragging(false);
        }
    }

    public final class ViewHolder extends ChannelNodeAdapter.ChannelNodeViewHolder implements Highlightable {

        private DraggableChannelNodeAdapter owner2 = DraggableChannelNodeAdapter.this;
        /**
         * Tracks whether highlight has scaled the item, so clearHighlight only animates back when
         * needed.
         */
        private boolean enlarged = false;
        public String uri;
        public boolean selected = false;

        private ViewHolder(AbstractChannelNodeView v) {
            super(v);
        }

        /**
         * True returns the item to 0.7 scale upright; false shrinks it to 0.4 and tilts it by -16
         * degrees. Cancelling first lets a new call replace a running animation. The enlarged flag
         * is left unchanged.
         */
        public final void animateScale(boolean scaleUp) {
            itemView.animate().cancel();
            itemView.animate()
                    .setDuration(100)
                    .scaleX(scaleUp ? 0.7f : 0.4f)
                    .scaleY(scaleUp ? 0.7f : 0.4f)
                    .rotation(scaleUp ? 0 : -16)
                    .start();
        }

        @Override
        public final void highlight() {
            // Ignore if already enlarged.
            if (!enlarged) {
                enlarged = true;
                itemView.animate().cancel();
                itemView.animate()
                        .setDuration(100)
                        .scaleX(0.7f)
                        .scaleY(0.7f)
                        .rotation(0)
                        .start();
            }
        }

        @Override
        public final void clearHighlight() {
            // Resetting selected lets the shrink-to-zero in CollectionDropCallback run again on
            // the next drop.
            selected = false;

            if (enlarged) {
                enlarged = false;
                itemView.animate().cancel();
                itemView.animate()
                        .setDuration(100)
                        .scaleX(1)
                        .scaleY(1)
                        .start();

                // Rotation is reset directly, because this animation does not touch the tilt that
                // animateScale may have left.
                itemView.setRotation(0);
            }
        }
    }
}
