/*
 * Connects ShareActivity's fields to views found by id in the source view, and routes clicks on
 * the add-content icon and the theme chooser to onClickAddContent and onChangeShowcaseTheme. The
 * superclass binding runs first in the constructor and last in unbind. unbind clears the fields
 * and click listeners and may run only once.
 */
package com.evleno.share.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.evleno.R;

import app.ui.ClickListener;
import app.ui.SearchAutoCompleteView;
import app.ui.TintedImageView;
import app.ui.ViewFinder;

public class ShareActivity_ViewBinding extends AbstractShareShowcaseActivity_ViewBinding {
  private ShareActivity target;

  private View addContentView;

  private View themeChooserView;

  public ShareActivity_ViewBinding(final ShareActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.recyclerView = ViewFinder.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.contentSearchAutoCompleteView = ViewFinder.findRequiredViewAsType(source, R.id.autocomplete_search_content, "field 'contentSearchAutoCompleteView'", SearchAutoCompleteView.class);
    view = ViewFinder.findRequiredView(source, R.id.icon_add_content, "field 'buttonAddContent'");
    target.buttonAddContent = ViewFinder.castView(view, R.id.icon_add_content, "field 'buttonAddContent'", TintedImageView.class);
    addContentView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClickAddContent(p0);
      }
    });
    target.progressBar = ViewFinder.findRequiredViewAsType(source, R.id.search_progress_bar, "field 'progressBar'", ProgressBar.class);
    // No field holds the theme chooser, so the binding keeps its own reference to clear the
    // listener in unbind.
    view = ViewFinder.findRequiredView(source, R.id.showcase_theme_chooser, "method 'onChangeShowcaseTheme'");
    themeChooserView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onChangeShowcaseTheme();
      }
    });
  }

  @Override
  public final void unbind() {
    ShareActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.contentSearchAutoCompleteView = null;
    target.buttonAddContent = null;
    target.progressBar = null;

    addContentView.setOnClickListener(null);
    addContentView = null;
    themeChooserView.setOnClickListener(null);
    themeChooserView = null;

    super.unbind();
  }
}
