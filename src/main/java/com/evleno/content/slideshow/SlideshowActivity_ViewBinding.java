/*
 * Binds the pager view with id viewpager to SlideshowActivity's animatedViewPager field, failing
 * if the view is missing or of another type. unbind clears the field once.
 */
package com.evleno.content.slideshow;

import android.view.View;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.SlideshowPager;
import app.ui.ViewFinder;

public class SlideshowActivity_ViewBinding implements Unbinder {
    private SlideshowActivity target;

    public SlideshowActivity_ViewBinding(SlideshowActivity target, View source) {
        this.target = target;

        target.animatedViewPager = ViewFinder.findRequiredViewAsType(source, R.id.viewpager, "field 'animatedViewPager'", SlideshowPager.class);
    }

    @Override
    public final void unbind() {
        SlideshowActivity activity = this.target;
        // A second unbind throws instead of clearing again.
        if (activity == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        activity.animatedViewPager = null;
    }
}
