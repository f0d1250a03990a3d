/*
 * Fills TextAnnotationView's three bound children from source by id, and nulls them on unbind.
 * unbind works once: a second call throws IllegalStateException because the target was already
 * cleared.
 */
package com.evleno.pdf.annotations;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

public class TextAnnotationView_ViewBinding implements Unbinder
{
	private TextAnnotationView target;

	public TextAnnotationView_ViewBinding(TextAnnotationView target, View source)
	{
		this.target = target;

		target.textField = ViewFinder.findRequiredViewAsType( source, R.id.text_field, "field 'textField'", EditText.class);
		target.leftHandle = ViewFinder.findRequiredView( source, R.id.handle_left, "field 'leftHandle'");
		target.rightHandle = ViewFinder.findRequiredView( source, R.id.handle_right, "field 'rightHandle'");
	}

	@Override
	public final void unbind()
	{
		TextAnnotationView target = this.target;
		if (target == null) throw new IllegalStateException( "Bindings already cleared.");
		// Clearing the target first makes any repeat call fail at the check above.
		this.target = null;

		target.textField = null;
		target.leftHandle = null;
		target.rightHandle = null;
	}
}
