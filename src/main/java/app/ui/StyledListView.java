/*
 * A ListView whose one- and two-argument constructors pass the theme's listViewStyle as the
 * default style attribute, so code-built instances take the same theme styling.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * {@link ListView} that defaults to the theme's {@code listViewStyle}.
 */
public class StyledListView extends ListView {
	public StyledListView(Context context) {
		this(context, null);
	}

	public StyledListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public StyledListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
