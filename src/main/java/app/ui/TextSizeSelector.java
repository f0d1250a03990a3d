/*
 * A SizeSelector whose items are text buttons. Each button shows the string resource from labels
 * at the same index, with its text sized in pixels to the matching entry of sizes and a light gray
 * shadow whose radius is strokeWidth. labels must be at least as long as sizes. Recoloring changes
 * only the text color, since these buttons carry no oval drawable.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.evleno.R;

public final class TextSizeSelector extends SizeSelector
{
    private int[] labels;

    public TextSizeSelector(Context context, float[] sizes, int[] labels, OnSizeSelectedListener listener)
    {
        super(context, sizes, listener);
        this.labels = labels;
    }

    /**
     * Leaves labels null; because sizes is also null, no buttons are ever created.
     */
    public TextSizeSelector(Context context)
    {
        super(context);
    }

    @Override
    protected final View createItemView(int i)
    {
        final Button result = (Button) LayoutInflater.from(getContext()).inflate(R.layout.griditem_annotation_text_size, TextSizeSelector.this, false);

        result.setOnClickListener(this);
        result.setTag(sizes[i]);
        result.setText(getResources().getString(labels[i]));
        result.setTextColor(getItemColor());
        result.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizes[i]);
        result.setShadowLayer(strokeWidth, 0, 0, Color.LTGRAY);
        result.setActivated(size == sizes[i]);
        return result;
    }

    @Override
    protected final void updateItemColors()
    {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View view = getChildAt(i);
            if (!(view instanceof Button)) {
                continue;
            }
            Button button = (Button) view;
            button.setTextColor(getItemColor());
            button.invalidate();
        }
    }

}
