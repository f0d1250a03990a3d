/*
 * Binds LoadingShowcaseDataActivity's message, progress bar and button panel fields to views in
 * its layout, and routes clicks on the OK button to onClickOk, which finishes the activity. unbind
 * releases them once: it nulls target first, so a second call throws, then it clears the fields
 * and removes the click listener from the kept OK button view.
 */
package com.evleno.showcasereports.activities;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ClickListener;
import app.ui.ViewFinder;

public class LoadingShowcaseDataActivity_ViewBinding implements Unbinder {
    private LoadingShowcaseDataActivity target;

    private View buttonOkView;

    public LoadingShowcaseDataActivity_ViewBinding(final LoadingShowcaseDataActivity target, View source) {
        this.target = target;

        target.message = ViewFinder.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
        target.progressBar = ViewFinder.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
        target.buttonPanel = ViewFinder.findRequiredView(source, R.id.buttonPanel, "field 'buttonPanel'");
        // The OK button has no field on the activity, so its view is kept here only so that unbind
        // can detach the listener.
        View view = ViewFinder.findRequiredView(source, R.id.button_ok, "method 'onClickOk'");
        buttonOkView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClickOk();
            }
        });
    }

    @Override
    public final void unbind() {
        LoadingShowcaseDataActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.message = null;
        target.progressBar = null;
        target.buttonPanel = null;

        buttonOkView.setOnClickListener(null);
        buttonOkView = null;
    }
}
