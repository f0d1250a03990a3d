/*
 * Binds AssetContainerViewHolder's view fields from the row view. icon, name and iconWrapper are
 * looked up as required, while the select-pages text, select-pages image, action icon and snippet
 * may be absent and then stay null. Each optional clickable view that exists gets a listener that
 * calls the matching holder handler, and it is remembered so unbind can detach it. unbind clears
 * the holder's fields and those listeners, and it can run only once.
 */
package com.evleno.content.picker.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ClickListener;
import app.ui.ListThumbnailView;
import app.ui.TintedImageView;
import app.ui.TintedTextViewAccent;
import app.ui.ViewFinder;

public class AssetContainerViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private AssetContainerViewHolder holder;

  /**
   * These three references exist only so unbind can remove the listeners it attached.
   */
  private View previewView;

  private View selectPagesTextView;

  private View selectPagesImageView;

  public AssetContainerViewHolder_ViewBinding(final AssetContainerViewHolder holder, View source) {
    this.holder = holder;

    holder.icon = ViewFinder.requireView(source, R.id.icon, "field 'icon'", ListThumbnailView.class);
    holder.name = ViewFinder.requireView(source, R.id.name, "field 'name'", TextView.class);
    // findViewById returns null when the id is missing. The field is then still assigned, and no
    // click listener is attached.
    View view = source.findViewById(R.id.tv_select_edit_pages);
    holder.tvSelectEditPages = ViewFinder.castView(view, R.id.tv_select_edit_pages, "field 'tvSelectEditPages'", TintedTextViewAccent.class);
    if (view != null) {
      selectPagesTextView = view;
      view.setOnClickListener(new ClickListener() {
        @Override
        public final void doClick(View p0) {
          holder.onSelectPagesText();
        }
      });
    }
    view = source.findViewById(R.id.iv_select_edit_pages);
    holder.ivSelectEditPages = ViewFinder.castView(view, R.id.iv_select_edit_pages, "field 'ivSelectEditPages'", TintedImageView.class);
    if (view != null) {
      selectPagesImageView = view;
      view.setOnClickListener(new ClickListener() {
        @Override
        public final void doClick(View p0) {
          holder.onSelectPagesImage();
        }
      });
    }
    view = source.findViewById(R.id.action_1);
    holder.actionIcon = ViewFinder.castView(view, R.id.action_1, "field 'actionIcon'", TintedImageView.class);
    if (view != null) {
      previewView = view;
      view.setOnClickListener(new ClickListener() {
        @Override
        public final void doClick(View p0) {
          holder.onPreviewAssetContainer();
        }
      });
    }
    holder.iconWrapper = ViewFinder.requireView(source, R.id.wrapper_icon, "field 'iconWrapper'", FrameLayout.class);
    // The snippet view is looked up as optional, matching the null checks in the holder.
    holder.snippetView = ViewFinder.findOptionalView(source, R.id.id_snippet, "field 'snippetView'", TextView.class);
  }

  @Override
  public void unbind() {
    AssetContainerViewHolder holder = this.holder;
    // A second unbind throws instead of clearing twice.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.icon = null;
    holder.name = null;
    holder.tvSelectEditPages = null;
    holder.ivSelectEditPages = null;
    holder.actionIcon = null;
    holder.iconWrapper = null;
    holder.snippetView = null;

    // Removing the listeners stops the views from keeping the holder reachable through their click
    // callbacks.
    if (selectPagesTextView != null) {
      selectPagesTextView.setOnClickListener(null);
      selectPagesTextView = null;
    }
    if (selectPagesImageView != null) {
      selectPagesImageView.setOnClickListener(null);
      selectPagesImageView = null;
    }
    if (previewView != null) {
      previewView.setOnClickListener(null);
      previewView = null;
    }
  }
}
