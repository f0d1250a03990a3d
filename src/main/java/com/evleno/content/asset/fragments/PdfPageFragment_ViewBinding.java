/*
 * Binds PdfPageFragment's pdfPageView and progressBar fields to their views in the inflated layout
 * and nulls both on unbind.
 */
package com.evleno.content.asset.fragments;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import com.evleno.R;
import com.evleno.pdf.views.PdfPageView;

import app.ui.ViewFinder;

public class PdfPageFragment_ViewBinding implements Unbinder {
    private PdfPageFragment boundFragment;

    public PdfPageFragment_ViewBinding(PdfPageFragment fragment, View view) {
        this.boundFragment = fragment;
        // Each field is looked up by its id and typed as the field's class; the text names the
        // field for ViewFinder's use.
        fragment.pdfPageView = ViewFinder.findRequiredViewAsType(view, R.id.pdfpageview, "field 'pdfPageView'", PdfPageView.class);
        fragment.progressBar = ViewFinder.findRequiredViewAsType(view, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public final void unbind() {
        // The first unbind nulls the bound fragment and both view fields; a second call finds no
        // fragment and throws IllegalStateException.
        PdfPageFragment fragment = this.boundFragment;
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.boundFragment = null;
            fragment.pdfPageView = null;
            fragment.progressBar = null;
        }
    }
}
