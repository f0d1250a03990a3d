/*
 * Assigns each view field of an AnnouncementDetailFragment by id from a source view, and clears
 * them on unbind. All six fields use the required finders, unlike the row holder's icon and
 * button. progressbar is taken as a plain View, and the others are cast to their declared types.
 */
package com.evleno.announcements.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.FilteredEditText;
import app.ui.ChannelIcon;
import app.ui.ViewFinder;

public class AnnouncementDetailFragment_ViewBinding implements Unbinder {
  private AnnouncementDetailFragment target;

  public AnnouncementDetailFragment_ViewBinding(AnnouncementDetailFragment target, View source) {
    this.target = target;

    target.tvTitle = ViewFinder.findRequiredViewAsType(source, R.id.tv_announcement_title, "field 'tvTitle'", FilteredEditText.class);
    target.tvMessage = ViewFinder.findRequiredViewAsType(source, R.id.tv_announcement_message, "field 'tvMessage'", FilteredEditText.class);
    target.btnUpdateContent = ViewFinder.findRequiredViewAsType(source, R.id.button_update_content, "field 'btnUpdateContent'", Button.class);
    target.tvCaption = ViewFinder.findRequiredViewAsType(source, R.id.tv_announcement_caption, "field 'tvCaption'", TextView.class);
    target.icon = ViewFinder.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ChannelIcon.class);
    target.progressbar = ViewFinder.findRequiredView(source, R.id.progressbar, "field 'progressbar'");
  }

  @Override
  public final void unbind() {
    AnnouncementDetailFragment target = this.target;
    // A second unbind throws, because target is cleared before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvMessage = null;
    target.btnUpdateContent = null;
    target.tvCaption = null;
    target.icon = null;
    target.progressbar = null;
  }
}
