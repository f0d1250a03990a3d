/*
 * Draws a logo through an image matrix. Each time setFrame runs, it shrinks the drawable if needed
 * to fit within half the padded width and height, then translates it to one of nine anchor slots
 * chosen by position. setLogo only stores the slot and drawable; the matrix is recomputed in
 * setFrame alone.
 */
package app.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LogoImageView extends BaseImageView {
    private final Matrix matrix;
    private final float[] matrixValues;

    private int viewWidth, viewHeight;

    /**
     * Anchor slot from 1 to 9, defaulting to 1 (centre); any other value matches no case and
     * leaves both offsets at 0.
     */
    public int position;

    public LogoImageView(final Context context) {
        this(context, null);
    }

    public LogoImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LogoImageView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        this.matrix = new Matrix();
        this.matrixValues = new float[9];
        this.viewWidth = 0;
        this.viewHeight = 0;
        this.position = 1;

        // MATRIX mode makes the view draw with the matrix built in setFrame instead of fitting the
        // drawable itself.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public void setLogo(final Drawable logo, final int logoPosition) {
        this.position = logoPosition;
        super.setImageDrawable(logo);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        this.viewWidth = r - l;
        this.viewHeight = b - t;

        if (getDrawable() != null) {
            final int drawableWidth = getDrawable() != null ? getDrawable().getIntrinsicWidth() : 0;
            final int drawableHeight = getDrawable() != null ? getDrawable().getIntrinsicHeight() : 0;
            final int maxWidth = this.viewWidth - getPaddingStart() - getPaddingEnd();
            final int maxHeight = this.viewHeight - getPaddingTop() - getPaddingBottom();

            float scale = 1.0f;
            final int maxLogoWidth = maxWidth / 2;
            final int maxLogoHeight = maxHeight / 2;
            // Each side may take at most half the padded space; if either side exceeds it, the
            // smaller ratio is used so the aspect ratio is kept. Example: padded 400x200 and a
            // 300x50 logo give limits 200x100 and ratios 0.667 and 2, so the scale is 0.667 and
            // the logo is 200x33.
            if (drawableWidth > maxLogoWidth || drawableHeight > maxLogoHeight) {
                //logo needs to be scaled
                float widthScale = (float) maxLogoWidth / drawableWidth;
                float heightScale = (float) maxLogoHeight / drawableHeight;
                scale = Math.min(widthScale, heightScale);
            }
            final int logoWidth = (int) (drawableWidth * scale);
            final int logoHeight = (int) (drawableHeight * scale);

            float transX = 0;
            float transY = 0;

            // Slots: 1 centre, 2 top centre, 3 bottom centre, 4 left middle, 5 right middle, 6
            // top-left, 7 top-right, 8 bottom-left, 9 bottom-right; offsets use the padded width
            // and height.
            switch (this.position) {
                case 1:
                    transX = 0.5f * (maxWidth - logoWidth);
                    transY = 0.5f * (maxHeight - logoHeight);
                    break;

                case 2:
                    transX = 0.5f * (maxWidth - logoWidth);
                    transY = 0;
                    break;

                case 3:
                    transX = 0.5f * (maxWidth - logoWidth);
                    transY = maxHeight - logoHeight;
                    break;

                case 4:
                    transX = 0;
                    transY = 0.5f * (maxHeight - logoHeight);
                    break;

                case 5:
                    transX = maxWidth - logoWidth;
                    transY = 0.5f * (maxHeight - logoHeight);
                    break;

                case 6:
                    transX = 0;
                    transY = 0;
                    break;

                case 7:
                    transX = maxWidth - logoWidth;
                    transY = 0;
                    break;

                case 8:
                    transX = 0;
                    transY = maxHeight - logoHeight;
                    break;

                case 9:
                    transX = maxWidth - logoWidth;
                    transY = maxHeight - logoHeight;
                    break;
            }

            // Current matrix values are read first, so only the scale and translation entries are
            // overwritten.
            matrix.getValues(matrixValues);
            matrixValues[Matrix.MTRANS_X] = transX;
            matrixValues[Matrix.MTRANS_Y] = transY;
            matrixValues[Matrix.MSCALE_Y] = scale;
            matrixValues[Matrix.MSCALE_X] = scale;
            matrix.setValues(matrixValues);
            setImageMatrix(matrix);
        }

        return changed;
    }

}
