/*
 * A removable filter chip in the search filter list. Only the delete control of the closeable tag
 * button is wired to this holder, so tapping it passes the bound searchFilter to filterListener,
 * which decides what that means; with no listener the tap is ignored.
 */
package com.evleno.search.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evleno.R;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.search.interfaces.SearchFilter;

import app.CloseableTagButton;
import app.ui.FilterListener;

public class SearchFilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @BindView(R.id.button_tag_closeable)
    public CloseableTagButton buttonCloseTags;

    public SearchFilter searchFilter;
    public FilterListener filterListener;

    public SearchFilterViewHolder(View view){
        super(view);
        ButterKnife.bind(this, view);
        // Registers this holder as the delete handler, so onClick below runs for that control and
        // not for the row itself.
        buttonCloseTags.setOnDeleteClicked(this);
    }

    @Override
    public void onClick(View v) {
        if (filterListener != null){
            filterListener.onFilterSelected(searchFilter);
        }
    }
}
