/*
 * Fills a PasscodeView's text, delete and done view fields from a source view hierarchy and sends
 * clicks on the done view to onDoneClicked. The constructor does all the binding, and unbind
 * undoes it by clearing the three fields and detaching the done view's listener. unbind may be
 * called once per binding.
 */
package com.evleno.passcode.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;
import app.ui.ClickListener;

public class PasscodeView_ViewBinding implements Unbinder {
    private PasscodeView target;
    private View doneView;

    public PasscodeView_ViewBinding(PasscodeView target, View source) {
        this.target = target;

        target.textViewPin = ViewFinder.findRequiredViewAsType(source, R.id.textview_passcode, "field 'textViewPin'", TextView.class);
        target.deleteButton = ViewFinder.findRequiredViewAsType(source, R.id.button_passcode_del, "field 'deleteButton'", ImageView.class);
        // The done view is found once and kept in doneView so that unbind can later remove the
        // click listener set here.
        View doneView = ViewFinder.findRequiredView(source, R.id.button_passcode_done, "field 'doneButton' and method 'onDoneClicked'");
        target.doneButton = ViewFinder.castView(doneView, R.id.button_passcode_done, "field 'doneButton'", ImageView.class);
        this.doneView = doneView;
        doneView.setOnClickListener(new ClickListener() {
            @Override
            public final void doClick(View view) {
                target.onDoneClicked();
            }
        });
    }

    @Override
    public final void unbind() {
        // target is nulled by the first unbind, so a second call ends here with an exception.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        PasscodeView target = this.target;
        this.target = null;

        target.textViewPin = null;
        target.deleteButton = null;
        target.doneButton = null;

        // Clearing the listener drops the anonymous ClickListener, which holds the target it calls
        // onDoneClicked on.
        this.doneView.setOnClickListener(null);
        this.doneView = null;
    }
}
