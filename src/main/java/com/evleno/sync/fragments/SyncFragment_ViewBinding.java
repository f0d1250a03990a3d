/*
 * Connects a SyncFragment to its inflated layout. The constructor looks up the progress bar,
 * status text and wrapper views by id and stores them in the fragment's fields. It also wires
 * clicks on the cancel view to onClickCancel. unbind reverses this and may run only once per
 * binding.
 */
package com.evleno.sync.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.AnimatedProgressBar;
import app.ui.ClickListener;
import app.ui.ViewFinder;

public class SyncFragment_ViewBinding implements Unbinder {
    private SyncFragment fragment;
    /**
     * Kept so that unbind can remove the click listener it set.
     */
    private View cancelButton;

    public SyncFragment_ViewBinding(final SyncFragment target, View source) {
        fragment = target;

        target.progressBar = ViewFinder.findRequiredViewAsType(source, R.id.progressbar_update, "field 'progressBar'", AnimatedProgressBar.class);
        target.textStatus = ViewFinder.findRequiredViewAsType(source, R.id.textview_update_status, "field 'textStatus'", TextView.class);
        target.wrapper = ViewFinder.findRequiredView(source, R.id.wrapper_update, "field 'wrapper'");
        cancelButton = ViewFinder.findRequiredView(source, R.id.imageview_update_cancel, "method 'onClickCancel'");
        cancelButton.setOnClickListener(new ClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClickCancel();
            }
        });
    }


    @Override
    public final void unbind() {
        SyncFragment fragment = this.fragment;
        // A null fragment means unbind already ran, so a second call throws instead of clearing
        // the fields twice.
        if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
        this.fragment = null;

        fragment.progressBar = null;
        fragment.textStatus = null;
        fragment.wrapper = null;

        cancelButton.setOnClickListener(null);
        cancelButton = null;
    }
}
