/*
 * View holder for a header row: it inflates the given layout and binds the title TextView from the
 * inflated view.
 */
package com.evleno.showcasereports.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.title)
    public TextView title;


    public HeaderViewHolder(ViewGroup parent, int layoutId) {
        // Inflating against parent with attachToRoot false gives the layout its parent's layout
        // params, while RecyclerView attaches the row itself.
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId,parent,false));
        ButterKnife.bind(this, itemView);
    }
}
