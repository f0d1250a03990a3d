/*
 * Binds the fragment's stub, empty view and compose button from the inflated view, and routes
 * compose-button clicks to onClickCompose. Unbind clears those fields and the click listener, and
 * may run only once.
 */
package com.evleno.showcasereports.fragments;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewStub;

import com.evleno.R;
import com.evleno.fragments.CardViewFragment_ViewBinding;

import app.ui.ClickListener;
import app.ui.ViewFinder;

public class ShowcaseReportsFragment_ViewBinding extends CardViewFragment_ViewBinding {
  private ShowcaseReportsFragment fragment;

  private View composeView;

  public ShowcaseReportsFragment_ViewBinding(final ShowcaseReportsFragment fragment, View source) {
    super(fragment, source);

    this.fragment = fragment;

    fragment.viewStubNotEnabled = ViewFinder.findViewOfType(source, R.id.stub_not_enabled, "field 'viewStubNotEnabled'", ViewStub.class);
    fragment.emptyView = ViewFinder.findView(source, R.id.emptyview, "field 'emptyView'");
    View view;
    view = ViewFinder.findView(source, R.id.fab_compose, "field 'fabCompose' and method 'onClickCompose'");
    fragment.fabCompose = ViewFinder.castView(view, R.id.fab_compose, "field 'fabCompose'", FloatingActionButton.class);
    // Kept so unbind can remove the click listener after the fragment field is cleared.
    composeView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clickedView) {
        fragment.onClickCompose();
      }
    });
  }

  @Override
  public final void unbind() {
    ShowcaseReportsFragment fragment = this.fragment;
    // A null fragment means unbind already ran; a second call throws.
    if (fragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.fragment = null;

    fragment.viewStubNotEnabled = null;
    fragment.emptyView = null;
    fragment.fabCompose = null;

    // Detaching the listener stops the button from holding a reference to the fragment after
    // unbinding.
    composeView.setOnClickListener(null);
    composeView = null;

    super.unbind();
  }
}
