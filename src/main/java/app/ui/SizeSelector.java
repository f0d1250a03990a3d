/*
 * A vertical popup of round buttons, one per size. Each button shows an oval GradientDrawable of
 * that diameter in pixels, filled with the item color. Buttons are built when the view is attached
 * and the child count differs from the number of sizes. Each carries its size as a Float tag,
 * which onClick passes to the listener. setSize marks the button whose size equals the current one
 * as activated. setItemColor repaints every button through updateItemColors, which subclasses
 * override along with createItemView.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evleno.R;

public class SizeSelector extends LinearLayout implements View.OnClickListener
{
    public interface OnSizeSelectedListener
    {
        void onSizeSelected(float size);
    }

    protected final int strokeWidth;

    protected float[] sizes;

    protected float size;

    private int itemColor;

    private OnSizeSelectedListener listener;

    public SizeSelector(final Context context, final float[] sizes, final OnSizeSelectedListener listener)
    {
        super(context);
        setOrientation(VERTICAL);
        setBackground(ColorCompat.getDrawable(getContext(), R.drawable.bt_bg_popupmenu));
        // Two density-independent pixels rounded to the nearest pixel; at density 2.625 this is
        // (int) 5.75 = 5.
        strokeWidth =
            (int) (2 * getResources().getDisplayMetrics().density + 0.5F);
        itemColor = Color.BLACK;
        this.sizes = sizes;
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (sizes != null && getChildCount() != sizes.length) {
            removeAllViews();
            for (int i = 0; i < sizes.length; i++) {
                addView(createItemView(i));
            }
        }
    }

    /**
     * Leaves sizes and the listener null and the item color 0, so no buttons are built on attach.
     * setSize must not be called once children exist, because it indexes sizes.
     */
    public SizeSelector(Context context)
    {
        super(context);
        strokeWidth =
            (int) (2 * getResources().getDisplayMetrics().density + 0.5F);
    }

    public void setItemColor(int itemColor)
    {
        if (this.itemColor != itemColor) {
            this.itemColor = itemColor;
            updateItemColors();
        }
    }

    public int getItemColor()
    {
        return itemColor;
    }

    public void setSize(float size)
    {
        // Uses exact float comparison, and size starts at 0, so a first call with 0 does nothing.
        // Children are matched to sizes by index, which holds because onAttachedToWindow adds them
        // in array order.
        if (this.size != size) {
            this.size = size;
            for (int i = 0, count = getChildCount(); i < count; i++) {
                getChildAt(i).setActivated(this.size == sizes[i]);
            }
        }
    }

    protected View createItemView(int i)
    {
        final ImageButton result = (ImageButton) LayoutInflater.from(getContext()).inflate(R.layout.griditem_annotation_size, SizeSelector.this, false);

        result.setOnClickListener(this);
        result.setTag(sizes[i]);
        result.setActivated(size == sizes[i]);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setSize((int) sizes[i], (int) sizes[i]);
        // A white item gets a light gray outline instead of a white one; every other color is
        // outlined in itself.
        drawable.setStroke(strokeWidth, itemColor == Color.WHITE ? Color.LTGRAY : getItemColor());
        drawable.setColor(getItemColor());
        result.setImageDrawable(drawable);
        return result;
    }

    protected void updateItemColors()
    {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View view = getChildAt(i);
            if (!(view instanceof ImageButton)) {
                continue;
            }
            ImageButton button = (ImageButton) view;
            // The cast relies on createItemView having set a GradientDrawable on each button.
            GradientDrawable drawable = (GradientDrawable) button.getDrawable();
            drawable.setStroke(strokeWidth, itemColor == Color.WHITE ? Color.LTGRAY : getItemColor());
            drawable.setColor(getItemColor());
            button.invalidate();
        }
    }

    @Override
    public void onClick(View v)
    {
        if (listener != null) {
            listener.onSizeSelected((Float) v.getTag());
        }
    }
}
