/*
 * Holds the arrow, thumbnail and name views of one scrubber row and reports clicks on that row.
 * ScrubberItemAdapter fills in position and listener when it binds the row, and a click forwards
 * that stored position to the listener.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ScrubberItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public final ImageView arrowView;
    public final AvailabilityIconView thumbView;
    public final TextView nameView;
    public int position;
    public ScrubberItemAdapter.OnItemSelectedListener listener;

    public ScrubberItemHolder(final View itemView)
    {
        super(itemView);

        arrowView = (ImageView) itemView.findViewById(com.evleno.R.id.imageview_arrow);
        thumbView = (AvailabilityIconView) itemView.findViewById(com.evleno.R.id.thumb);
        nameView = (TextView) itemView.findViewById(com.evleno.R.id.textview_asset_name);
        // Starting at NO_POSITION makes the adapter's first bind see a changed position and fill
        // the row's content.
        position = RecyclerView.NO_POSITION;

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v)
    {
        // A click before the first bind finds no listener and is ignored.
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }
}
