/*
 * Binds the four view fields of a CommentItemView by looking each one up by id in the given source
 * view. unbind nulls those fields again. It can run only once, because it clears its target first
 * and throws if that target is already gone.
 */
package com.evleno.comments.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.CommentAvatarView;
import app.ui.ViewFinder;

public class CommentItemView_ViewBinding implements Unbinder {
  private CommentItemView target;

  public CommentItemView_ViewBinding(CommentItemView target, View source) {
    this.target = target;

    target.textContainer = ViewFinder.findRequiredView(source, R.id.comment_container, "field 'textContainer'", ViewGroup.class);
    target.textMeta = ViewFinder.findRequiredView(source, R.id.comment_meta, "field 'textMeta'", TextView.class);
    target.textMessage = ViewFinder.findRequiredView(source, R.id.comment_message, "field 'textMessage'", TextView.class);
    target.avatar = ViewFinder.findRequiredView(source, R.id.imageview_avatar, "field 'avatar'", CommentAvatarView.class);
  }

  @Override
  public final void unbind() {
    CommentItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so a second unbind call hits the check
    // above and throws.
    this.target = null;

    target.textContainer = null;
    target.textMeta = null;
    target.textMessage = null;
    target.avatar = null;
  }
}
