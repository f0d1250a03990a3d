/*
 * Connects DownloadOriginalFileFragment to its layout. The constructor assigns the message,
 * progress bar and two button fields, and installs click listeners that forward to onClickCancel
 * and onClickTryAgain. The button views are also kept in their own fields, so unbind can remove
 * those listeners after clearing the target's fields.
 */
package com.evleno.content.channelnodes.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ClickListener;
import app.ui.ProgressBarBase;
import app.ui.ViewFinder;

public class DownloadOriginalFileFragment_ViewBinding implements Unbinder {
  private DownloadOriginalFileFragment target;

  /**
   * Kept so unbind can detach the listener after target.buttonCancel has been nulled.
   */
  private View cancelButtonView;

  private View tryAgainButtonView;

  public DownloadOriginalFileFragment_ViewBinding(final DownloadOriginalFileFragment target,
      View source) {
    this.target = target;

    View view;
    target.textViewMessage = ViewFinder.findRequiredViewAsType(source, R.id.message, "field 'textViewMessage'", TextView.class);
    target.progressBar = ViewFinder.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBarBase.class);
    view = ViewFinder.findRequiredView(source, R.id.button_cancel_original_download, "field 'buttonCancel' and method 'onClickCancel'");
    // The view found by id is cast to Button, so one lookup serves both the field and the click
    // listener.
    target.buttonCancel = ViewFinder.castView(view, R.id.button_cancel_original_download, "field 'buttonCancel'", Button.class);
    cancelButtonView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCancel();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.button_try_again, "field 'buttonTryAgain' and method 'onClickTryAgain'");
    target.buttonTryAgain = ViewFinder.castView(view, R.id.button_try_again, "field 'buttonTryAgain'", Button.class);
    tryAgainButtonView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTryAgain();
      }
    });
  }

  @Override
  public final void unbind() {
    DownloadOriginalFileFragment target = this.target;
    // Calling unbind twice throws, because target is null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewMessage = null;
    target.progressBar = null;
    target.buttonCancel = null;
    target.buttonTryAgain = null;

    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    tryAgainButtonView.setOnClickListener(null);
    tryAgainButtonView = null;
  }
}
