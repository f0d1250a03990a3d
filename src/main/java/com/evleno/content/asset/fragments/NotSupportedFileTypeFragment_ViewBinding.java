/*
 * Wires NotSupportedFileTypeFragment's three view fields from an inflated layout and routes clicks
 * on the open-external button to onClickOpenExternal. unbind clears those fields and the button's
 * click listener, and a second unbind throws IllegalStateException.
 */
package com.evleno.content.asset.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.FileThumbnailView;
import app.ui.ClickListener;
import app.ui.ViewFinder;

public class NotSupportedFileTypeFragment_ViewBinding implements Unbinder {
  private NotSupportedFileTypeFragment target;

  private View buttonView;

  public NotSupportedFileTypeFragment_ViewBinding(final NotSupportedFileTypeFragment target, View source) {
    this.target = target;

    View header = ViewFinder.findRequiredView(source, R.id.button_open_external, "field 'buttonOpenExternal' and method 'onClickOpenExternal'");
    target.buttonOpenExternal = header;
    // The button is also kept here because unbind nulls the fragment's field but still has to
    // remove the listener from the same view.
    buttonView = header;
    // The listener holds the fragment through the captured target, which is why unbind must detach
    // it.
    header.setOnClickListener(new ClickListener() {

      @Override
      public final void doClick(View view) {
        target.onClickOpenExternal();
      }
    });

    target.textViewSubtitle = ViewFinder.findRequiredViewAsType(source, R.id.textview_notsupported_subtitle, "field 'textViewSubtitle'", TextView.class);
    target.imageViewIcon = ViewFinder.findRequiredViewAsType(source, R.id.imageview_thumb, "field 'imageViewIcon'", FileThumbnailView.class);
  }

  @Override
  public final void unbind() {
    NotSupportedFileTypeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonOpenExternal = null;
    target.textViewSubtitle = null;
    target.imageViewIcon = null;

    // Removing the listener drops the button's last reference to the fragment.
    buttonView.setOnClickListener(null);
    this.buttonView = null;
  }
}
