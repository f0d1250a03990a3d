/*
 * Adds no behaviour of its own. The three constructors pass the context, attributes and default
 * style attribute straight to AppCompatAutoCompleteTextView, matching the ways Android creates or
 * inflates a view.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatAutoCompleteTextView;

/** Base of the search field: an AppCompatAutoCompleteTextView. */
public class BaseAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    public BaseAutoCompleteTextView(Context context) {
        super(context);
    }

    public BaseAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
