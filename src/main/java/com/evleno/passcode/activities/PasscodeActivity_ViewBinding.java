/*
 * Fills PasscodeActivity's two bound fields by looking up required views by id under the given
 * root, and sets them back to null on unbind.
 */
package com.evleno.passcode.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;
import com.evleno.passcode.views.PasscodeView;

import app.ui.ViewFinder;

public class PasscodeActivity_ViewBinding implements Unbinder
{
    private PasscodeActivity target;

    public PasscodeActivity_ViewBinding(PasscodeActivity target, View source)
    {
        this.target = target;

        target.passcodeTitle = ViewFinder.findRequiredView(source, R.id.textview_passcode_error, "field 'passcodeTitle'", TextView.class);
        target.passcodeView = ViewFinder.findRequiredView(source, R.id.passcode_view, "field 'passcodeView'", PasscodeView.class);
    }

    @Override
    public final void unbind()
    {
        PasscodeActivity target = this.target;
        // Because target is cleared after the first unbind, a second call throws instead of
        // passing silently.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.passcodeTitle = null;
        target.passcodeView = null;
    }
}
