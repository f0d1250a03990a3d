/*
 * Tints the activity's toolbar with its disabled menu items when run; initToolbar posts it to the
 * next animation frame.
 */
package app.ui;

public final class PostLayoutRunnable implements Runnable
{
	private BaseActivity activity;

	public PostLayoutRunnable(BaseActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		ThemeTinter.tintToolbar(activity.toolbar, activity.disabledMenuItems);
	}
}
