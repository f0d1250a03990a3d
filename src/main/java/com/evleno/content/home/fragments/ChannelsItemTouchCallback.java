/*
 * Sets drag-and-drop rules for the channel grid: items can be dragged but not swiped, and
 * long-press dragging is allowed only while the fragment has no reorder action mode open.
 */
package com.evleno.content.home.fragments;

import android.support.v7.widget.RecyclerView;

import app.ui.DragDropCallback;
import app.ui.ItemTouchHelperAdapter;

final class ChannelsItemTouchCallback extends DragDropCallback {
    private ChannelsFragment fragment;

    ChannelsItemTouchCallback(ChannelsFragment fragment, ItemTouchHelperAdapter adapter) {
        super(adapter);
        this.fragment = fragment;
    }

    // drag in all four directions, no swipe
    @Override
    public final int getMovementFlags(RecyclerView.ViewHolder viewHolder) {
        return 983055;
    }

    @Override
    public final boolean isLongPressDragEnabled() {
        // Inside reorder mode, drags start on touch-down instead, so long press is turned off.
        return this.fragment.actionMode == null;
    }

    @Override
    public final boolean isItemViewSwipeEnabled() {
        return false;
    }
}
