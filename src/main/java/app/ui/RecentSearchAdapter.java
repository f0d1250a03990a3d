/*
 * Lists recent searches under a single title row. Position 0 is the title, view type 1, and each
 * later position maps to the base adapter's item one place earlier, view type 2. Each search row
 * is bound to a RecentSearchViewHolder that receives the entry, its query text and the listener.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evleno.search.adapters.viewholders.RecentSearchViewHolder;

public final class RecentSearchAdapter extends BaseListAdapter {
    public RecentSearchListener source;

    @Override
    public final Object getItem(int position) {
        // The shift means, for example, that position 3 returns base item 2. The title row has no
        // item.
        if (position == 0) {
            return null;
        }
        return (RecentSearch) super.getItem(position - 1);
    }

    @Override
    public final void bindItem(RecyclerView.ViewHolder holder, Object item, int position) {
        SearchViewHolderBase h = (SearchViewHolderBase) holder;

        RecentSearch search = (RecentSearch) item;
        // The title row arrives with a null item and is left as inflated.
        if (h instanceof RecentSearchViewHolder && search != null) {
            ((RecentSearchViewHolder) h).recentSearchItem = search;
            ((RecentSearchViewHolder) h).textViewSearch.setText(search.query);
            ((RecentSearchViewHolder) h).clickListener = this.source;
        }
    }

    @Override
    public final int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        return 2;
    }

    @Override
    public final int getSelectedPosition() {
        return 1;
    }

    @Override
    public final int getItemCount() {
        return super.getItemCount() + 1;      //extra row for the title
    }

    @Override
    public final boolean accepts(int viewType) {
        // Evaluates to false only for viewType 0 and to true for any other value, including 1 and
        // 2.
        return (viewType == 0 ? 1 : 2) != 1;    //false for title row
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 1:
                view = inflater.inflate(com.evleno.R.layout.view_recent_search_title, parent, false);
                return new SearchViewHolderBase(view);
            case 2:
                view = inflater.inflate(com.evleno.R.layout.view_recent_search, parent, false);
                return new RecentSearchViewHolder(view);
            default:
                return null;
        }
    }
}
