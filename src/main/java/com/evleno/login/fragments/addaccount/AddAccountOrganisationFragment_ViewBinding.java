/*
 * Connects the organisation fragment's text field, continue button and progress bar to their
 * views. It also routes continue-button clicks to onContinueClicked through a ClickListener. The
 * button is kept in continueButton so unbind can detach the listener as well as null the three
 * fragment fields. The target is cleared first, so a second unbind throws.
 */
package com.evleno.login.fragments.addaccount;

import android.view.View;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ClickListener;
import app.ui.DrawableClickEditText;
import app.ui.ViewFinder;

public class AddAccountOrganisationFragment_ViewBinding implements Unbinder {
    private AddAccountOrganisationFragment target;

    private View continueButton;

    public AddAccountOrganisationFragment_ViewBinding(final AddAccountOrganisationFragment target, View source) {
        this.target = target;

        target.mEditTextOrganisation = ViewFinder.findRequiredViewAsType(source, R.id.edittext_organisation, "field 'mEditTextOrganisation'", DrawableClickEditText.class);

        View view = ViewFinder.findRequiredView(source, R.id.button_continue, "field 'mButtonContinue' and method 'onContinueClicked'");
        target.mButtonContinue = view;
        continueButton = view;
        // The click reaches the fragment through ClickListener.doClick, which calls the same
        // method the keyboard action uses.
        view.setOnClickListener(new ClickListener() {
            @Override
            public final void doClick(View button) {
                target.onContinueClicked();
            }
        });

        target.mProgressBar = ViewFinder.findRequiredView(source, R.id.progressbar_login_organisation, "field 'mProgressBar'");
    }

    @Override
    public final void unbind() {
        AddAccountOrganisationFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEditTextOrganisation = null;
        target.mButtonContinue = null;
        target.mProgressBar = null;

        // Detaching the listener drops its reference to the fragment through the button, which may
        // outlive the binding.
        continueButton.setOnClickListener(null);
        continueButton = null;
    }
}
