package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evleno.R;

/**
 * A recipient chip (layout view_contact_chip): a rounded box holding the address as one line of text.
 */
public class ContactChipView extends FrameLayout {
    public TextView textView;

    public ContactChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(R.id.textview_contact_chip);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }
}
