/*
 * Connects LoginActivity to the views under a root view. Three views are assigned to its fields,
 * and three clickable views get listeners that call its handlers. References to the clickable
 * views are held here so unbind can detach the listeners after the activity's fields are cleared.
 * A second unbind throws because the target is already null.
 */
package com.evleno.login.activity;

import android.view.View;

import butterknife.Unbinder;

import com.evleno.R;
import com.evleno.login.education.views.EducationView;

import app.ui.ViewFinder;
import app.ui.ClickListener;

public class LoginActivity_ViewBinding implements Unbinder {

    private LoginActivity target;

    private View buttonDemoView;
    private View buttonLoginView;
    private View buttonPrivacyPolicyView;

    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        // This lookup is checked against EducationView because the activity's field has that type.
        target.educationView = ViewFinder.findRequiredViewAsType(source, R.id.educationview, "field 'educationView'", EducationView.class);
        target.wrapperButtons = ViewFinder.findRequiredView(source, R.id.wrapper_buttons, "field 'wrapperButtons'");
        view = ViewFinder.findRequiredView(source, R.id.button_demo, "field 'buttonDemo' and method 'onDemoClicked'");
        target.buttonDemo = view;
        buttonDemoView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public final void doClick(View v) {
                target.onDemoClicked();
            }
        });
        // The login and privacy buttons have no field in the activity, so only this binding keeps
        // them, for use when unbinding.
        view = ViewFinder.findRequiredView(source, R.id.button_login, "method 'onLoginClicked'");
        buttonLoginView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public final void doClick(View v) {
                target.onLoginClicked();
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.button_privacy_policy, "method 'onPrivacyPolicyClicked'");
        buttonPrivacyPolicyView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public final void doClick(View v) {
                target.onPrivacyPolicyClicked();
            }
        });
    }

    @Override
    public final void unbind() {
        LoginActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before the fields, so the guard above catches any later call.
        this.target = null;

        target.educationView = null;
        target.wrapperButtons = null;
        target.buttonDemo = null;

        buttonDemoView.setOnClickListener(null);
        buttonDemoView = null;
        buttonLoginView.setOnClickListener(null);
        buttonLoginView = null;
        buttonPrivacyPolicyView.setOnClickListener(null);
        buttonPrivacyPolicyView = null;
    }
}
