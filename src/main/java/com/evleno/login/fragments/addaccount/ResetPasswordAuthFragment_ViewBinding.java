/*
 * Finds the reset-password form's four text fields, progress bar and reset button in an inflated
 * view and assigns them to the fragment's fields. A click on the button calls resetPassword.
 * unbind clears all six fields and removes the click listener. It may be called only once, because
 * target is nulled first and a second call throws.
 */
package com.evleno.login.fragments.addaccount;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ClickListener;
import app.ui.ViewFinder;

public class ResetPasswordAuthFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, and a null value marks the bindings as already released.
     */
    private ResetPasswordAuthFragment target;

    private View viewResetPassword;

    public ResetPasswordAuthFragment_ViewBinding(final ResetPasswordAuthFragment target, View source) {
        this.target = target;

        View view;
        target.editTextUsername = ViewFinder.findViewAsType(source, R.id.edittext_login_username, "field 'editTextUsername'", EditText.class);
        target.editTextPasswordOld = ViewFinder.findViewAsType(source, R.id.edittext_login_password_old, "field 'editTextPasswordOld'", EditText.class);
        target.editTextPasswordNew = ViewFinder.findViewAsType(source, R.id.edittext_login_password_new, "field 'editTextPasswordNew'", EditText.class);
        target.editTextPasswordNewConfirm = ViewFinder.findViewAsType(source, R.id.edittext_login_password_new_confirm, "field 'editTextPasswordNewConfirm'", EditText.class);
        target.progressBar = ViewFinder.findViewAsType(source, R.id.progressbar_login_resetpassword, "field 'progressBar'", ProgressBar.class);
        // The button stays a plain View, so anything with this id may be bound, with no type
        // check.
        view = ViewFinder.findView(source, R.id.button_reset_password, "field 'buttonResetPassword' and method 'resetPassword'");
        target.buttonResetPassword = view;
        // A separate reference so unbind can detach the listener after target.buttonResetPassword
        // is nulled.
        viewResetPassword = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.resetPassword();
            }
        });
    }

    @Override
    public final void unbind() {
        final ResetPasswordAuthFragment target = this.target;
        // A second unbind fails at once, before any view is touched.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.editTextUsername = null;
        target.editTextPasswordOld = null;
        target.editTextPasswordNew = null;
        target.editTextPasswordNewConfirm = null;
        target.progressBar = null;
        target.buttonResetPassword = null;

        // The listener is removed last, through the reference kept at bind time.
        viewResetPassword.setOnClickListener(null);
        viewResetPassword = null;
    }
}
