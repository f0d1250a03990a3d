/*
 * A folder list row whose click reports selectedNode to a FolderClickListener. The class never
 * assigns selectedNode, so whoever binds the row must set it along with name and icon, or clicks
 * report null.
 */
package com.evleno.content.picker.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;

import com.evleno.model.SPChannelNode;

import app.ui.ListThumbnailView;

public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @BindView(R.id.name)
    public TextView name;

    @BindView(R.id.icon)
    public ListThumbnailView icon;

    /**
     * Set from outside when the row is bound, and passed to the listener unchanged.
     */
    public SPChannelNode selectedNode;

    private FolderClickListener listener;

    public FolderViewHolder(View itemView, FolderClickListener listener) {
        super(itemView);

        this.listener = listener;

        ButterKnife.bind(this, itemView);

        // The click handler is set even without a listener, and onClick then does nothing.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        if (listener != null) {
            listener.onFolderClick(selectedNode);
        }
    }

    public interface FolderClickListener {
        void onFolderClick(SPChannelNode selectedNode);
    }
}
