/*
 * Shows collection item groups as asset rows in the content picker. Every row uses the same layout
 * and a CollectionItemViewHolder, which is bound with the picker inherited from
 * AssetContainerAdapter and the group. The selection manager and the asset listener go straight to
 * the base class.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evleno.R;
import com.evleno.content.collections.model.CollectionItemGroup;
import com.evleno.content.picker.viewholders.AssetContainerViewHolder;

public final class ContentPickerAssetAdapter extends AssetContainerAdapter {
    @Override public final RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new CollectionItemViewHolder(inflater.inflate(R.layout.listitem_contentpicker_asset, parent, false), this);
    }

    @Override public final void bindItem(RecyclerView.ViewHolder holder, Object item, int position) {
        // The holder comes from createViewHolder and the item must be a CollectionItemGroup; any
        // other type fails with ClassCastException.
        AssetContainerViewHolder vh = (CollectionItemViewHolder) holder;
        CollectionItemGroup group = (CollectionItemGroup) item;
        vh.bind(picker, group);
    }

    public ContentPickerAssetAdapter(ContentPickerListener selectionManager, AssetContainerViewHolder.AssetContainerListener assetListener) {
        super(selectionManager, assetListener);
    }
}
