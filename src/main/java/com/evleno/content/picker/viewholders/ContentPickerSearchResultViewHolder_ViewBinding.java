/*
 * Extends the AssetContainerViewHolder binding by also requiring the tags layout. unbind clears
 * that field first and then lets the base unbind clear the shared fields and click listeners, so
 * both holder references are released.
 */
package com.evleno.content.picker.viewholders;

import android.view.View;

import com.evleno.R;
import com.evleno.search.views.TagsLayout;

import app.ui.ViewFinder;

public class ContentPickerSearchResultViewHolder_ViewBinding extends AssetContainerViewHolder_ViewBinding {
  private ContentPickerSearchResultViewHolder holder;

  public ContentPickerSearchResultViewHolder_ViewBinding(ContentPickerSearchResultViewHolder holder,
      View source) {
    super(holder, source);
    this.holder = holder;

    holder.layoutTags = ViewFinder.requireView(source, R.id.layout_tags, "field 'layoutTags'", TagsLayout.class);
  }

  @Override
  public final void unbind() {
    ContentPickerSearchResultViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.layoutTags = null;

    // The base unbind has its own holder reference and its own already-cleared check.
    super.unbind();
  }
}
