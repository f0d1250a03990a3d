/*
 * Base for one RecyclerView section that can act as an adapter by itself or be embedded in a
 * SectionAdapter. The notify helpers forward changes to the parent adapter when one is set,
 * shifting positions by the section's offset, and otherwise notify this adapter directly.
 * Subclasses supply the header title and may use more than one view type through getViewCount.
 */
package app.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public abstract class Section<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> implements PositionFilter {

    /**
     * Null while the section is used as its own adapter. When it is set, notifications go to this
     * parent instead.
     */
    public SectionAdapter adapter;

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public int getViewCount() {
        // The number of view types this section uses. SectionAdapter reserves this many type
        // numbers for the section.
        return 1;
    }

    protected final void notifyChanged() {
        if (adapter != null) {
            // The whole parent is refreshed because a change in this section's size or emptiness
            // shifts every later row.
            adapter.notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    // Positions are shifted by the section's offset when this section belongs to an adapter
    protected final void notifyItem(int position) {
        if (adapter != null) {
            if (adapter != null) {
                // getSectionPosition returns the row of the section's first item. For an offset of
                // 4 and a local position of 2, row 6 is notified.
                int sectionPosition = adapter.getSectionPosition(this);
                position += sectionPosition;
            }

            adapter.notifyItemRangeChanged(position, 1);
        } else {
            notifyItemRangeChanged(position, 1);
        }
    }

    protected final void notifyHeaderChanged() {
        if (adapter != null) {
            // Starts at -1 so that adding the section position, which points past the header,
            // lands on the header row.
            int position = -1;
            if (adapter != null) {
                int sectionPosition = adapter.getSectionPosition(this);

                position += sectionPosition;
            }

            adapter.notifyItemRangeChanged(position, 1);
        } else {
            notifyItemRangeChanged(2 + 1, 1);
        }
    }

    protected final void notifyRangeRemoved(int position, int count) {
        if (adapter != null) {
            if (adapter != null) {
                // Same offset as in notifyItem, so a removal at local position 0 of a section
                // whose items start at row 5 removes from row 5.
                int sectionPosition = adapter.getSectionPosition(this);
                position += sectionPosition;
            }

            adapter.notifyItemRangeRemoved(position, count);
        } else {
            notifyItemRangeRemoved(position, count);
        }
    }

    protected final void notifyRangeChanged(int position, int count) {
        if (adapter != null) {
            if (adapter != null) {
                int sectionPosition = adapter.getSectionPosition(this);
                position += sectionPosition;
            }

            adapter.notifyItemRangeChanged(position, count);
        } else {
            notifyItemRangeChanged(position, count);
        }
    }

    public abstract String getTitle(Context context);
}
