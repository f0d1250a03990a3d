/*
 * Connects a DownloadView to its inflated layout. The constructor looks up each required child by
 * id, stores it in the view's fields and routes clicks on the retry and cancel children to retry()
 * and cancel(). unbind reverses all of that and may run only once; a second call throws.
 */
package com.evleno.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.AnimatedProgressBar;
import app.ui.ClickListener;
import app.ui.FileThumbnailView;
import app.ui.ViewFinder;

public class DownloadView_ViewBinding implements Unbinder {
  private DownloadView target;

  private View retryView;
  private View cancelView;

  public DownloadView_ViewBinding(final DownloadView target, View source) {
    this.target = target;

    target.progressContainer = ViewFinder.findRequiredViewAsType(source, R.id.progress_container, "field 'progressContainer'", ViewGroup.class);
    target.progressBar = ViewFinder.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", AnimatedProgressBar.class);
    target.iconView = ViewFinder.findRequiredViewAsType(source, R.id.icon, "field 'iconView'", FileThumbnailView.class);
    target.textViewStatus = ViewFinder.findRequiredViewAsType(source, R.id.status, "field 'textViewStatus'", TextView.class);
    target.textViewFilename = ViewFinder.findRequiredViewAsType(source, R.id.filename, "field 'textViewFilename'", TextView.class);
    View view;
    // The retry child is both a field and a click target, while the cancel child is kept only here
    // so its listener can be cleared.
    view = ViewFinder.findRequiredView(source, R.id.retry, "field 'viewRetry' and method 'retry'");
    target.viewRetry = view;
    retryView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public final void doClick(View view) {
        target.retry();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.cancel, "method 'cancel'");
    cancelView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public final void doClick(View view) {
        target.cancel();
      }
    });
  }

  @Override
  public final void unbind() {
    DownloadView target = this.target;
    // Clearing target first marks the binding as used, so a repeated unbind fails at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressContainer = null;
    target.progressBar = null;
    target.iconView = null;
    target.textViewStatus = null;
    target.textViewFilename = null;
    target.viewRetry = null;

    // Removing the listeners drops their references to the target view.
    retryView.setOnClickListener(null);
    retryView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
