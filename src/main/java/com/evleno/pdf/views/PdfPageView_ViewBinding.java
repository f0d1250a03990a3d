/*
 * Binds a page view's three required child views by resource id, and clears them again on unbind.
 * Each lookup fails if its view is missing or has the wrong type, and the description string names
 * the field in that failure. unbind nulls the target reference first, so a second call throws
 * instead of clearing twice.
 */
package com.evleno.pdf.views;

import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.TiledPdfPageView;
import app.ui.ViewFinder;

public class PdfPageView_ViewBinding implements Unbinder {
  private PdfPageView target;

  public PdfPageView_ViewBinding(PdfPageView target, View source) {
    this.target = target;

    target.tiledPdfPageView = ViewFinder.findRequiredViewAsType(source, R.id.tiled_pdf_page_view, "field 'tiledPdfPageView'", TiledPdfPageView.class);
    target.progressBar = ViewFinder.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
    target.annotationStub = ViewFinder.findRequiredViewAsType(source, R.id.stub_annotation_view, "field 'annotationStub'", ViewStub.class);
  }

  @Override
  public final void unbind() {
    PdfPageView target = this.target;
    // The target reference doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tiledPdfPageView = null;
    target.progressBar = null;
    target.annotationStub = null;
  }
}
