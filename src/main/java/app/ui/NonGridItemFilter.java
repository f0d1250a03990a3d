/*
 * Separator decoration that is turned off when the RecyclerView uses a grid layout.
 */
package app.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public final class NonGridItemFilter extends SeparatorItemDecoration {

 	@Override
 	public final boolean shouldDecorate(RecyclerView parent) {
 		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
 		// isInstance also matches GridLayoutManager subclasses and is false for a null manager,
 		// which keeps the decoration on.
 		return !GridLayoutManager.class.isInstance(layoutManager);
 	}

	public NonGridItemFilter(Context context, PositionFilter filter) {
		this(context, filter, (byte) 0);
	}

	/**
	 * The byte argument is ignored; a zero byte is passed on to the superclass constructor.
	 */
	private NonGridItemFilter(Context context, PositionFilter filter, byte unused) {
		super(context, filter, (byte) 0);
	}
}
