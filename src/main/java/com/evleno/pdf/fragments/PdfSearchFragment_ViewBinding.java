/*
 * Fills the fragment's three view fields by looking up the views by id in the inflated layout,
 * failing if a view is missing or has the wrong type. unbind nulls those fields and forgets the
 * fragment, so a second call throws.
 */
package com.evleno.pdf.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.DrawableClickEditText;
import app.ui.ViewFinder;

public class PdfSearchFragment_ViewBinding implements Unbinder {
  private PdfSearchFragment target;

  public PdfSearchFragment_ViewBinding(PdfSearchFragment target, View source) {
    this.target = target;

    target.editText = ViewFinder.findRequiredViewAsType(source, R.id.edittext_search, "field 'editText'", DrawableClickEditText.class);
    target.listView = ViewFinder.findRequiredViewAsType(source, R.id.listview_search, "field 'listView'", ListView.class);
    target.progressBarSearch = ViewFinder.findRequiredViewAsType(source, R.id.progressbar_search, "field 'progressBarSearch'", ProgressBar.class);
  }

  @Override
  public final void unbind() {
    PdfSearchFragment target = this.target;
    // target doubles as the bound flag: it is null only after unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.listView = null;
    target.progressBarSearch = null;
  }
}
