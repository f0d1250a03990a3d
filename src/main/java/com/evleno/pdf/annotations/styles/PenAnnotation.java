/*
 * Line annotation of type 1, with three stroke widths in density-scaled pixels.
 */
package com.evleno.pdf.annotations.styles;

import android.annotation.SuppressLint;
import android.content.Context;
import app.ui.AnnotationSizes;

import com.evleno.pdf.annotations.LineAnnotation;

@SuppressLint("ParcelCreator")
public class PenAnnotation extends LineAnnotation
{
	private static float[]	strokeWidths;

	public static final float[] getStrokeWidths(final Context context)
	{
		if (null==strokeWidths)
		{
			final float density = context.getResources().getDisplayMetrics().density;
			// Cached on the first call, so the density of that first context is the one used.
			strokeWidths = new float[] { density*4, density*8, density*13 };
			
		}
		return strokeWidths;
	}
	
	public PenAnnotation(final Context context)
	{
		super( 1, AnnotationSizes.forType( context, 1));
	}

}
