/*
 * Wires ForcedDemoActivity's fields and click handlers to the views under a root view, and undoes
 * that in unbind. The constructor looks up three views that must exist and stores them in the
 * activity's fields. It also keeps its own references to the two clickable views, so unbind can
 * detach their listeners after the fields are cleared.
 */
package com.evleno.login.activity;

import android.view.View;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;
import app.ui.ClickListener;

public class ForcedDemoActivity_ViewBinding implements Unbinder {

    private ForcedDemoActivity target;

    /**
     * These are held apart from the activity's fields so that the listeners can still be removed
     * after those fields are nulled.
     */
    private View buttonDemoView;
    private View buttonPrivacyPolicyView;

    public ForcedDemoActivity_ViewBinding(final ForcedDemoActivity target, View source) {
        this.target = target;

        View view;
        view = ViewFinder.findRequiredView(source, R.id.button_continue, "field 'buttonDemo' and method 'onClickContinue'");
        target.buttonDemo = view;
        buttonDemoView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClickContinue();
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.button_privacy_policy, "field 'buttonPrivacyPolicy' and method 'onPrivacyPolicyClicked'");
        target.buttonPrivacyPolicy = view;
        buttonPrivacyPolicyView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public final void doClick(View v) {
                target.onPrivacyPolicyClicked();
            }
        });
        // The progress bar gets no listener, so the binding keeps no reference of its own for it.
        target.progressBar = ViewFinder.findRequiredView(source, R.id.progressbar, "field 'progressBar'");
    }

    @Override
    public final void unbind() {
        ForcedDemoActivity target = this.target;
        // The target is set to null on the first call. A second unbind therefore fails at once
        // instead of touching fields that are already cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.buttonDemo = null;
        target.buttonPrivacyPolicy = null;
        target.progressBar = null;

        buttonDemoView.setOnClickListener(null);
        buttonDemoView = null;
        buttonPrivacyPolicyView.setOnClickListener(null);
        buttonPrivacyPolicyView = null;
    }
}
