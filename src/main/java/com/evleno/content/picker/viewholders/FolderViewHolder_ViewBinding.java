/*
 * Assigns FolderViewHolder's icon and name from the row view when constructed. unbind clears both
 * and refuses a second call by throwing IllegalStateException.
 */
package com.evleno.content.picker.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ListThumbnailView;
import app.ui.ViewFinder;

public class FolderViewHolder_ViewBinding implements Unbinder {
  private FolderViewHolder holder;

  public FolderViewHolder_ViewBinding(FolderViewHolder holder, View source) {
    this.holder = holder;

    holder.icon = ViewFinder.requireView(source, R.id.icon, "field 'icon'", ListThumbnailView.class);
    holder.name = ViewFinder.requireView(source, R.id.name, "field 'name'", TextView.class);
  }

  @Override
  public final void unbind() {
    FolderViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.icon = null;
    holder.name = null;
  }
}
