/*
 * ButterKnife binding for EmptyAnnouncementsViewHolder. The constructor looks up the required
 * ImageView and stores it on the holder, and unbind clears it.
 */
package com.evleno.announcements.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

public class EmptyAnnouncementsViewHolder_ViewBinding implements Unbinder {
    private EmptyAnnouncementsViewHolder target;

    public EmptyAnnouncementsViewHolder_ViewBinding(EmptyAnnouncementsViewHolder target, View source) {
        this.target = target;

        target.emptyStateTint = ViewFinder.findRequiredViewAsType(source, R.id.empty_state_tint, "field 'emptyStateTint'", ImageView.class);
    }

    @Override
    public final void unbind() {
        EmptyAnnouncementsViewHolder target = this.target;
        // A second unbind finds target already null and throws, so the bindings can be cleared
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.emptyStateTint = null;
    }
}
