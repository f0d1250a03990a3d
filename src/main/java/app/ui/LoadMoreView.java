/*
 * Footer row with a progress bar and a message, centred and horizontal, with the same padding on
 * every side; it starts hidden and is shown or hidden through updateVisibility.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evleno.R;

public class LoadMoreView extends LinearLayout {
    private boolean canUpdateVisibility;
    public ProgressBar progressBar;
    public TextView messageView;

    public LoadMoreView(Context context) {
        this(context, null);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.view_loadmore, this);

        canUpdateVisibility = true;

        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_16);
        setPadding(padding, padding, padding, padding);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        messageView = (TextView) findViewById(R.id.message);

        updateVisibility(false);
    }

    /**
     * While this is false, updateVisibility leaves the current visibility untouched.
     */
    public void setCanUpdateVisibility(boolean can) {
        canUpdateVisibility = can;
    }

    /**
     * Hides with GONE so the row takes no space, and returns this so calls can be chained.
     */
    public final synchronized LoadMoreView updateVisibility(boolean visible) {
        if (canUpdateVisibility) {
            setVisibility(visible ? VISIBLE : GONE);
        }

        return this;
    }
}
