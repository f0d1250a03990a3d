/*
 * Action bar layout that acts as a drop target. It accepts every drag, draws a translucent white
 * overlay while a drag is over it, and passes drops to a registered listener. The listener's
 * return value becomes the drop result.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.DragEvent;

public class DragAwareActionBarLayout extends ButtonBase {

    private final Paint highlightPaint;
    private DropListener dropListener;
    private boolean dragOver = false;
    /**
     * Display density, used to turn the overlay's bottom inset from dp into pixels.
     */
    private float density = this.getResources().getDisplayMetrics().density;

    public DragAwareActionBarLayout(Context context) {
        this(context, null);
    }

    public DragAwareActionBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragAwareActionBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.highlightPaint = new Paint();
        this.highlightPaint.setStyle(Paint.Style.FILL);
        this.highlightPaint.setColor(Color.WHITE);
        // Alpha 75 of 255 makes the overlay about 29% opaque.
        this.highlightPaint.setAlpha(75);
    }

    public void setOnActionBarParentDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to EXACTLY the size offered, whatever mode the parent used, so the
        // base class measures against a fixed height.
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Be okay with any data
                return true;
            case DragEvent.ACTION_DRAG_ENTERED:
                this.dragOver = true;
                this.invalidate();
                // The framework ignores the return value for entered, exited and ended, so falling
                // through to false has no effect.
                break;

            case DragEvent.ACTION_DRAG_EXITED:
            case DragEvent.ACTION_DRAG_ENDED:
                this.dragOver = false;
                this.invalidate();
                break;
            case DragEvent.ACTION_DROP:
                if (this.dropListener != null) {
                    return this.dropListener.onDrop();
                } else {
                    // Without a listener, the drop is reported as not handled.
                    return false;
                }
        }

        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.dragOver) {
            // The overlay is inset 1 pixel at the top and sides and 3dp at the bottom; at density
            // 2 its bottom edge sits 6 pixels above the view's bottom.
            canvas.drawRect(1, 1, canvas.getWidth() - 1, canvas.getHeight() - (3 * this.density), this.highlightPaint);
        }

        // The overlay is drawn before super, so the layout's own content paints on top of it.
        super.onDraw(canvas);
    }

    public interface DropListener {
        boolean onDrop();
    }

}
