/*
 * Draws a progress ring as a stroked arc. When spinning is false, onDraw sweeps clockwise from the
 * top by the share of currentValue between startValue and completeValue. When it is true, onDraw
 * draws a fixed 90-degree arc at spinAngle, which the main-thread animationHandler advances
 * through message 0 that reposts itself. setProgress stops the spin and sets the value; attaching
 * to a window restarts the loop while spinning is set, and detaching stops it.
 */
package com.evleno.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.evleno.R;

/**
 * The upload ring of a personal content item: an arc from startValue to currentValue out of
 * completeValue (percent). While spinning, animationHandler turns a short arc by message 0.
 */
public class CircularProgressBar extends View {
    public boolean spinning;
    public int startValue = 0;
    public int currentValue = 0;
    public int completeValue = 100;
    private int spinAngle;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public final Handler animationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (spinning) {
                // Each tick adds twelve degrees about every 16 ms, so 30 ticks make a turn in
                // roughly half a second; the modulo keeps the angle in 0..359.
                spinAngle = (spinAngle + 12) % 360;
                invalidate();
                sendEmptyMessageDelayed(0, 16);
            }
        }
    };

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // A 4 dp stroke in pixels: at density 2 it is 8 px.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(ContextCompat.getColor(context, R.color.evleno_teal_main));
    }

    /**
     * Shows value; one outside startValue..completeValue is refused with IllegalArgumentException.
     */
    public void setProgress(int value) {
        // With the default range 0..100, a value of 100 is accepted and 101 throws.
        if (value < startValue || value > completeValue) {
            throw new IllegalArgumentException("Progress " + value + " is outside " + startValue + ".." + completeValue);
        }
        spinning = false;
        animationHandler.removeMessages(0);
        currentValue = value;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (spinning) {
            // Any pending tick is cleared first so that only one reposting loop runs.
            animationHandler.removeMessages(0);
            animationHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the pending tick is removed, so spinning stays set and a later attach resumes the
        // spin.
        animationHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the path, so a half-stroke inset keeps the whole ring inside
        // the view.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (spinning) {
            canvas.drawArc(bounds, spinAngle, 90, false, paint);
        } else {
            // For example, 25 out of 0..100 sweeps 90 degrees, from the top (-90) clockwise to the
            // right side.
            float sweep = 360f * (currentValue - startValue) / (completeValue - startValue);
            canvas.drawArc(bounds, -90, sweep, false, paint);
        }
    }
}
