/*
 * Sets the fragment's viewPager field from the R.id.viewpager view of an inflated layout and
 * clears it again on unbind; a second unbind throws IllegalStateException.
 */
package com.evleno.content.asset.fragments;

import android.view.View;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ScrollLockView;
import app.ui.ViewFinder;

public class MultipleAssetsFragment_ViewBinding implements Unbinder {
  private MultipleAssetsFragment fragment;

  public MultipleAssetsFragment_ViewBinding(MultipleAssetsFragment fragment, View source) {
    this.fragment = fragment;

    fragment.viewPager = ViewFinder.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ScrollLockView.class);
  }

  @Override
  public final void unbind() {
    MultipleAssetsFragment fragment = this.fragment;
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.viewPager = null;
  }
}
