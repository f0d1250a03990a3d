/*
 * Binds DemoActivity's view fields by ID from a root view and routes continue-button clicks to
 * onClickContinue. unbind reverses this exactly once: it nulls every bound field and removes the
 * click listener, and a second call throws IllegalStateException.
 */
package com.evleno.login.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ClickListener;
import app.ui.FilteredEditText;
import app.ui.TintedSwitch;
import app.ui.ViewFinder;

public class DemoActivity_ViewBinding implements Unbinder {
	private DemoActivity target;
	/**
	 * Kept separately so unbind can still clear the click listener after the activity's buttonDemo
	 * field is nulled.
	 */
	private View continueButton;

	public DemoActivity_ViewBinding(final DemoActivity target, View source) {
		this.target = target;

		target.spinner = ViewFinder.findRequiredViewAsType(source, R.id.spinner,
				"field 'spinner'", Spinner.class);
		target.editTextEmail = ViewFinder.findRequiredViewAsType(source,
				R.id.edittext_demo_email, "field 'editTextEmail'", EditText.class);
		View view = ViewFinder.findRequiredView(source, R.id.button_continue,
				"field 'buttonDemo' and method 'onClickContinue'");
		target.buttonDemo = view;
		continueButton = view;
		view.setOnClickListener(new ClickListener() {
			@Override
			public final void doClick(View p0) {
				target.onClickContinue();
			}
		});
		target.progressBar = ViewFinder.findRequiredView(source, R.id.progressbar,
				"field 'progressBar'");
		target.switchAcceptTerms = ViewFinder.findRequiredViewAsType(source,
				R.id.switch_accept_terms, "field 'switchAcceptTerms'", TintedSwitch.class);
		target.tvAcceptTermsCaption = ViewFinder.findRequiredViewAsType(source,
				R.id.tv_accept_terms_caption, "field 'tvAcceptTermsCaption'",
				FilteredEditText.class);
	}

	@Override
	public final void unbind() {
		DemoActivity activity = this.target;
		if (activity == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// Clearing target first makes any later unbind call fail fast.
		this.target = null;

		activity.spinner = null;
		activity.editTextEmail = null;
		activity.buttonDemo = null;
		activity.progressBar = null;
		activity.switchAcceptTerms = null;
		activity.tvAcceptTermsCaption = null;

		// Detaches the listener, which captures target, so the view no longer calls into the
		// activity.
		continueButton.setOnClickListener(null);
		this.continueButton = null;
	}
}
