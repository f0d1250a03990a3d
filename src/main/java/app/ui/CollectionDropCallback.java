/*
 * Lets a dragged grid item be dropped onto a collection item. While the drag moves,
 * chooseDropTarget stores in highlightedHolder the collection whose middle third holds the dragged
 * item's center, and it shrinks the dragged item. Once the finger lifts over that collection,
 * onChildDraw shrinks the item to nothing. clearView then reports the drop to the listener and
 * clears the shared highlight. When no collection is hit, reordering falls back to the base
 * DragDropCallback.
 */
package app.ui;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;

import com.evleno.enums.SPChannelNodeType;
import com.evleno.personalcontent.views.MyChannelNodeGridItemView;

import java.util.List;

/**
 * Callback for drop on collection.
 *
 */
public final class CollectionDropCallback extends DragDropCallback {

    /**
     * Collection currently under the dragged item's center, or null; set in chooseDropTarget and
     * read by onChildDraw and clearView.
     */
    private DraggableChannelNodeAdapter.ViewHolder highlightedHolder;
    private OnCollectionDropListener listener;

    public CollectionDropCallback(ItemTouchHelperAdapter adapter, OnCollectionDropListener listener) {
        super(adapter);
        this.listener = listener;
    }

    @Override
    public final int getMovementFlags(RecyclerView.ViewHolder viewHolder) {
        return 0xf000f;
    }

    @Override
    public final boolean isLongPressDragEnabled() {
        // The helper's own long-press start is disabled, so drags must be started explicitly;
        // swiping is turned off below.
        return false;
    }

    @Override
    public final boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public final RecyclerView.ViewHolder chooseDropTarget(RecyclerView.ViewHolder selected, List<RecyclerView.ViewHolder> dropTargets, int curX, int curY) {
        // curX and curY are the dragged view's top-left position, so adding half its size gives
        // its center despite the names; e.g. curX 100 with width 200 gives 200.
        int right = curX + selected.itemView.getWidth() / 2;
        int bottom = curY + selected.itemView.getHeight() / 2;

        final int dropTargetsSize = dropTargets.size();
        for (int i = 0; i < dropTargetsSize; i++) {
            final RecyclerView.ViewHolder dropTarget = dropTargets.get(i);

            if ((dropTarget.itemView instanceof MyChannelNodeGridItemView) && ((MyChannelNodeGridItemView) dropTarget.itemView).nodeType == SPChannelNodeType.collection) {
                // Detect if the center of the dragged view is within the middle third of the target.
                int leftDiff = dropTarget.itemView.getWidth() / 3;
                int topDiff = dropTarget.itemView.getHeight() / 3;

                // Example: a target with left 150 and width 90 has leftDiff 30, so the center x
                // must lie strictly between 180 and 210; 200 qualifies.
                if (right > dropTarget.itemView.getLeft() + leftDiff &&
                        right < dropTarget.itemView.getRight() - leftDiff &&
                        bottom > dropTarget.itemView.getTop() + topDiff &&
                        bottom < dropTarget.itemView.getBottom() - topDiff) {
                    final DraggableChannelNodeAdapter.ViewHolder viewHolder = (DraggableChannelNodeAdapter.ViewHolder) dropTarget;
                    // Collections are matched by node id, so repeated calls over the same
                    // collection leave the animation alone.
                    if (highlightedHolder != null && highlightedHolder.node != null && highlightedHolder.node.get_id() == viewHolder.node.get_id()) {
                        // This collection is already highlighted, do nothing.
                        return null;
                    }

                    highlightedHolder = viewHolder;

                    // Shrinks the dragged item to 0.4 scale and tilts it by -16 degrees.
                    if (selected instanceof DraggableChannelNodeAdapter.ViewHolder) {
                        ((DraggableChannelNodeAdapter.ViewHolder) selected).animateScale(false);
                    }

                    // A null result keeps the helper from swapping positions, so hovering a
                    // collection never reorders the grid.
                    return null;
                }
            }
        }

        // No collection is under the center: restore the dragged item to 0.7 scale upright, forget
        // any highlight and let the base class pick a reorder target.
        if (selected instanceof DraggableChannelNodeAdapter.ViewHolder) {
            ((DraggableChannelNodeAdapter.ViewHolder) selected).animateScale(true);
        }

        highlightedHolder = null;
        return super.chooseDropTarget(selected, dropTargets, curX, curY);
    }

    @Override
    public final void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX,
                                  float dY, int actionState, boolean isCurrentlyActive) {
        // isCurrentlyActive is false once the user has let go and the item animates back, so this
        // branch runs only for a release over a highlighted collection.
        if (highlightedHolder != null && !isCurrentlyActive && viewHolder instanceof DraggableChannelNodeAdapter.ViewHolder) {
            final DraggableChannelNodeAdapter.ViewHolder draggedChild = (DraggableChannelNodeAdapter.ViewHolder) viewHolder;

            if (draggedChild.selected) {
                // Do nothing because we have set this before.
            } else {
                // The selected flag starts the 200 ms shrink to zero only once, although
                // onChildDraw runs again on each frame of the release.
                draggedChild.selected = true;
                draggedChild.itemView.animate().cancel();
                draggedChild.itemView.animate().scaleX(0).scaleY(0).setDuration(200L);
            }
        } else {
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A drop counts only when a collection was highlighted at release; otherwise only the base
        // cleanup runs.
        if (recyclerView.getAdapter() instanceof DraggableChannelNodeAdapter && viewHolder instanceof DraggableChannelNodeAdapter.ViewHolder && highlightedHolder != null) {
            final DraggableChannelNodeAdapter.ViewHolder draggedChild = (DraggableChannelNodeAdapter.ViewHolder) viewHolder;

            if (listener != null) {
                final int position = draggedChild.getAdapterPosition();
                // A holder no longer in the adapter has NO_POSITION; the drop is then not
                // reported, but the highlight is still cleared.
                if (position != RecyclerView.NO_POSITION) {
                    listener.onCollectionDropped(position, draggedChild.uri, highlightedHolder.uri);
                }
            }

            highlightedHolder = null;
        }

        super.clearView(recyclerView, viewHolder);
    }

    /**
     * Receives the dragged item's adapter position and the uris of the dragged node and of the
     * target collection.
     */
    public interface OnCollectionDropListener {
        void onCollectionDropped(int selectedNodePosition, String selectedNodeUri, String collectionNodeUri);
    }
}
