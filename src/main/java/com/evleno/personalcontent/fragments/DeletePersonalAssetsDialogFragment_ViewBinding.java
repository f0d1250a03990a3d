/*
 * Connects the delete dialog's views to its fields and its cancel and remove buttons to its
 * methods, and unbind undoes all of this. The constructor looks up each view by id, passing a text
 * that names the field or method it serves. It keeps the two button views so their listeners can
 * be removed later. unbind clears the target reference first, so a second call finds null and
 * throws.
 */
package com.evleno.personalcontent.fragments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ClickListener;
import app.ui.ViewFinder;

public class DeletePersonalAssetsDialogFragment_ViewBinding implements Unbinder {
    private DeletePersonalAssetsDialogFragment target;

    private View cancelView;
    private View removeView;

    public DeletePersonalAssetsDialogFragment_ViewBinding(final DeletePersonalAssetsDialogFragment target, View source) {
        this.target = target;

        View view;
        // Fills the fragment's three view fields; onPostExecute in the fragment depends on these
        // being set.
        target.progressbar = ViewFinder.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", ProgressBar.class);
        target.textViewRemoveMessage = ViewFinder.findRequiredViewAsType(source, R.id.textview_remove_message, "field 'textViewRemoveMessage'", TextView.class);
        target.buttonPanel = ViewFinder.findRequiredView(source, R.id.buttonPanel, "field 'buttonPanel'");
        // The cancel and remove buttons are kept in fields only so unbind can detach their
        // listeners.
        view = ViewFinder.findRequiredView(source, R.id.button_cancel, "method 'cancel'");
        this.cancelView = view;

        // Forwards a click on the cancel button to the fragment's cancel method.
        view.setOnClickListener(new ClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.cancel();
            }
        });

        view = ViewFinder.findRequiredView(source, R.id.button_remove, "method 'onRemoveClicked'");
        this.removeView = view;

        // Forwards a click on the remove button to the fragment's onRemoveClicked method, which
        // saves the nodes and dismisses the dialog.
        view.setOnClickListener(new ClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onRemoveClicked();
            }
        });
    }

    @Override
    public final void unbind() {
        // The target is copied to a local variable before being set to null, so the fields can
        // still be cleared through the copy.
        DeletePersonalAssetsDialogFragment localTarget = this.target;
        if (localTarget == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            localTarget.progressbar = null;
            localTarget.textViewRemoveMessage = null;
            localTarget.buttonPanel = null;
            // Removing the listeners stops clicks from reaching a fragment whose views have been
            // cleared.
            this.cancelView.setOnClickListener(null);
            this.cancelView = null;
            this.removeView.setOnClickListener(null);
            this.removeView = null;
        }
    }
}
