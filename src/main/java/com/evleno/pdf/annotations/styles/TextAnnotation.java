/*
 * Text annotation of type 3. It is drawn by rendering its TextAnnotationView translated to the
 * first point. Two points are always present: syncHandles refreshes them from the view's bounds
 * before JSON or parcel output. savedText is the baseline for hasChanged. The view's left handle
 * drives extendTo through pressX/pressY.
 */
package com.evleno.pdf.annotations.styles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import app.ui.AnnotationSizes;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.R;
import com.evleno.pdf.annotations.Annotation;
import com.evleno.pdf.annotations.TextAnnotationView;

import app.ui.AnnotationController;
import app.ui.TextHelper;

@SuppressLint("ParcelCreator")
public class TextAnnotation extends Annotation
{
	private static float[]	textSizes;

	public static final float[] getTextSizes(final Context context)
	{
		if (null==textSizes)
		{
			// scaledDensity, so sizes follow the user's font scale as well as screen density.
			final float density = context.getResources().getDisplayMetrics().scaledDensity;
			textSizes = new float[] { density*10, density*21, density*32 };

		}
		return textSizes;
	}

	public final static int[]	sizeLabels	= new int[]
								{	R.string.annotation_text_small,
									R.string.annotation_text_medium,
									R.string.annotation_text_large
								};

	public TextAnnotation(final Context context)
	{
		super( 3, AnnotationSizes.forType( context, 3));
		// Creates the two points that syncHandles and extendTo read by index.
		points.add( new PointF( 0, 0));
		points.add( new PointF( 0, 0));
		savedPoints.add( new PointF( 0, 0));
		savedPoints.add( new PointF( 0, 0));
	}

	/************************************************************************************
	 *											*
	 *	Fields	/###@						 		*
	 *											*
	 ***********************************************************************************/



	public final Rect	hitBounds	= new Rect();
	public String		text		= "";

	/**
	 * Null until loaded from JSON or a parcel; hasChanged treats null with empty text as
	 * unchanged.
	 */
	private String		savedText	= null;

	public TextAnnotationView	view;



	/************************************************************************************
	 *											*
	 *	GETTERS & SETTERS	/###@							*
	 *											*
	 ***********************************************************************************/
	public final void setText(final String text)
	{
		// Equal text neither stores nor notifies, which ends the round trip with the view's
		// onTextChanged.
		if (!TextUtils.equals( this.text, text))
		{
			// Empty input is stored as "".
			this.text = TextHelper.isEmpty( text) ? "" : text;
			if (null != changeListener) changeListener.onChanged();
		}
	}
	public final TextAnnotationView getView(final Context context, final AnnotationController annotator)
	{
		// Created once and cached; later calls return it even with a different context or
		// annotator.
		if (null == view)
		{
			view = new TextAnnotationView( context);
			view.setAnnotation( this);
			view.setAnnotator( annotator);
		}
		return view;
	}



	/************************************************************************************
	 *											*
	 *	Annotation overrides	/###@						 		*
	 *											*
	 ***********************************************************************************/
	@Override
	public final boolean hasNoPoints()
	{
		// Empty text counts as having no points.
		return TextUtils.isEmpty( text) || super.hasNoPoints();
	}
	@Override
	public final boolean hasChanged()
	{
		if (null == this.savedText && this.text.isEmpty()) return false;	// empty text vs null is not a change
		// Otherwise a change reported by the superclass wins, and text is compared only after it.
		if (super.hasChanged()) return true;
		return !TextUtils.equals( text, savedText);
	}
	@Override
	public final boolean setColor(final int color)
	{
		if (super.setColor( color))
		{
			if (null != view) view.updateView();
			return true;
		}
		return false;
	}
	@Override
	public final boolean startAt(float x, float y)
	{
		// Clamps negative coordinates to zero, so (-5, 12) becomes (0, 12).
		if (super.startAt( x < 0 ? 0 : x, y < 0 ? 0 : y))
		{
			if (null != view) view.requestLayout();
			return true;
		}
		return false;
	}
	@Override
	public final boolean isStroke()
	{
		return false;
	}
	@Override
	public final void draw(final Canvas cvs, final Paint pnt)
	{
		if (null != view)
		{
			final int save = cvs.save();
			// Moves the origin to the first point so the view draws there.
			cvs.translate( getFirstPoint().x, getFirstPoint().y);
			view.draw( cvs);
			cvs.restoreToCount( save);
		}
	}
	@Override
	public final boolean setSize(float size)
	{
		if (super.setSize( size))
		{
			if (null != view) view.updateView();
			return true;
		}
		return false;
	}
	public float	pressX = -1, pressY = -1;
	@Override
	public final void extendTo(final float x, final float y)
	{
		// Relative move: with point 0 at (50,60), anchor (100,100) and a move to (110,95), it
		// calls startAt(60,55) and the anchor becomes (110,95).
		if (this.pressX >= 0 && this.pressY >= 0)
		{
			startAt( this.points.get( 0).x + (x - pressX), this.points.get( 0).y + (y - pressY));
			pressX = x;
			pressY = y;
		}
		else
		{
			startAt( x, y);
		}
	}


	/************************************************************************************
	 *											*
	 *	METODS HERENCIA	/###@									*
	 *											*
	 ***********************************************************************************/
	@Override
	public final void readFromJson(final Context context, final JsonObject jo, final RectF pdfBounds)
	{
		super.readFromJson( context, jo, pdfBounds);
		try
		{
			// A missing text member, or one that is not a primitive, gives "".
			this.text = jo.has( "text") ? jo.getAsJsonPrimitive( "text").getAsString() : "";
		}
		catch (final ClassCastException cce)
		{
			this.text = "";
		}
		// The loaded text becomes the baseline for hasChanged.
		this.savedText = this.text;
	}
	@Override
	public final JsonElement toJson(final RectF pdfBounds)
	{
		// Refreshes the points from the view before the superclass serialises them.
		syncHandles();
		final JsonObject jo = (JsonObject) super.toJson( pdfBounds);
		jo.addProperty( "text", TextHelper.isEmpty( text) ? "" : text);
		return jo;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
	@Override
	public void readFromParcel(final Parcel data)
	{
		// Drops the constructor's placeholder points before super.readFromParcel runs.
		points.clear();
		savedPoints.clear();
		super.readFromParcel( data);
		// The read order must match writeToParcel: the superclass data, then text, then savedText.
		text = data.readString();
		savedText = data.readString();
	}
	private void syncHandles()
	{
		if (null != view)
		{
			final RectF rect = view.getTextBounds();
			points.get( 0).set( rect.left, rect.top);
			// The right edge is offset by 10.
			points.get( 1).set( rect.right + 10, rect.bottom);
			// After this, savedPoints and points share the same PointF objects.
			savedPoints.set( 0, points.get( 0));
			savedPoints.set( 1, points.get( 1));
		}
	}
	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		// Same sync as toJson, so the parcel holds the view's current bounds.
		syncHandles();
		super.writeToParcel( dest, flags);
		dest.writeString( text);
		dest.writeString( savedText);
	}

}
