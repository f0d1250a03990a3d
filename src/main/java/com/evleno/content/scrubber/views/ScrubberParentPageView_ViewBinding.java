/*
 * Attaches the page tile's thumbnail ImageView and page label TextView by looking them up by id in
 * the source view, and detaches them in unbind. The binder is single-use: unbinding clears the
 * target, so a second unbind throws IllegalStateException.
 */
package com.evleno.content.scrubber.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

/**
 * Binds the views of {@link ScrubberParentPageView}.
 */
public class ScrubberParentPageView_ViewBinding implements Unbinder {
    private ScrubberParentPageView target;

    public ScrubberParentPageView_ViewBinding(ScrubberParentPageView target, View source) {
        this.target = target;

        target.imageViewThumb = ViewFinder.findViewAsType(source, R.id.thumb, "field 'imageViewThumb'", ImageView.class);
        target.textViewPageItem = ViewFinder.findViewAsType(source, R.id.textview_page_item, "field 'textViewPageItem'", TextView.class);
    }

    @Override
    public final void unbind() {
        ScrubberParentPageView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is dropped before the fields are nulled, which is what makes a repeated call
        // fail.
        this.target = null;

        target.imageViewThumb = null;
        target.textViewPageItem = null;
    }
}
