/*
 * Scales a drawable to cover the padded area, then anchors it at one of nine slots through an
 * image matrix. The slot comes from a styled attribute at construction or from
 * setImageDrawableAtPosition. updateMatrix runs after each of those and whenever setFrame reports
 * a non-empty size, and it does nothing until a drawable and a size are both known.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PositionImageView extends BaseImageView {
    private final Matrix matrix;
    private final float[] matrixValues;

    private int viewWidth, viewHeight;

    /**
     * Set true once setImageDrawableAtPosition has placed a drawable.
     */
    public boolean positioned;
    private int position;

    public PositionImageView(final Context context) {
        this(context, null);
    }

    public PositionImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PositionImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.matrix = new Matrix();
        this.matrixValues = new float[9];
        this.viewWidth = 0;
        this.viewHeight = 0;

        TypedArray arr = context.obtainStyledAttributes(attrs, com.evleno.R.styleable.SPPositionImageView);
        // The first styled attribute, or -1 when it is absent, is mapped to a slot by
        // PositionUtils; the updateMatrix call that follows returns early because no size is known
        // yet.
        if (arr.length() > 0) {
            int position = arr.getInt(0, -1);
            setScaleType(ImageView.ScaleType.MATRIX);
            this.position = PositionUtils.getPositionValue(position);
            updateMatrix();
        }
        arr.recycle();
    }

    /**
     * Reporting opaque tells the framework this view covers everything behind it.
     */
    @Override
    public boolean isOpaque() {
        return true;
    }

    public void setImageDrawableAtPosition(final Drawable background, final int position) {
        this.positioned = true;
        setScaleType(ImageView.ScaleType.MATRIX);
        this.position = position;
        super.setImageDrawable(background);
        updateMatrix();
    }

    private void updateMatrix() {
        // Nothing is done until layout has supplied a size, a drawable is set and MATRIX mode is
        // active.
        if (getDrawable() == null || viewWidth == 0 || viewHeight == 0 || getScaleType() != ImageView.ScaleType.MATRIX) {
            return;
        }

        final int drawableWidth = getDrawable().getIntrinsicWidth();
        final int drawableHeight = getDrawable().getIntrinsicHeight();
        // A zero intrinsic side would divide by zero in the scale below, so no matrix is applied.
        if (drawableWidth == 0 || drawableHeight == 0) {
            return;
        }
        final int maxWidth = this.viewWidth - getPaddingStart() - getPaddingEnd();
        final int maxHeight = this.viewHeight - getPaddingTop() - getPaddingBottom();

        float scale;
        // Cross-multiplying compares aspect ratios without division. A relatively wider drawable
        // is scaled to the height and overflows sideways; otherwise it is scaled to the width.
        // Example: 400x100 into 200x200 gives 80000 > 20000, so the scale is 2 and the drawn size
        // is 800x200.
        if (drawableWidth * maxHeight > maxWidth * drawableHeight) {
            //snap to top and bottom
            scale = (float) maxHeight / drawableHeight;
        } else {
            //snap to left and right
            scale = (float) maxWidth / drawableWidth;
        }
        float transX = 0;
        float transY = 0;

        // Slots follow the same layout as LogoImageView. Offsets may be negative and crop the
        // overflow: in the example, slot 1 gives a transX of -300.
        switch (this.position) {
            case 1:
                transX = 0.5f * (maxWidth - drawableWidth * scale);
                transY = 0.5f * (maxHeight - drawableHeight * scale);
                break;

            case 2:
                transX = 0.5f * (maxWidth - drawableWidth * scale);
                transY = 0;
                break;

            case 3:
                transX = 0.5f * (maxWidth - drawableWidth * scale);
                transY = maxHeight - drawableHeight * scale;
                break;

            case 4:
                transX = 0;
                transY = 0.5f * (maxHeight - drawableHeight * scale);
                break;

            case 5:
                transX = maxWidth - drawableWidth * scale;
                transY = 0.5f * (maxHeight - drawableHeight * scale);
                break;

            case 6:
                transX = 0;
                transY = 0;
                break;

            case 7:
                transX = maxWidth - drawableWidth * scale;
                transY = 0;
                break;

            case 8:
                transX = 0;
                transY = maxHeight - drawableHeight * scale;
                break;

            case 9:
                transX = maxWidth - drawableWidth * scale;
                transY = maxHeight - drawableHeight * scale;
                break;
        }

        this.matrix.getValues(this.matrixValues);
        this.matrixValues[Matrix.MSCALE_X] = scale;
        this.matrixValues[Matrix.MSCALE_Y] = scale;
        this.matrixValues[Matrix.MTRANS_X] = transX;
        this.matrixValues[Matrix.MTRANS_Y] = transY;
        matrix.setValues(matrixValues);
        setImageMatrix(matrix);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        int viewWidth = r - l;
        int viewHeight = b - t;

        // Zero-size frames are ignored, so the last valid size and matrix survive a collapsed
        // layout pass.
        if (viewWidth > 0 && viewHeight > 0) {
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
            updateMatrix();
        }

        return changed;
    }

}
