/*
 * A channel list row whose click reports selectedChannel to a ChannelClickListener. This class
 * never sets selectedChannel itself, so whoever binds the row must assign it along with title and
 * icon, or clicks report null.
 */
package com.evleno.content.picker.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;

import com.evleno.model.SPChannel;

import app.ui.ChannelIcon;

public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @BindView(R.id.title)
    public TextView title;

    @BindView(R.id.icon)
    public ChannelIcon icon;

    /**
     * Set from outside when the row is bound, and passed as it is to the listener on click.
     */
    public SPChannel selectedChannel;

    private ChannelClickListener listener;

    public ChannelViewHolder(View itemView, ChannelClickListener listener) {
        super(itemView);

        this.listener = listener;

        ButterKnife.bind(this, itemView);

        // The click handler is set even when the listener is null, and onClick then does nothing.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        if (listener != null) {
            listener.onChannelClick(selectedChannel);
        }
    }

    public interface ChannelClickListener {
        void onChannelClick(SPChannel selectedChannel);
    }
}
