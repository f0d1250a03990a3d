/*
 * Reads the view's progressDrawable from its style attributes, rebuilds it through tileify and
 * installs the rebuilt drawable on the bar, so loadFromAttributes must run before getTileBitmap
 * returns anything. tileify walks layer drawables recursively. Each bitmap layer becomes a rounded
 * shape painted with a repeating shader. The progress and secondary-progress layers are also
 * wrapped in left-anchored horizontal clips, so the bar's level decides how much of them shows.
 */
package app.ui;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

/**
 * Makes a progress bar's bitmap drawables repeat horizontally (one tile per star of a rating bar)
 * and keeps the tile bitmap, whose width sets the bar's measured width.
 */
final class BitmapHelper {
    private static final int[] ATTRS = {android.R.attr.progressDrawable};

    private final ProgressBar view;
    private Bitmap tileBitmap;

    BitmapHelper(ProgressBar view) {
        this.view = view;
    }

    void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        // defStyleRes is 0, so only the style attribute and the XML attributes supply the
        // drawable; index 0 below is progressDrawable, the single entry of ATTRS.
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
        Drawable drawable = a.getDrawable(0);
        if (drawable != null) {
            view.setProgressDrawable(tileify(drawable, false));
        }
        // The TypedArray must be recycled once read.
        a.recycle();
    }

    Bitmap getTileBitmap() {
        return tileBitmap;
    }

    private Drawable tileify(Drawable drawable, boolean clip) {
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;
            int count = layers.getNumberOfLayers();
            Drawable[] tiled = new Drawable[count];
            for (int i = 0; i < count; i++) {
                int id = layers.getId(i);
                // Only the two progress layers are clipped; the background layer is drawn whole.
                tiled[i] = tileify(layers.getDrawable(i), id == android.R.id.progress || id == android.R.id.secondaryProgress);
            }
            LayerDrawable result = new LayerDrawable(tiled);
            for (int i = 0; i < count; i++) {
                // The ids are copied so ProgressBar can still find its progress layers by id in
                // the new LayerDrawable.
                result.setId(i, layers.getId(i));
            }
            return result;
        }
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Only the first bitmap met, in layer order, is kept.
            if (tileBitmap == null) {
                tileBitmap = bitmap;
            }
            ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(new float[]{5, 5, 5, 5, 5, 5, 5, 5}, null, null));
            // REPEAT tiles the bitmap along x; CLAMP stretches its edge rows along y instead of
            // repeating it.
            shape.getPaint().setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP));
            return clip ? new ClipDrawable(shape, Gravity.LEFT, ClipDrawable.HORIZONTAL) : shape;
        }
        // Drawables of any other type are returned unchanged.
        return drawable;
    }
}
