/*
 * Binds PdfDocumentFragment's viewPager field to the R.id.viewpager view of the inflated layout
 * and clears it again on unbind.
 */
package com.evleno.content.asset.fragments;

import android.view.View;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.SlideshowPager;
import app.ui.ViewFinder;

public class PdfDocumentFragment_ViewBinding implements Unbinder {
    private PdfDocumentFragment boundFragment;

    public PdfDocumentFragment_ViewBinding(PdfDocumentFragment fragment, View view) {
        this.boundFragment = fragment;
        // Looks the view up by id as a SlideshowPager; the text names the field for ViewFinder's
        // use.
        fragment.viewPager = ViewFinder.findRequiredViewAsType(view, R.id.viewpager, "field 'viewPager'", SlideshowPager.class);
    }

    @Override
    public final void unbind() {
        // The bound fragment is nulled on the first unbind, so a second call throws
        // IllegalStateException.
        PdfDocumentFragment fragment = this.boundFragment;
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.boundFragment = null;
            fragment.viewPager = null;
        }
    }
}
