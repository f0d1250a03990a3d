/*
 * Holds one scrubber page row; the item view must be a ScrubberParentPageView, and its page index
 * starts at -1 until a page is assigned.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evleno.content.scrubber.views.ScrubberParentPageView;

public final class ScrubberViewHolder extends RecyclerView.ViewHolder {

    public ScrubberParentPageView parentPageView;
    public int pageIndex;
    public String title;

    public ScrubberViewHolder(View itemView) {
        super(itemView);
        parentPageView = (ScrubberParentPageView) itemView;
        pageIndex = -1;
    }

}
