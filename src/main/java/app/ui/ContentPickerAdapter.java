/*
 * Recycler adapter for the picked content items, which folds lists longer than three items. When
 * collapsed it shows two items with an expand row at position 2. When expanded it shows every item
 * plus a collapse row at the end. View type 2 is that toggle row and type 1 an item row. Item rows
 * forward drag and click to the listener, while removal is handled here and resets the expanded
 * state when the list shrinks to three or fewer.
 */
package app.ui;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.segment.analytics.Properties;
import com.evleno.R;
import com.evleno.content.picker.model.ContentPickerItem;
import com.evleno.share.viewholders.ContentPickerItemViewHolder;
import com.evleno.share.viewholders.ContentPickerThumbnailClickListener;

public final class ContentPickerAdapter  extends BaseListAdapter implements ContentPickerItemViewHolder.ItemListener, ExpandableViewHolder.ExpandListener
{
    /**
     * Starts false. onExpand sets it, and onCollapse or a removal down to three items clears it.
     */
    private boolean                            expanded;
    private ContentPickerItemViewHolder.ItemListener listener;



    public ContentPickerAdapter(@NonNull final ContentPickerItemViewHolder.ItemListener listener) {
        this.listener = listener;
        this.expanded = false;
    }

    /**
     * With 5 items collapsed, rows 0 and 1 are items and row 2 is the toggle. With 5 items
     * expanded there are 6 rows, and row 5 is the toggle.
     */
    @Override public final int getItemViewType(final int position) {
        final int numberOfItems = super.getItemCount();
        if (numberOfItems <= 3) {
            return 1;
        } else {
            if (this.expanded) {
                return position == numberOfItems ? 2 : 1;
            } else {
                return position == 2
                       ? 2
                       : 1;
            }
        }
    }

    @Override public final void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        switch (this.getItemViewType(position))
        {
            // The count passed is size minus 2, the number of items hidden when collapsed; for 5
            // items that is 3. The first argument is !expanded.
            case 2:
                ((ExpandableViewHolder) viewHolder).bindExpansion(!this.expanded, (this.items.size() - 3) + 1);
                break;

            case 1:
                super.onBindViewHolder(viewHolder, position);
                break;
        }
    }

    @Override public final int getItemCount() {
        final int numberOfItems = super.getItemCount();
        if (numberOfItems <= 3) {
            return numberOfItems;
        } else if (this.expanded) {
            return numberOfItems + 1;
        } else {
            // Collapsed long lists always show three rows: two items and the toggle.
            return 3;
        }
    }

    @Override public final RecyclerView.ViewHolder createViewHolder(final LayoutInflater inflater,
                                                                    final ViewGroup group,
                                                                    final int viewType)
    {
        if (viewType == 2) {
            return new ExpandableViewHolder(inflater.inflate(R.layout.listitem_expand_more, group, false), this, true);
        } else {
            return new ContentPickerItemViewHolder(inflater.inflate(R.layout.listitem_contentpicker_item, group, false), this);
        }
    }

    @Override public final void bindItem(@NonNull final RecyclerView.ViewHolder viewHolder, @NonNull final Object item, final int position) {
        ContentPickerItemViewHolder holder;
        ContentPickerItem           pickerItem;

        pickerItem = (ContentPickerItem) item;
        if (viewHolder instanceof ContentPickerItemViewHolder) {
            // Based on all items, not only the visible rows: a single item gets no drag handle.
            final boolean showDragHandle = this.items.size() > 1;

            holder = (ContentPickerItemViewHolder) viewHolder;
            holder.item = pickerItem;

            final StringBuilder itemName = new StringBuilder();
            itemName.append(pickerItem.getDisplayName());

            if (!TextUtils.isEmpty(pickerItem.getPage())) {
                itemName.append(" (").append(pickerItem.getPage()).append(")");
            } else if (pickerItem.hasPages()) {
                // Page numbers are shown 1-based. First page 0 and last page 4 give "Report (1 -
                // 5)", and a single page 0 gives "Report (1)".
                itemName.append(" (").append(pickerItem.getFirstPage().pageNumber + 1);

                if (pickerItem.hasMultiplePages()) {
                    itemName.append(" - ").append(pickerItem.getLastPage().pageNumber + 1);
                }
                itemName.append(")");
            }

            holder.name.setText(itemName.toString());

            final TrimmedPreview preview = TrimmedPreview.create(SessionManager.getInstance().getPathManager(),
                                                                 pickerItem.getAsset(),
                                                                 pickerItem.hasPages() ? pickerItem.getFirstPage().pageNumber : -1,
                                                                 pickerItem.getId(),
                                                                 pickerItem.getPreviewUrl());

            holder.icon.setOnClickListener(new ContentPickerThumbnailClickListener(holder, pickerItem));
            holder.icon.loadPreview(preview,
                          true,
                          false,
                          false,
                          false);

            final View v = holder.dragHandle;
            final int visibility = (showDragHandle ? View.VISIBLE : View.GONE);

            if ((v != null) && (v.getVisibility() != visibility)) {
                v.setVisibility(visibility);
            }
        }
    }



    @Override public final void onExpand() {
        this.expanded = true;
        // With 5 items, row 2 changes from toggle to item and rows 3 to 5 are inserted (items 3
        // and 4 plus the toggle), giving 6 rows.
        this.notifyItemRangeChanged(2,
                                             1);
        this.notifyItemRangeInserted(3, this.items.size() - 2);
    }

    @Override public final void onCollapse() {
        this.expanded = false;
        this.notifyDataSetChanged();
    }

    @Override
    public final void onItemRemoved(@NonNull final ContentPickerItem item) {
        final Properties p = new Properties();

        // The event is sent with empty properties.
        SpAnalytics.track("Share: Removed Item", p);
        this.items.remove(item);
        // When three or fewer items remain the list cannot stay folded, so expanded is reset
        // before the full refresh.
        if (this.items.size() <= 3) {
            this.expanded = false;
        }
        this.notifyDataSetChanged();
    }

    @Override public final void onDragStarted(@NonNull final ContentPickerItemViewHolder holder) {
        if (this.listener != null) {
            this.listener.onDragStarted(holder);
        }
    }

    @Override public final void onItemClicked(final ContentPickerItem item) {
        if (this.listener != null) {
            this.listener.onItemClicked(item);
        }
    }
}
