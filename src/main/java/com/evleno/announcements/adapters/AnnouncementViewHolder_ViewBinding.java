/*
 * Fills the view fields of an AnnouncementViewHolder by looking each one up by id in a source
 * view, and clears them again on unbind. Title, message and timestamp use the required finder,
 * while the icon and update button use the optional finder.
 */
package com.evleno.announcements.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.FilteredEditText;
import app.ui.ChannelIcon;
import app.ui.ViewFinder;

public class AnnouncementViewHolder_ViewBinding implements Unbinder {
  private AnnouncementViewHolder target;

  public AnnouncementViewHolder_ViewBinding(AnnouncementViewHolder target, View source) {
    this.target = target;

    target.tvTitle = ViewFinder.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    target.tvMessage = ViewFinder.findRequiredViewAsType(source, R.id.message, "field 'tvMessage'", FilteredEditText.class);
    target.timestamp = ViewFinder.findRequiredViewAsType(source, R.id.timestamp, "field 'timestamp'", TextView.class);
    target.icon = ViewFinder.findOptionalViewAsType(source, R.id.icon, "field 'icon'", ChannelIcon.class);
    target.buttonUpdateContent = ViewFinder.findOptionalViewAsType(source, R.id.button_update_content, "field 'buttonUpdateContent'", Button.class);
  }

  @Override
  public final void unbind() {
    AnnouncementViewHolder target = this.target;
    // unbind may run only once per binding: target is cleared before the fields, so a second call
    // throws instead of nulling them again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvMessage = null;
    target.timestamp = null;
    target.icon = null;
    target.buttonUpdateContent = null;
  }
}
