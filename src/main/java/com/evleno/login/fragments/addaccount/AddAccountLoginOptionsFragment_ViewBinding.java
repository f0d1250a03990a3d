/*
 * Links the login-options fragment's container field to the view with id wrapper_login_options and
 * clears that link on unbind. The target is nulled before the field is cleared, so any second
 * unbind throws.
 */
package com.evleno.login.fragments.addaccount;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

public class AddAccountLoginOptionsFragment_ViewBinding implements Unbinder {
    private AddAccountLoginOptionsFragment target;

    public AddAccountLoginOptionsFragment_ViewBinding(AddAccountLoginOptionsFragment target, View source) {
        this.target = target;

        target.mOptionsContainer = ViewFinder.findRequiredViewAsType(source, R.id.wrapper_login_options, "field 'mOptionsContainer'", ViewGroup.class);
    }

    @Override
    public final void unbind() {
        AddAccountLoginOptionsFragment target = this.target;
        // A null target means unbind already ran once, so the repeat call fails loudly.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mOptionsContainer = null;
    }
}
