/*
 * Keeps a TextAnnotation and its on-screen editor in step: an EditText between two drag handles,
 * laid out as this LinearLayout. Typing is copied into the annotation by onTextChanged. Focus on
 * the text field sets the annotation's initialized flag, which updateView reads to show or hide
 * the handles and the soft keyboard. Handle touches are mapped through the annotator's transform:
 * the left handle moves the annotation through extendTo, anchored by pressX/pressY, and the right
 * handle widens the text field. setAnnotation and setAnnotator must be called before touches
 * arrive, because onInterceptTouchEvent and onTouch use both without null checks.
 */
package com.evleno.pdf.annotations;

import android.content.Context;
import android.graphics.RectF;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;
import com.evleno.pdf.annotations.styles.TextAnnotation;

import app.ui.AnnotationController;
import app.ui.ViewUtils;

public class TextAnnotationView extends LinearLayout implements TextWatcher, View.OnFocusChangeListener, View.OnTouchListener
{


	/************************************************************************************
	 *											*
	 *	Fields										*
	 *											*
	 ***********************************************************************************/
	public TextAnnotation	annotation;
	@BindView(R.id.text_field)
	EditText				textField;
	@BindView(R.id.handle_left)
	public View				leftHandle;
	@BindView(R.id.handle_right)
	public View				rightHandle;
	private AnnotationController	annotator;
	/**
	 * Reused buffer for each touch: it holds the raw screen x,y, then mapPoints overwrites it in
	 * place with the transformed point.
	 */
	private float[]			touchPoints	= new float[2];
	/**
	 * X of the right handle's down event in the handle's own coordinates; each move measures the
	 * width change from this value.
	 */
	private float			rightHandleStartX;
	/**
	 * Two handle widths plus the minimum text width, returned by getMinimumWidth.
	 */
	private int				minWidth;




	/************************************************************************************
	 *											*
	 *	Constructors	/###@									*
	 *											*
	 ***********************************************************************************/
	public TextAnnotationView(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	public TextAnnotationView(final Context context)
	{
		this(context, null);
	}
	public TextAnnotationView(final Context context, final AttributeSet attrs, final int styles)
	{
		super(context, attrs, styles);
		final View view = LayoutInflater.from( context).inflate( R.layout.view_text_annotation, this);
		ButterKnife.bind( this);
		// Shifting left by one doubles the handle width, one handle per side; for example, 24px
		// handles and a 48px minimum text width give 24*2+48 = 96px.
		minWidth = (context.getResources().getDimensionPixelSize( R.dimen.text_annotation_handle_width) << 1)
			+ context.getResources().getDimensionPixelSize( R.dimen.text_annotation_minimum_text_width);

		textField.addTextChangedListener( this);
		textField.setOnFocusChangeListener( this);
		leftHandle.setOnTouchListener( this);
		rightHandle.setOnTouchListener( this);

		// Inflating with this as root returns this view, so the pivot is placed on the view
		// itself. Scaling then keeps the top-left corner fixed, which matches getTextBounds adding
		// scaled widths to getX()/getY().
		view.setPivotX( 0);
		view.setPivotY( 0);
	}




	/************************************************************************************
	 *											*
	 *	TextWatcher Implementation	/###@									*
	 *											*
	 ***********************************************************************************/
	@Override
	public void afterTextChanged(final Editable s)          {}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start,
			final int count, final int after)
	{
		;
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before,
			final int count)
	{
		// The whole current text is copied. When updateView writes the annotation's text back,
		// setText sees an equal string and does nothing, so the two never loop.
		if (null != annotation) annotation.setText( textField.getText().toString());
	}




	/************************************************************************************
	 *											*
	 *	OnFocusChangeListener Implementation	/###@							*
	 *											*
	 ***********************************************************************************/
	@Override
	public void onFocusChange(final View view, final boolean isFocused)
	{
		if (view== textField)
		{
			if (null != annotation)
			{
				// Focus decides editing mode. Gaining focus also reports the annotation to its
				// callback.
				annotation.initialized = isFocused;
				if (isFocused && null != annotation.callback) annotation.callback.onAnnotation( annotation);
			}
			updateView();
		}
	}




