/*
 * Row view holder shown when the announcements list is empty; it binds its image with ButterKnife,
 * then tints that image's drawable with the current theme colour.
 */
package com.evleno.announcements.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.evleno.R;
import butterknife.BindView;
import butterknife.ButterKnife;

import app.ui.ThemeTinter;

public class EmptyAnnouncementsViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.empty_state_tint)
    ImageView emptyStateTint;

    public EmptyAnnouncementsViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        ThemeTinter.tintDrawableWithColor(emptyStateTint.getDrawable(), ThemeTinter.getCurrentColor());
    }
}
