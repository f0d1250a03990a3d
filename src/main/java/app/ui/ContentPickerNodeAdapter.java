/*
 * Lists channel nodes in the content picker. Collection and album nodes become folder rows and all
 * other nodes become asset rows. getItemViewType maps each node's type to view type 1 or 0.
 * createViewHolder inflates the matching layout, and bindItem fills the holder according to its
 * class. Folder clicks are passed on to the listener given at construction.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evleno.R;
import com.evleno.content.picker.viewholders.AssetContainerViewHolder;
import com.evleno.content.picker.viewholders.FolderViewHolder;
import com.evleno.enums.SPChannelNodeType;
import com.evleno.model.SPChannelNode;

public final class ContentPickerNodeAdapter extends AssetContainerAdapter implements FolderViewHolder.FolderClickListener {
    private FolderViewHolder.FolderClickListener listener;

    public ContentPickerNodeAdapter(ContentPickerListener selectionManager, AssetContainerViewHolder.AssetContainerListener assetListener, FolderViewHolder.FolderClickListener folders) {
        super(selectionManager, assetListener);
        this.listener = folders;
    }

    @Override
    public final int getItemViewType(int position) {
        SPChannelNode node = (SPChannelNode) getItem(position);
        // The node's type value is turned into an SPChannelNodeType. Both collection and album map
        // to the folder view type 1.
        switch (SPChannelNodeType.create(node.getType())) {
            case collection:
            case album:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new FolderViewHolder(inflater.inflate(R.layout.listitem_contentpicker_folder, parent, false), this);
            default:
                // Every non-folder node uses the asset layout. bindItem binds these through its
                // AssetContainerViewHolder branch.
                return new SPChannelNodeViewHolder(inflater.inflate(R.layout.listitem_contentpicker_asset, parent, false), this);
        }
    }

    @Override
    public final void bindItem(RecyclerView.ViewHolder holder, Object item, int position) {
        SPChannelNode node = (SPChannelNode) item;
        if (holder instanceof AssetContainerViewHolder) {
            AssetContainerViewHolder sholder = (AssetContainerViewHolder) holder;
            sholder.bind(picker, node);
        } else if (holder instanceof FolderViewHolder) {
            FolderViewHolder fholder = (FolderViewHolder) holder;
            // The holder is recycled, so the node is written on every bind, together with its icon
            // and display name.
            fholder.selectedNode = node;
            fholder.icon.setChannelNode(node, true);
            fholder.name.setText(node.getDisplayName());
        }
    }

    @Override
    public final void onFolderClick(SPChannelNode node) {
        if (listener != null) listener.onFolderClick(node);
    }
}
