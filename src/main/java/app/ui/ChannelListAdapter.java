/*
 * Shows the channel list as one section of a sectioned list. The title carries the channel count.
 * While collapsed, at most three channels are listed, followed by an expand row. setChannels
 * replaces the list and refreshes the section. getItemCount, getItemViewType and accepts all
 * derive the same collapsed or expanded layout from the list size and the expanded flag. onExpand
 * switches that flag on for good, since onCollapse does nothing here. Channel clicks from the rows
 * are passed on to the listener given at construction.
 */
package app.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evleno.R;
import com.evleno.content.picker.viewholders.ChannelViewHolder;
import com.evleno.model.SPChannel;

import java.util.ArrayList;
import java.util.List;

public final class ChannelListAdapter extends Section<RecyclerView.ViewHolder> implements ChannelViewHolder.ChannelClickListener, ExpandableViewHolder.ExpandListener {
    private List<SPChannel> channels = new ArrayList<>();
    private ChannelViewHolder.ChannelClickListener listener;
    private boolean expanded;

    public ChannelListAdapter(ChannelViewHolder.ChannelClickListener listener) {
        this.listener = listener;
        expanded = false;
    }

    public final void setChannels(List<SPChannel> list) {
        // A null list becomes an empty one, so the size() calls in the counting methods never meet
        // null.
        this.channels = list != null ? list : new ArrayList<>();
        notifyChanged();
    }

    @Override public final String getTitle(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.home_channels));

        int count = channels.size();
        if (count > 0) {
            sb.append(" (").append(count).append(")");
        }

        return sb.toString();
    }

    // While collapsed, only three channels are shown followed by an expand row.
    @Override public final int getItemCount() {
        int count = channels.size();
        if (count == 0) return 0;
        // With 10 channels collapsed this gives 4 rows: indices 0 to 2 are channels and index 3 is
        // the expand row. With exactly 3 channels all 3 are shown and no expand row appears.
        if (!expanded && count > 3) return 4;
        return count;
    }

    @Override public final int getViewCount() {
        return 2;
    }

    @Override public final int getItemViewType(int position) {
        // Position 3 can only be this expand row when the section is collapsed and has more than
        // three channels, because getItemCount stops at 3 otherwise.
        if (!expanded && (position == 3)) {
            return 1;
        }
        return 0;
    }

    @Override public final boolean accepts(int position) {
        int count = channels.size();
        if (count == 0) count = 0;
        else if (!expanded && count > 3) count = 4;
        else count = channels.size();
        // True only for the last visible row, using the same count as getItemCount. With no
        // channels the count is 0, so no position equals -1 and nothing is accepted.
        return (position == count - 1);
    }

    @Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                return new ExpandableViewHolder(inflater.inflate(R.layout.listitem_expand_more, parent, false), this);
            default:
                return new ChannelViewHolder(inflater.inflate(R.layout.listitem_channel, parent, false), this);
        }
    }

    @Override public final void onBindViewHolder(RecyclerView.ViewHolder svh, int position) {
        if (svh instanceof ChannelViewHolder) {
            SPChannel channel = channels.get(position);

            ChannelViewHolder holder = (ChannelViewHolder) svh;
            holder.selectedChannel = channel;
            // Template channels and channels with no nodes are shown with a disabled title, but
            // their name and icon are still bound.
            if (TextHelper.contentEquals(channel.type, "template") || (channel.channelNodeCount == 0)) {
                holder.title.setEnabled(false);
            } else {
                holder.title.setEnabled(true);
            }
            holder.title.setText(channel.getName());
            holder.icon.setChannelId(channel.getId());
        } else if (svh instanceof ExpandableViewHolder) {
            ExpandableViewHolder evh = (ExpandableViewHolder) svh;
            // The expand row shows how many channels are hidden, e.g. 10 channels gives 7.
            evh.bindExpansion(true, channels.size() - 3);
        }
    }

    @Override public final void onChannelClick(SPChannel channel) {
        if (listener != null) listener.onChannelClick(channel);
    }

    @Override public final void onExpand() {
        expanded = true;
        // The header and the rows are both refreshed, so the row count grows from 4 to the full
        // list.
        notifyHeaderChanged();
        notifyChanged();
    }

    @Override public final void onCollapse() {
    }
}
