/*
 * Platform EditTextPreference that hides the soft keyboard when its dialog closes and pins the
 * editor's text to the top-start corner. @Keep stops code shrinking from removing or renaming the
 * class.
 */
package com.evleno.settings.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

@Keep
public class EditTextPreference extends android.preference.EditTextPreference
{
	public EditTextPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public EditTextPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// force the keyboard to hide
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// getDialog() is read before super.onDismiss, which clears the preference's dialog
		// reference.
		super.onDismiss(dialog);
	}

	@Override
	protected void onBindDialogView(View view)
	{
		super.onBindDialogView(view);
		getEditText().setGravity(Gravity.TOP | Gravity.START);
	}
}
