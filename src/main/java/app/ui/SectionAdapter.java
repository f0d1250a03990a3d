package app.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.evleno.showcasereports.viewholders.HeaderViewHolder;

import java.util.ArrayList;

public abstract class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements PositionFilter {

    /**
     * The order of this list is the order of sections on screen.
     */
    public ArrayList<Section> sections = new ArrayList<>();

    @Override
    public boolean accepts(int position) {
        for (Section section : sections) {
            if (!section.isEmpty()) {
                int count = section.getItemCount();

                // Local position 0 is the section's header, which is never accepted.
                if (position == 0) {
                    return false;
                }

                position--;

                if (position < count) {
                    // The section gets the position within its own items, with the header already
                    // removed.
                    return section.accepts(position);
                }

                position -= count;
            }
        }

        return false;
    }

    /**
     * Returns the adapter row of the section's first item, or -1 when the section is missing or
     * empty. With A of 3 items then B, A's header is row 0 and its items rows 1-3, B's header is
     * row 4, so B returns 5.
     */
    protected final int getSectionPosition(Section section) {
        int sectionPosition = 0;

        for (Section current : sections) {
            if (!current.isEmpty()) {
                int count = current.getItemCount();
                sectionPosition++;

                if (current == section) {
                    return sectionPosition;
                }

                sectionPosition += count;
            }
        }

        return -1;
    }

    @Override
    public final int getItemCount() {
        int count = 0;

        for (Section section : sections) {
            if (!section.isEmpty()) {
                // Each visible section adds one header row plus its items. Sections of 3 and 2
                // items give 1+3+1+2 = 7.
                count += 1 + section.getItemCount();
            }
        }

        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        // Type 0 is reserved for headers, so section types start at 1.
        int viewType = 1;

        for (Section section : sections) {
            if (!section.isEmpty()) {
                int count = section.getItemCount();

                if (position == 0) {
                    return 0;
                }

                position--;

                if (position < count) {
                    return viewType + section.getItemViewType(position);
                }

                position -= count;
            }

            // This offset is added for every section, empty or not, so each section keeps the same
            // type range. onCreateViewHolder walks all sections in the same way.
            viewType += section.getViewCount();
        }

        return 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 0) {
            return createHeaderViewHolder(parent);
        }

        // Removes the header type, then finds the section whose range holds the rest. With view
        // counts 1 and 2, type 2 becomes 1, which passes the first section and is local type 0 of
        // the second.
        viewType--;

        for (Section section : sections) {
            if (viewType < section.getViewCount()) {
                return section.onCreateViewHolder(parent, viewType);
            }

            viewType -= section.getViewCount();
        }

        // Reached when no section covers the type.
        return null;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        for (Section section : sections) {
            if (!section.isEmpty()) {
                int count = section.getItemCount();

                if (position == 0) {
                    // Row 0 of a section has type 0, which createHeaderViewHolder creates, so the
                    // cast holds.
                    HeaderViewHolder headerViewHolder = (HeaderViewHolder)viewHolder;
                    Context                context             = viewHolder.itemView.getContext();
                    String                 title               = section.getTitle(context);

                    headerViewHolder.title.setText(title);

                    return;
                }

                position--;

                if (position < count) {
                    section.onBindViewHolder(viewHolder, position);
                    return;
                }

                position -= count;
            }
        }
    }

    public abstract HeaderViewHolder createHeaderViewHolder(ViewGroup parent);
}
