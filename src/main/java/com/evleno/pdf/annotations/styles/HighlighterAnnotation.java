/*
 * Line annotation of type 2 whose colour is drawn translucent, with three stroke widths in
 * density-scaled pixels.
 */
package com.evleno.pdf.annotations.styles;

import android.annotation.SuppressLint;
import android.content.Context;
import app.ui.AnnotationSizes;

import com.evleno.pdf.annotations.LineAnnotation;

@SuppressLint("ParcelCreator")
public class HighlighterAnnotation extends LineAnnotation
{
	private static float[]	strokeWidths;

	public static final float[] getStrokeWidths(final Context context)
	{
		if (null==strokeWidths)
		{
			final float density = context.getResources().getDisplayMetrics().density;
			// Computed once and cached in a static, so later calls ignore their context's density.
			strokeWidths = new float[] { density*13, density*20, density*32 };

		}
		return strokeWidths;
	}

	public HighlighterAnnotation(final Context context)
	{
		super( 2, AnnotationSizes.forType( context, 2));
	}

	@Override
	public final int getColor()
	{
		// Keeps the RGB and forces alpha to 0x66 (102/255), so 0xFFFF0000 becomes 0x66FF0000.
		return 0x66000000 + (super.getColor() & 0xffffff);
	}
}
