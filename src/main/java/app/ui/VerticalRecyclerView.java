/*
 * RecyclerView that always lists its items in a single top-to-bottom column. Every constructor
 * chains to the three-argument one, which installs a vertical, non-reversed LinearLayoutManager.
 * Menu changes are ignored.
 */
package app.ui;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class VerticalRecyclerView extends RecyclerView implements MenuAwareView {

    public VerticalRecyclerView(Context context) {
        this(context, null);
    }

    public VerticalRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRecyclerView(Context context, AttributeSet s, int defStyle) {
        super(context, s, defStyle);

        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public final void onMenuChanged(MenuBuilder menu) {
    }
}
