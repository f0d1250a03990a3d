/*
 * View that paints an optional drawable over everything else it draws, loaded from a resource id.
 * The id is cached so that setting the same one again does nothing, and 0 removes the overlay.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A View that can draw a Drawable on top of its content.
 */
public class TopDrawableView extends View {

    protected int topDrawableId = 0;
    private Drawable topDrawable;

    public TopDrawableView(Context context) {
        this(context, null);
    }

    public TopDrawableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopDrawableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super.dispatchDraw places the overlay above any content. Its bounds are
        // recomputed from the canvas size on every draw, with a third of the width as the last
        // argument.
        super.dispatchDraw(canvas);
        if (topDrawable != null) {
            //noinspection SuspiciousNameCombination
            DrawableUtils.setDrawableBounds(topDrawable, 0, 0, canvas.getWidth(),
                canvas.getHeight(), canvas.getWidth() / 3);

            topDrawable.draw(canvas);
        }
    }

    public void setTopDrawable(int drawableId) {
        // Skipping an unchanged id avoids reloading the drawable and an extra invalidate.
        if (topDrawableId == drawableId) {
            return;
        }
        topDrawableId = drawableId;
        if (topDrawableId == 0) {
            topDrawable = null;
        } else {
            topDrawable = DrawableLoader.getDrawable(getContext(), topDrawableId);
        }
        // Requests a redraw so that dispatchDraw shows or drops the overlay.
        invalidate();
    }
}
