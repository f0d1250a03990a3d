/*
 * Draws a text annotation's side handle: a vertical bar lineWidth wide down the full height at one
 * edge, plus a filled half-disc of diameter handleSize. The half-disc is centered on the bar's
 * inner edge at mid-height and bulges into the view. A direction attribute of 1 puts the bar on
 * the left; any other value, including the default 0, puts it on the right.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evleno.R;

public class TextAnnotationHandleView extends View
{
    private final float lineWidth;
    private final float handleSize;
    private final Paint paint;
    private final RectF arcBounds;
    private int direction;

    public TextAnnotationHandleView(Context context)
    {
        this(context, null);
    }

    public TextAnnotationHandleView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TextAnnotationHandleView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextAnnotationHandleView);
        this.direction = a.getInt(0,
            0);
        a.recycle();
        final Resources resources = getResources();
        lineWidth = resources.getDimension(R.dimen.text_annotation_line_width);
        handleSize = resources.getDimension(R.dimen.text_annotation_handle_ic_size);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ColorCompat.getColor(context, R.color.handles_text_annotation));
        paint.setShader(null);
        paint.setShadowLayer(0, 0, 0, 0);

        arcBounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Draw at four times the size, then scale down
        final int state = canvas.save();
        canvas.scale(1/4f, 1/4f);
        // Coordinates are multiplied by 4 to match the quarter scale. For a 40 pixel high view
        // with handleSize 24, y is 80 and radius is 48, which become 20 and 12 after scaling.
        final float y = 4 * getHeight() / 2.0f;
        final float radius = 4 * handleSize / 2.0f;
        final float x, left, right, bottomRight;
        final float sweep;
        if (direction == 1) {
            left = 0;
            right = 4 * lineWidth;
            bottomRight = right;
            sweep = 180;
        } else {
            left = 4 * getWidth() - 4 * lineWidth;
            right = 4 * getWidth();
            bottomRight = left;
            sweep = -180;
        }
        x = bottomRight;
        // The bar is drawn without antialiasing so its straight edges stay crisp, while the arc is
        // antialiased.
        paint.setAntiAlias(false);
        canvas.drawRect(left, 0, right, 4 * getHeight(), paint);
        arcBounds.set(x - radius, y - radius, x + radius, y + radius);
        paint.setAntiAlias(true);
        // Starting at the top (-90 degrees), a clockwise sweep of 180 covers the right half of the
        // circle and a sweep of -180 covers the left half. Drawing with the center closes the arc
        // into a half-disc.
        canvas.drawArc(arcBounds, -90, sweep, true, paint);
        canvas.restoreToCount(state);
    }
}
