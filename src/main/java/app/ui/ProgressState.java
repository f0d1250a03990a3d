/*
 * Paints a progress arc inside the drawable's bounds, 2dp thick, in the app's teal. Callers write
 * running and progress directly; that does not redraw by itself, so they must invalidate
 * afterwards. Alpha and colour filter are applied to the paint, and each of those setters asks for
 * a redraw.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.evleno.R;

/**
 * A ring that fills clockwise from the top with progress (0..1); it draws only while running.
 */
public final class ProgressState extends Drawable {
    public boolean running;
    public float progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ProgressState(Context context) {
        paint.setStyle(Paint.Style.STROKE);
        // Multiplying by density turns 2dp into pixels. For example, 2 × 3.0 gives 6 px.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        paint.setColor(ColorCompat.getColor(context, R.color.evleno_teal_main));
    }

    @Override
    public void draw(Canvas canvas) {
        if (!running) {
            return;
        }
        // Half the stroke lies outside the path, so the oval is shrunk by that half to keep the
        // ring inside its bounds. For example, a 6 px stroke needs a 3 px inset.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(getBounds());
        oval.inset(inset, inset);
        // -90 degrees starts the arc at the top. For example, progress 0.25 sweeps 90 degrees and
        // ends at the right-hand side.
        canvas.drawArc(oval, -90f, 360f * progress, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The arc covers only part of the bounds, so the drawable reports itself as translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
