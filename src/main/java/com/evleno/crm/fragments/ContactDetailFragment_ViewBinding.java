/*
 * Looks up the required crm_contact_content view in the fragment's root and stores it in
 * contactContent, and clears that field again on unbind.
 */
package com.evleno.crm.fragments;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

public class ContactDetailFragment_ViewBinding implements Unbinder {
  private ContactDetailFragment target;

  public ContactDetailFragment_ViewBinding(ContactDetailFragment target, View source) {
    this.target = target;

    target.contactContent = ViewFinder.findRequiredViewAsType(source, R.id.crm_contact_content, "field 'contactContent'", ViewGroup.class);
  }

  @Override
  public final void unbind() {
    ContactDetailFragment target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactContent = null;
  }
}
