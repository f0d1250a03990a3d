/*
 * Row holder for a RecyclerView whose item view is inflated from the refresh list-item layout, not
 * yet attached to parent.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evleno.R;

public final class RefreshViewHolder extends RecyclerView.ViewHolder {

    public RefreshViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_showcasereports_refresh,
            parent, false));
    }
}
