/*
 * Connects the views of an inflated login layout to a fragment's fields and sends clicks on three
 * of those views to fragment methods, and unbind undoes all of it. The constructor finds each view
 * by id in source and assigns it to the target. It also keeps its own references to the three
 * clickable views, so unbind can still detach their listeners after the target's fields have been
 * cleared. unbind works once: it nulls target first, so a second call throws.
 */
package com.evleno.login.fragments.addaccount;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ClickListener;
import app.ui.ViewFinder;

public class AddEvlenoAccountFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind, and its null value is how unbind tells that
     * bindings are already gone.
     */
    private AddEvlenoAccountFragment target;

    private View viewButtonLogin;
    private View viewForgotPassword;
    private View viewForgotPasswordBack;

    public AddEvlenoAccountFragment_ViewBinding(final AddEvlenoAccountFragment target, View source) {
        this.target = target;

        View view;
        target.editTextUsername = ViewFinder.findViewAsType(source, R.id.edittext_login_username, "field 'editTextUsername'", EditText.class);
        target.editTextPassword = ViewFinder.findViewAsType(source, R.id.edittext_login_password, "field 'editTextPassword'", EditText.class);
        // This view serves as both a field and a click source, so it is looked up once, then cast
        // to TextView for the field and kept as a plain View for the listener.
        view = ViewFinder.findView(source, R.id.button_login, "field 'buttonLogin' and method 'onClickLogin'");
        target.buttonLogin = ViewFinder.castView(view, R.id.button_login, "field 'buttonLogin'", TextView.class);
        // Kept apart from target.buttonLogin because unbind nulls that field before it removes the
        // listener.
        viewButtonLogin = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onClickLogin();
            }
        });
        // Bound as a plain View with no type check, unlike the EditText fields above.
        target.textForgotPasswordSuccess = ViewFinder.findView(source, R.id.textview_login_forgot_password_success, "field 'textForgotPasswordSuccess'");
        view = ViewFinder.findView(source, R.id.textview_login_forgotpassword_back, "field 'buttonForgotPasswordBack' and method 'onClickForgotPasswordBack'");
        target.buttonForgotPasswordBack = view;
        viewForgotPasswordBack = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onClickForgotPasswordBack();
            }
        });
        view = ViewFinder.findView(source, R.id.textview_login_forgotpassword, "field 'buttonForgotPassword' and method 'onClickForgotPassword'");
        target.buttonForgotPassword = view;
        viewForgotPassword = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onClickForgotPassword();
            }
        });
        target.progressBar = ViewFinder.findView(source, R.id.progressbar_login_usernamepassword, "field 'progressBar'");
    }
    @Override
    public final void unbind() {
        final AddEvlenoAccountFragment target = this.target;
        // A second unbind, or one after a failed bind, ends here instead of touching fields that
        // are already cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.editTextUsername = null;
        target.editTextPassword = null;
        target.buttonLogin = null;
        target.textForgotPasswordSuccess = null;
        target.buttonForgotPasswordBack = null;
        target.buttonForgotPassword = null;
        target.progressBar = null;

        // Listeners are removed through this class's own references, since the target's fields
        // were set to null just above.
        viewButtonLogin.setOnClickListener(null);
        viewButtonLogin = null;
        viewForgotPasswordBack.setOnClickListener(null);
        viewForgotPasswordBack = null;
        viewForgotPassword.setOnClickListener(null);
        viewForgotPassword = null;
    }
}
