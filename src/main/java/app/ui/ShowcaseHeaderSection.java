/*
 * A SectionAdapter whose section headers use the showcase reports header layout, with a light grey
 * background when the phone layout boolean resource is true.
 */
package app.ui;

import android.view.ViewGroup;

import com.evleno.showcasereports.viewholders.HeaderViewHolder;

public final class ShowcaseHeaderSection extends SectionAdapter {
    @Override
    public final HeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
        HeaderViewHolder headerViewHolder = new HeaderViewHolder(parent, com.evleno.R.layout.listitem_showcasereports_header);

        if (parent.getResources().getBoolean(com.evleno.R.bool.si_detail_phone_layout)) {
            headerViewHolder.itemView.setBackgroundResource(com.evleno.R.color.bg_grey_light);
        }

        return headerViewHolder;
    }
}