	/************************************************************************************
	 *											*
	 *	Methods										*
	 *											*
	 ***********************************************************************************/
	public void setAnnotation(final TextAnnotation annotation)
	{
		this.annotation = annotation;
		updateView();
	}
	public void setAnnotator(final AnnotationController annotator)
	{
		this.annotator = annotator;
	}
	public final void updateView()
	{
		if (null != annotation)
		{
			// INVISIBLE rather than GONE keeps the handles' space, so leaving edit mode does not
			// change the layout width.
			ViewUtils.setVisibilityAll( annotation.initialized ? View.VISIBLE : View.INVISIBLE, leftHandle, rightHandle);
			textField.setText( annotation.text);
			textField.setTextColor( annotation.getColor());
			textField.setTextSize( TypedValue.COMPLEX_UNIT_PX, annotation.size);
			// Vertical padding is a tenth of the text size, rounded (size 45px gives 5px).
			// Horizontal padding is about 1dp (density 2.75 gives 3px).
			final int padding = (int) (annotation.size / 10f + 0.5f),
				hpad = (int) (getContext().getResources().getDisplayMetrics().density + 0.5f);
			textField.setPadding( hpad, padding, hpad, padding);

			if (annotation.initialized)
			{
				// The keyboard is requested only when the field actually took focus.
				if (null != textField && textField.requestFocus())
				{
					final InputMethodManager imm = (InputMethodManager) textField.getContext().getSystemService( Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput( textField, InputMethodManager.SHOW_IMPLICIT);
				}
				// Puts the caret after the last character.
				textField.setSelection( textField.length());
			}
			else if (null != textField)
			{
				final Context context = textField.getContext();
				final IBinder token = textField.getWindowToken();
				// A detached view has no window token, and hiding the keyboard needs one.
				if (null != context && null != token)
				{
					final InputMethodManager imm = (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow( token, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event)
	{
		// While not editing, every touch is taken from the children (text field and handles)
		// before they see it. While editing, the children receive them.
		return !annotation.initialized;
	}
	@Override
	public boolean onTouch(final View view, final MotionEvent event)
	{
		// Raw screen coordinates are used so the point stays stable while the view itself moves or
		// resizes under the finger.
		touchPoints[0] = event.getRawX();
		touchPoints[1] = event.getRawY();
		annotator.getTransform().mapPoints( touchPoints);
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				if (view == leftHandle)
				{
					// Records the anchor that extendTo needs for relative moves.
					annotation.pressX = touchPoints[0];
					annotation.pressY = touchPoints[1];
				}
				else if (view == rightHandle) rightHandleStartX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				if (view == leftHandle)
				{
					// Resetting to -1 makes a later extendTo fall back to an absolute startAt.
					annotation.pressX = -1;
					annotation.pressY = -1;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Example: width 200, down at x=10, move to x=30 gives width 220. The start x is
				// kept from the down event.
				if (view == leftHandle)	annotation.extendTo( touchPoints[0], touchPoints[1]);
				else if (view == rightHandle) textField.setWidth( (int) (textField.getWidth() + (event.getX() - rightHandleStartX)));
		}
		// Consumes every event on both handles.
		return true;
	}
	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom)
	{
		// Makes getX()/getY() equal the laid-out position, which getTextBounds reads.
		setX( left);
		setY( top);
		super.onLayout( changed, left, top, right, bottom);
	}
	@Override
	public int getMinimumWidth()
	{
		return minWidth;
	}
	public final RectF getTextBounds()
	{
		final RectF rect = new RectF();
		// Spans from the end of the left handle to the end of the text field, scaled by the view's
		// scale. For example, x=100, handle 20, field 200, scale 1.5 gives left 130 and right 430.
		rect.set( getX() + leftHandle.getWidth() * getScaleX(), getY(), getX() + (leftHandle.getWidth() + textField.getWidth()) * getScaleX(), getY()+textField.getHeight()*getScaleY());
		annotator.getTransform().mapRect( rect);
		return rect;
	}
}
