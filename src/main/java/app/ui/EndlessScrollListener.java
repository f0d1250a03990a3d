/*
 * Drives paging for a list: on each downward scroll it asks the subclass whether a load is running
 * and whether more items exist, and calls loadMore once the visible rows reach the end.
 */
package app.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private LinearLayoutManager layoutManager;

    public abstract void loadMore();

    public abstract boolean hasMoreItems();

    public abstract boolean isLoading();

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        super();
        this.layoutManager = layoutManager;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0) {
            int firstVisibleItem = this.layoutManager.getChildCount();
            int totalItemCount = this.layoutManager.getItemCount();
            int visibleThreshold = this.layoutManager.findFirstVisibleItemPosition();
            // Adds the attached child count to the first visible position. For example, 10
            // children from position 20 of 30 items gives 30 >= 30, so loading starts. Lists under
            // 25 items never load more.
            if (!isLoading() && hasMoreItems() && firstVisibleItem + visibleThreshold >= totalItemCount && totalItemCount >= 25) {
                loadMore();
            }
        }
    }
}
