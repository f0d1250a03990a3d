/*
 * Shows the collection list as one section, on top of the items held by ListSection. The title
 * shows how many items there are. Each bound row is marked selected or not by asking the selection
 * manager about a key built from the collection id. A checkmark badge is attached to or removed
 * from the row to match. Collection clicks are passed on to the listener given at construction.
 */
package app.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evleno.R;
import com.evleno.content.collections.model.Collection;
import com.evleno.content.collections.viewholders.CollectionViewHolder;

public final class CollectionListAdapter extends ListSection implements CollectionViewHolder.CollectionClickListener {
    private CollectionViewHolder.CollectionClickListener listener;
    private ContentPickerListener selectionManager;

    public CollectionListAdapter(CollectionViewHolder.CollectionClickListener listener, ContentPickerListener selectionManager) {
        this.listener = listener;
        this.selectionManager = selectionManager;
    }

    @Override public final String getTitle(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.home_collections));

        // The count comes from the items ListSection holds, not from a separate list kept here.
        int count = getItemCount();
        if (count > 0) {
            sb.append(" (").append(count).append(")");
        }

        return sb.toString();
    }

    @Override public final RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new CollectionViewHolder(inflater.inflate(R.layout.listitem_add_to_collection_collection, parent, false), this, true);
    }

    @Override public final void bindItem(RecyclerView.ViewHolder holder, Object item, int position) {
        Collection collection = (Collection) item;
        CollectionViewHolder vh = (CollectionViewHolder) holder;
        vh.bind(collection);
        // The key for id 42 is "collection-42". It must match the keys the selection manager
        // stores.
        String iid = "collection-".concat(String.valueOf(collection.id));
        if (selectionManager.containsItemId(iid)) {
            vh.itemView.setActivated(true);
            // The badge is created only once per holder and kept on it, so a recycled holder
            // reuses its existing badge.
            if (vh.previewHelper == null) vh.previewHelper = CheckmarkBadgeView.attachBadge(vh.iconWrapper);
            vh.previewHelper.setContentSelected(true);
        } else {
            vh.itemView.setActivated(false);
            if (vh.previewHelper != null) {
                // Removing the badge and clearing the field keeps a recycled holder from showing a
                // stale checkmark for an unselected collection.
                CheckmarkBadgeView.detachBadge(vh.iconWrapper, vh.previewHelper);
                vh.previewHelper = null;
            }
        }
    }

    @Override public final boolean accepts(int position) {
        return false;
    }

    @Override public final void onCollectionClick(Collection collection) {
        if (listener != null) listener.onCollectionClick(collection);
    }
}
