/*
 * Full-window transparent container for a ToolTipView. Any touch hides the tooltip with animation.
 * The touch reaches children only when it lands inside the anchor view's bounds; elsewhere it is
 * consumed.
 */
package app.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.FrameLayout;

final class ToolTipOverlay extends FrameLayout
{
	private Rect hitRect = new Rect();
	private int[] screenLocation = new int[2];
	private ToolTipView toolTipView;

	ToolTipOverlay(final ToolTipView toolTipView, final Context context)
	{
		super(context);
		this.toolTipView = toolTipView;
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev)
	{
		toolTipView.hide(true);
		// pass events on only if the tooltip's anchor was touched
		toolTipView.anchorView.getDrawingRect(hitRect);
		toolTipView.anchorView.getLocationOnScreen(screenLocation);
		// getDrawingRect is in the anchor's own coordinates; offsetting by its on-screen location
		// converts it to screen coordinates before the touch point is tested.
		hitRect.offset(screenLocation[0], screenLocation[1]);
		if (hitRect.contains((int) ev.getX(), (int) ev.getY()))
		{
			return super.dispatchTouchEvent(ev);
		}
		else
		{
			return true;
		}
	}
}
