/*
 * A recent-search row that reports taps to a listener. Both public fields are read only at tap
 * time, so the tap reports whatever was last stored in them, and a null listener makes the tap a
 * no-op.
 */
package com.evleno.search.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import com.evleno.R;
import butterknife.BindView;
import butterknife.ButterKnife;

import app.ui.RecentSearch;
import app.ui.RecentSearchListener;
import app.ui.SearchViewHolderBase;

public class RecentSearchViewHolder extends SearchViewHolderBase implements View.OnClickListener {

    @BindView(R.id.textview_recent_search)
    public TextView textViewSearch;

    public RecentSearch recentSearchItem;
    public RecentSearchListener clickListener;

    public RecentSearchViewHolder(View view){
        super(view);
        ButterKnife.bind(this, view);
        // The whole row, not just the text view, is the tap target.
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null){
            clickListener.onRecentSearchSelected(recentSearchItem);
        }
    }
}
