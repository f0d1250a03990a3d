/*
 * Holds a label as either a literal string or a string resource id and writes it into a TextView.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

public class TextSpec {
    private String text;
    /**
     * -1 marks that no resource id was given.
     */
    private int textResId = -1;

    public TextSpec(int resId) {
        this.textResId = resId;
    }

    public TextSpec(String text) {
        this.text = text;
    }

    /**
     * A non-null literal wins over the resource id. If neither is set, for example after new
     * TextSpec(null), the view's text is cleared to empty.
     */
    public final void applyText(TextView textView) {
        if (text != null) {
            textView.setText(text);
        } else if (textResId != -1) {
            textView.setText(textResId);
        } else {
            textView.setText("");
        }
    }

    /**
     * Uses the same precedence but sets the view GONE when there is nothing to show. It returns
     * whether the view was made visible.
     */
    public final boolean applyTextVisible(TextView textView) {
        if (text != null) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
            return true;
        } else if (textResId != -1) {
            textView.setText(textResId);
            textView.setVisibility(View.VISIBLE);
            return true;
        } else {
            textView.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Returns null for instances built from a resource id.
     */
    public String toString() {
        return text;
    }
}
