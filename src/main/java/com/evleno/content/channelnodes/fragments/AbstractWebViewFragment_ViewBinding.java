/*
 * Binds AbstractWebViewFragment's three view fields from a root view by id, and clears them again
 * in unbind.
 */
package com.evleno.content.channelnodes.fragments;

import android.view.View;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.SPWebView;
import app.ui.SnapHamburgerView;
import app.ui.ViewFinder;

public class AbstractWebViewFragment_ViewBinding implements Unbinder {
  private AbstractWebViewFragment target;

  public AbstractWebViewFragment_ViewBinding(AbstractWebViewFragment target, View source) {
    this.target = target;

    target.webView = ViewFinder.findRequiredViewAsType(source, R.id.webview, "field 'webView'", SPWebView.class);
    target.overlayView = ViewFinder.findRequiredView(source, R.id.overlay, "field 'overlayView'");
    // The hamburger view uses the optional lookup, which is why the fragment null-checks it before
    // registering its click listener.
    target.evlenoHamburgerView = ViewFinder.findOptionalViewAsType(source, R.id.showpadhamburgerview, "field 'evlenoHamburgerView'", SnapHamburgerView.class);
  }

  @Override
  public void unbind() {
    AbstractWebViewFragment target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.overlayView = null;
    target.evlenoHamburgerView = null;
  }
}
