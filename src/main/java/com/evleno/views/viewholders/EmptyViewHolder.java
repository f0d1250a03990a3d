/*
 * A RecyclerView holder that inflates its own list-item layout and binds its title TextView
 * through ButterKnife.
 */
package com.evleno.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

	@BindView(R.id.title) public TextView title;

    public EmptyViewHolder(ViewGroup parent) {
        // Inflated with attach set to false, so the RecyclerView adds the view itself while the
        // layout params still come from the parent.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_showcasereports_empty, parent, false));
        ButterKnife.bind(this, itemView);
    }
}
