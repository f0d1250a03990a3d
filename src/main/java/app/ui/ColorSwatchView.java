/*
 * Shows one color swatch as a round SwatchDrawable with an optional check mark, and reports its
 * color to a listener when tapped. The full constructor inflates the layout and sets everything
 * up. The one-argument constructor only reads the screen density, so such a view has no swatch or
 * listener and ignores clicks.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evleno.R;

//view that will display a given swatch and allow for highlighting and selection


public final class ColorSwatchView extends FrameLayout implements View.OnClickListener {

    private int colorValue;

    private ImageView swatchImage;
    private ImageView checkMark;

    private OnSwatchSelectedListener listener;
    private final float density;

    public interface OnSwatchSelectedListener {
        void onSwatchSelected(int val);
    }

    public ColorSwatchView(Context context, int colorVal, boolean isSelected, OnSwatchSelectedListener listener) {
        super(context);

        // Density lets SwatchDrawable turn its stroke width from dp into pixels.
        density = context.getResources().getDisplayMetrics().density;
        colorValue = colorVal;
        this.listener = listener;

        LayoutInflater.from(context).inflate(R.layout.view_color_picker_swatch, this);
        swatchImage = (ImageView) findViewById(R.id.color_picker_swatch);
        checkMark = (ImageView) findViewById(R.id.color_picker_check_mark);

        swatchImage.setImageDrawable(new SwatchDrawable(colorValue, density));

        if (isSelected) {
            checkMark.setVisibility(VISIBLE);
        } else {
            checkMark.setVisibility(GONE);
        }

        this.setOnClickListener(this);
    }

    public ColorSwatchView(Context context) {
        super(context);
        this.density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public final void onClick(View v) {
        if (listener != null) {
            // Reports the color value this view was built with, not a value read back from the
            // drawable.
            listener.onSwatchSelected(colorValue);
        }
    }
}
