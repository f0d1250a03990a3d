package app.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/** The app's pull-to-refresh layout: a SwipeRefreshLayout. */
public class AppSwipeRefreshLayout extends SwipeRefreshLayout {
    public AppSwipeRefreshLayout(Context context) {
        super(context);
    }

    public AppSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The refresh callback under the name its callers use. */
    public interface RefreshListener extends OnRefreshListener {
    }
}
