/*
 * Binds SPChannelNode items into list or grid item views for a RecyclerView and manages a
 * multi-select mode. Clicks go through ItemClickListener and ItemLongClickListener, which look up
 * the current item and hand it to ItemClickHandler or ItemLongClickHandler. These handlers toggle
 * entries in selectedNodes, keyed by node id, and report to nodeListener. The adapter registers
 * itself on the event bus and tracks connectivity. When connectivity changes it rebinds every
 * item, since each view is bound together with the connectivity flag.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evleno.content.asset.model.Asset;
import com.evleno.icons.GridItemView;
import com.evleno.icons.ListItemView;
import com.evleno.model.SPChannelNode;
import com.evleno.receivers.ConnectivityReceiverHelper;

import de.greenrobot.event.EventBusException;

public class ChannelNodeAdapter extends BaseListAdapter {
    public ChannelNodeListener nodeListener;
    /**
     * Returned for every position, so all items share one layout: 1 gives list items, and any
     * other value gives grid items.
     */
    public int viewType;
    public boolean selectionMode = false;
    /**
     * Selected nodes keyed by get_id(); the handlers check for the id before adding, so each node
     * is held once.
     */
    public final LongSparseArray<SPChannelNode> selectedNodes = new LongSparseArray<>();
    private boolean connected;

    public ChannelNodeAdapter(Context context) {
        try {
            // A registration failure is logged rather than thrown, so construction still
            // completes.
            EventBus.getDefault().register(this, true);
        } catch (EventBusException e) {
            Logger.info("Bus", e.getMessage(), e);
        }

        // The shared NetworkHelper is created on first use and supplies the initial connectivity
        // flag.
        if (NetworkHelper.instance == null) {
            NetworkHelper.instance = new NetworkHelper(context);
        }
        this.connected = NetworkHelper.instance.isOnline();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return createNodeViewHolder(parent, viewType);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") Object item, int position) {
        bindViewHolder((ChannelNodeViewHolder) holder, (SPChannelNode) item, position);
    }

    @Override
    public final int getItemViewType(int position) {
        return viewType;
    }

    public ChannelNodeViewHolder createNodeViewHolder(ViewGroup parent, int viewType) {
        ChannelNodeViewHolder viewHolder;
        switch (viewType) {
            case 1:
                ListItemView listItemView = new ListItemView(parent.getContext());
                // nodeListener is read when the view is created, so a listener set later reaches
                // only list items created afterwards; grid items get none here.
                listItemView.setListener(nodeListener);
                viewHolder = new ChannelNodeViewHolder(listItemView);
                break;
            default:
                viewHolder = new ChannelNodeViewHolder(new GridItemView(parent.getContext()));
                break;
        }
        setupClickListeners(viewHolder);
        return viewHolder;
    }

    /**
     * The listeners are tied to the holder, not to a node, so one listener serves every item the
     * holder is later bound to.
     */
    protected final void setupClickListeners(ChannelNodeViewHolder cnvh){
        cnvh.itemView.setOnClickListener(new ItemClickListener(this, cnvh));
        Object inKioskMode = 1;
        // Long clicks, and with them the start of selection, are enabled only when the kiosk
        // channel id is empty.
        if (TextUtils.isEmpty(KioskSettings.getInstance(MainApplication.getInstance()).kioskChannelId)) {
            inKioskMode = null;
        }
        if (inKioskMode == null) {
            cnvh.itemView.setOnLongClickListener(new ItemLongClickListener(this, cnvh));
        }
    }

    public void bindViewHolder(ChannelNodeViewHolder holder, @SuppressLint("RecyclerView") SPChannelNode node, int position) {
        // The view is activated only in selection mode with the node's id selected; this is
        // refreshed on every bind, even when the full rebind is skipped.
        holder.itemView.setActivated(selectionMode && this.selectedNodes.get(node.get_id(), null) != null);
        // If the holder already shows an equal node with the same connectivity, the view is not
        // rebound and only the activated state above is refreshed.
        if (holder.node == null || !holder.node.equals(node) || holder.boundConnected != this.connected) {
            holder.node = node;
            holder.boundConnected = this.connected;
            ((AbstractChannelNodeView) holder.itemView).bindChannelNode(node, this.connected);
        }
    }

    public void onEvent(ConnectivityReceiverHelper.Event event) {
        // Only a real change triggers a refresh; the new flag then differs from each holder's
        // boundConnected, so every item is fully rebound.
        if (connected != event.getHasConnection()) {
            connected = event.getHasConnection();
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    public final void setSelectionMode(boolean selectionEnabled, boolean notify) {
        // Switching modes in either direction empties the selection; with notify false the views
        // keep their activated state until they are rebound.
        if (this.selectionMode != selectionEnabled) {
            this.selectionMode = selectionEnabled;
            this.selectedNodes.clear();
            if (notify) {
                notifyItemRangeChanged(0, getItemCount());
            }
        }
    }

    public interface ChannelNodeListener {
        void onNodeClicked(View view, SPChannelNode sPChannelNode);

        void onCommentsClicked(String assetId);

        void onSelectionChanged(int size);

        void onSelectionStarted();

        void onInfoClicked(String description);

        void onLikeChanged(ImageView imageView, Asset asset, boolean liked);
    }

    final class ItemLongClickHandler implements View.OnLongClickListener {
        private ChannelNodeAdapter owner = ChannelNodeAdapter.this;
        private final SPChannelNode node;

        ItemLongClickHandler(SPChannelNode node) {
            this.node = node;
        }

        @Override
        public final boolean onLongClick(View itemView) {
            // In selection mode the long click is not consumed; otherwise it signals the start of
            // selection, adds the node if absent and reports the new count.
            if (owner.selectionMode) {
                return false;
            }
            if (owner.nodeListener != null) {
                owner.nodeListener.onSelectionStarted();
            }
            if (owner.selectedNodes.get(this.node.get_id(), null) == null) {
                owner.selectedNodes.put(this.node.get_id(), this.node);
                itemView.setActivated(true);
            }
            if (owner.nodeListener != null) {
                owner.nodeListener.onSelectionChanged(owner.selectedNodes.size());
            }
            return true;
        }
    }

    final class ItemClickHandler implements View.OnClickListener {
        private ChannelNodeAdapter owner = ChannelNodeAdapter.this;
        private final SPChannelNode node;

        ItemClickHandler(SPChannelNode node) {
            this.node = node;
        }

        @Override
        public final void onClick(View view) {
            // In selection mode a tap toggles the node's id and activated state and reports the
            // count; otherwise the node click is forwarded.
            if (owner.selectionMode) {
                if (owner.selectedNodes.get(this.node.get_id(), null) == null) {
                    owner.selectedNodes.put(this.node.get_id(), this.node);
                    view.setActivated(true);
                } else {
                    owner.selectedNodes.remove(this.node.get_id());
                    view.setActivated(false);
                }
                if (owner.nodeListener != null) {
                    owner.nodeListener.onSelectionChanged(owner.selectedNodes.size());
                    return;
                }
                return;
            }
            if (owner.nodeListener != null) {
                owner.nodeListener.onNodeClicked(view, this.node);
            }
        }
    }

    public class ChannelNodeViewHolder extends RecyclerView.ViewHolder {
        /**
         * node and boundConnected record what the view last showed, which lets bindViewHolder skip
         * rebinding.
         */
        public SPChannelNode node;
        private boolean boundConnected;
        private ChannelNodeAdapter owner;

        public ChannelNodeViewHolder(AbstractChannelNodeView bvh) {
            super(bvh);
            this.owner = ChannelNodeAdapter.this;
        }
    }
}
