/*
 * Builds a dark grey horizontal row with a white text label followed by a clear icon; callers
 * supply the label text and the listener that the icon alone receives.
 */
package app;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleno.R;

/**
 * A filter tag: its label and a delete control. Only the delete control takes clicks.
 */
public class CloseableTagButton extends LinearLayout {
    private final TextView label;
    private final ImageView delete;

    public CloseableTagButton(Context context) {
        this(context, null);
    }

    public CloseableTagButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.DKGRAY);
        // Converts 8dp to pixels with the display density and truncates the result; at density 2.0
        // this gives 16px, and at 1.5 it gives 12px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        // The left side gets the full padding and the other three sides get half, by integer
        // division, so 16px gives 8px there.
        setPadding(padding, padding / 2, padding / 2, padding / 2);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        addView(label);
        delete = new ImageView(context);
        delete.setImageResource(R.drawable.ic_clear_white_24dp);
        addView(delete);
    }

    public void setLabel(CharSequence text) {
        label.setText(text);
    }

    public void setOnDeleteClicked(OnClickListener listener) {
        delete.setOnClickListener(listener);
    }
}
