package app.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Calls loadMore while scrolling down once the list end is near, provided nothing is loading and
 * more items exist.
 */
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
        // Only downward scrolls can trigger loading.
        if (dy > 0) {
            int firstVisibleItem = this.layoutManager.ʼ();
            RecyclerView.LayoutManager baseManager = this.layoutManager;
            RecyclerView.Adapter adapter = null;
            if (baseManager.ॱˊ != null) {
                adapter = baseManager.ॱˊ.getAdapter();
            }
            int totalItemCount = 0;
            if (adapter != null) {
                totalItemCount = adapter.g_();
            }
            // number of attached children, hidden views excluded
            int childCount = 0;
            if (baseManager.ˊॱ != null) {
                ChildHelper childHelper = baseManager.ˊॱ;
                childCount = childHelper.callback.getChildCount() - childHelper.hiddenViews.size();
            }
            View firstChild = this.layoutManager.ˎ(0, childCount, false);
            int visibleThreshold;
            // With no attached child the threshold is -1, which lowers the trigger point by one.
            if (firstChild == null) {
                visibleThreshold = -1;
            } else {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) firstChild.getLayoutParams();
                RecyclerView.ViewHolder holder = lp.ॱ;
                if (holder.ʼ == -1) {
                    visibleThreshold = holder.ˏ;
                } else {
                    visibleThreshold = holder.ʼ;
                }
            }
            // Loading starts only for lists of at least 25 items. Example: first visible 20,
            // threshold 20, total 40 gives 20 + 20 >= 40, so more are loaded.
            if (!isLoading() && hasMoreItems() && firstVisibleItem + visibleThreshold >= totalItemCount && totalItemCount >= 25) {
                loadMore();
            }
        }
    }
}
