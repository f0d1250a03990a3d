package app.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class ScrubberItemClickListener implements View.OnClickListener {

    private final ScrubberPageAdapter adapter;
    private final ScrubberViewHolder holder;

    public ScrubberItemClickListener(ScrubberPageAdapter adapter, ScrubberViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int pos;
        // A holder not attached to a RecyclerView has no position. Position is read at click
        // time, so it reflects adapter changes since binding.
        pos = holder.getAdapterPosition();
        // Clicks with no position or no listener are ignored.
        if (pos != RecyclerView.NO_POSITION && adapter.listener != null) {
            adapter.listener.onPageSelected(pos);
        }
    }
}
