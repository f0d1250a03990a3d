/*
 * Assigns ChannelViewHolder's title and icon from the row view when constructed, and clears both
 * fields on unbind.
 */
package com.evleno.content.picker.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ChannelIcon;
import app.ui.ViewFinder;

public class ChannelViewHolder_ViewBinding implements Unbinder {
  private ChannelViewHolder holder;

  public ChannelViewHolder_ViewBinding(ChannelViewHolder holder, View source) {
    this.holder = holder;

    holder.title = ViewFinder.requireView(source, R.id.title, "field 'title'", TextView.class);
    holder.icon = ViewFinder.requireView(source, R.id.icon, "field 'icon'", ChannelIcon.class);
  }

  @Override
  public final void unbind() {
    ChannelViewHolder holder = this.holder;
    // Unbinding a second time throws IllegalStateException.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.title = null;
    holder.icon = null;
  }
}
