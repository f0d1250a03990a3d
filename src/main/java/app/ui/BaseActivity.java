/*
 * Base activity that sets up toolbars and their tint, keeps the set of disabled menu items across
 * recreation, publishes notification channels and dynamic shortcuts at creation, and registers
 * with the EventBus only while resumed. Subclasses steer system-bar and toolbar visibility through
 * bits of getUiFlags(): 1 and 4 let setDelay hide controls, 2 lets showControls and canSlide show
 * them. Delayed hide and show requests go as messages through MainHandler back to handleUiMessage,
 * which replays them as immediate setDelay(0) or showControls(0). Each new request cancels both
 * pending messages, so only the latest one runs.
 */
package app.ui;

import android.app.NotificationManager;
import android.content.pm.ShortcutInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.view.ActionMode;
import android.support.v7.view.menu.ActionMenuItem;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.evleno.R;
import com.evleno.content.asset.activities.AssetActivity;

import de.greenrobot.event.EventBusException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseActivity extends ActivityBase implements View.OnSystemUiVisibilityChangeListener
{
	/**
	 * Message codes queued on handler; handleUiMessage maps them back to setDelay(0) and
	 * showControls(0).
	 */
	private static final int MESSAGE_HIDE_UI = 1;
	private static final int MESSAGE_SHOW_UI = 2;

	/**
	 * True from onCreate, so the first immediate hide or show acts whatever the toolbars show;
	 * whichever acts first clears it.
	 */
	private boolean forceShowControls;
	protected Handler handler;

	/**
	 * Read from the "ftue" intent extra; together with a nonzero getLayoutViewId() it makes
	 * onSlideRequested anchor the revealer.
	 */
	public boolean ftueEnabled;

	public Toolbar toolbar;
	public Toolbar secondaryToolbar;
	public Toolbar tertiaryToolbar;

	/**
	 * Used as a set (hideMenuItem skips duplicates); handed to ThemeTinter for the toolbar and
	 * action-mode menus and saved as item ids.
	 */
	List<MenuItem> disabledMenuItems;
	/**
	 * Ids restored from saved state; they stay here until onCreateOptionsMenu resolves them
	 * against the new menu.
	 */
	private int[] disabledMenuItemIds;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Created first, because the UI hide/show methods post to it.
		handler = new MainHandler(this);
		forceShowControls = true;

		ftueEnabled = getIntent().getBooleanExtra("ftue", false);
		// Must follow the ftueEnabled read, since onSlideRequested does nothing while it is false.
		onSlideRequested();

		disabledMenuItems = new ArrayList<>();

		if (savedInstanceState != null && savedInstanceState.containsKey("disabled_menu_items"))
		{
			disabledMenuItemIds = savedInstanceState.getIntArray("disabled_menu_items");
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Runs on every create: administrator and progress channels get high importance,
			// sharing gets default, and each call passes its channel's id and name.
			NotificationChannelHelper helper = new NotificationChannelHelper(this, null);

			helper.getNotificationManager().createNotificationChannel(helper.createChannel(helper.getAdministratorChannelId(), helper.getAdministratorChannelName(), NotificationManager.IMPORTANCE_HIGH, true));
			helper.getNotificationManager().createNotificationChannel(helper.createChannel(helper.getSharingChannelId(), helper.getSharingChannelName(), NotificationManager.IMPORTANCE_DEFAULT, true));
			helper.getNotificationManager().createNotificationChannel(helper.createChannel(helper.getProgressChannelId(), helper.getProgressChannelName(), NotificationManager.IMPORTANCE_HIGH, false));
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
		{
			AppShortcuts shortcuts = AppShortcuts.Companion.create(this);
			List<ShortcutInfo> shortcutList = new ArrayList<>();

			// Shortcuts are published only for anonymous sessions; otherwise the existing dynamic
			// shortcuts are left as they are.
			if (SessionManager.getInstance().isAnonymous())
			{
				shortcutList.add(shortcuts.createPrimaryShortcut());

				if (SessionManager.getInstance().getUserInfo().featureFlags.salesEngagementEnabled)
				{
					shortcutList.add(shortcuts.createSecondaryShortcut());
				}
				else
				{
					// With the flag off, the dynamic shortcut with shortcuts.shortcutId is removed
					// before the list is set.
					shortcuts.shortcutManager.getValue().removeDynamicShortcuts(Arrays.asList(shortcuts.shortcutId));
				}

				// Replaces the whole dynamic set with one or two shortcuts.
				shortcuts.shortcutManager.getValue().setDynamicShortcuts(shortcutList);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean showResult = super.onCreateOptionsMenu(menu);

		// Menu items don't survive recreation, so saved ids are mapped to the new menu's items;
		// ids not found in it are skipped.
		if (disabledMenuItemIds != null && disabledMenuItemIds.length > 0)
		{
			int[] disabledItemIds = disabledMenuItemIds;
			int itemCount = disabledItemIds.length;

			for (int i = 0; i < itemCount; i++)
			{
				MenuItem menuItem = menu.findItem(disabledItemIds[i]);

				if (menuItem != null)
				{
					disabledMenuItems.add(menuItem);
				}
			}

			// Cleared so that later menu rebuilds don't add the same items again.
			disabledMenuItemIds = null;
		}

		return showResult;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		onSlideRequested();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Only ids can go into the Bundle; onCreate and onCreateOptionsMenu turn them back into
		// items.
		int[] menuItemIds = new int[disabledMenuItems.size()];

		for (int i = 0; i < disabledMenuItems.size(); i++)
		{
			menuItemIds[i] = disabledMenuItems.get(i).getItemId();
		}

		outState.putIntArray("disabled_menu_items", menuItemIds);
	}

	public void setTransparentStatusBar()
	{
		// if the OS API is Lollipop or higher, tint the status bar with a darker shade of the theme color
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// Status bar gets the current theme color shaded by -0.12.
			getWindow().setStatusBarColor(ColorParser.shade(ThemeTinter.getCurrentColor(), -.12f));
		}
	}

	protected final void setupToolbar()
	{
		initToolbar(true, true);
	}

	protected final void initToolbar(boolean titleClickable, boolean upEnabled)
	{
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		// The toolbar must be the support action bar before getSupportActionBar() can return it.
		setSupportActionBar(toolbar);

		getSupportActionBar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(upEnabled);

		// Tinting is posted to the next animation frame rather than run here.
		toolbar.postOnAnimation(new PostLayoutRunnable(this));

		View titleView = ViewUtils.getTitleTextView(toolbar);
		if (titleView != null)
		{
			if (titleClickable)
			{
				titleView.setOnClickListener(titleClickListener);
			}
			else
			{
				titleView.setOnClickListener(null);
			}
		}
	}

	private final View.OnClickListener titleClickListener = new View.OnClickListener()
	{
		@Override
		public final void onClick(View v)
		{
			DebugLog.log("Title clicked to go back");

			// A synthetic item with android.R.id.home goes through the window callback like the Up
			// button, so onOptionsItemSelected treats a title click as Up.
			ActionMenuItem menuItem = new ActionMenuItem(toolbar.getContext(), 0, android.R.id.home, 0, 0, toolbar.getTitle());
			Window.Callback windowCallback = getWindow().getCallback();
			if (windowCallback != null)
			{
				windowCallback.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem);
			}
		}
	};

	/**
	 * Only records the item; the tint passes that read disabledMenuItems decide what it looks
	 * like.
	 */
	public final void hideMenuItem(MenuItem menuItem)
	{
		if (disabledMenuItems == null)
		{
			disabledMenuItems = new ArrayList<>();
		}

		if (!disabledMenuItems.contains(menuItem))
		{
			disabledMenuItems.add(menuItem);
		}
	}

	public final void showMenuItem(MenuItem menuItem)
	{
		// Null items and an empty or absent list are ignored.
		if (disabledMenuItems != null && !disabledMenuItems.isEmpty() && menuItem != null)
		{
			if (disabledMenuItems.contains(menuItem))
			{
				disabledMenuItems.remove(menuItem);
			}
		}
	}

	@Override
	public void onSupportActionModeStarted(ActionMode state)
	{
		super.onSupportActionModeStarted(state);

		// Without a toolbar the decor view serves as the anchor for posting the tint.
		View anchor = toolbar != null ? toolbar : getWindow().getDecorView();

		anchor.postOnAnimation(new Runnable()
		{
			@Override
			public void run()
			{
				ThemeTinter.tintActionMode(BaseActivity.this, state.getMenu(), disabledMenuItems);
			}
		});
	}

	/**
	 * Default 0 turns system-UI handling off in onResume and onSystemUiVisibilityChange; the bits
	 * 1, 2 and 4 are read by the methods below.
	 */
	public int getUiFlags()
	{
		return 0;
	}

	public final boolean isLargeScreen()
	{
		// only with flag 1: true on tablet sized devices, or when not in landscape
		boolean isEnabled = (getUiFlags() & 1) == 1;

		if (isEnabled)
		{
			Configuration configuration =  getResources().getConfiguration();
			// With flag 1, a 360dp phone in landscape gives false and in portrait gives true;
			// 600dp or wider always gives true.
			boolean isTabletSizedDeviceInPortrait = configuration.smallestScreenWidthDp >= 600 || configuration.orientation != Configuration.ORIENTATION_LANDSCAPE;

			return isTabletSizedDeviceInPortrait;
		}
		else
		{
			return false;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// A screen of the app is in front again: the analytics stay unflushed.
		if (IdleTimer.instance != null)
		{
			IdleTimer.instance.cancelTimer();
		}

		try
		{
			EventBus.getDefault().register(this, true);
		}
		catch (EventBusException e)
		{
			Logger.info("Bus", e.getMessage(), e);
		}

		// With the default usesSwipeReveal, flags == 1 hides the system UI and any other nonzero
		// flags show it.
		if (getUiFlags() != 0)
		{
			if (getUiFlags() != 1 && usesSwipeReveal())
			{
				showSystemUi();
			}
			else
			{
				hideSystemUi();
			}
		}

		// Removed again in onPause, so only the resumed activity reacts to system-bar changes.
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Unless another screen of the app resumes in time, IdleTimer flushes the analytics.
		if (IdleTimer.instance == null)
		{
			IdleTimer.instance = new IdleTimer();
		}
		IdleTimer.instance.schedule();

		try
		{
			EventBus.getDefault().unregister(this);
		}
		catch (EventBusException e)
		{
			Logger.info("Bus", e.getMessage(), e);
		}

		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
	}

	/**
	 * Catch-all subscriber method for any posted event; subclasses override it to handle events.
	 */
	public void onEvent(Object event)
	{
	}

	public static SessionSource getSession()
	{
		return SessionManager.getInstance();
	}

	public int getLayoutViewId()
	{
		return 0;
	}

	public boolean usesSwipeReveal()
	{
		return getUiFlags() != 1;
	}

	public ToolTipView getRevealer()
	{
		return null;
	}

	private void onSlideRequested()
	{
		// Called again on configuration change, so the revealer is re-anchored after rotation.
		if (ftueEnabled && getLayoutViewId() != 0)
		{
			final BaseActivity activity = this;

			getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					View view = activity.findViewById(activity.getLayoutViewId());

					if (view != null)
					{
						// Removed once the target view exists, so the anchoring runs a single time
						// per call.
						activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

						activity.getRevealer().hide(false);

						ToolTipView revealer = activity.getRevealer();
						revealer.anchorView = view;
						// Message 1 is sent to the revealer's own handler 200 ms later.
						revealer.handler.sendEmptyMessageDelayed(1, 200L);
					}
				}
			});
		}
	}

	/**
	 * isShown() also requires all ancestors to be visible, not just the toolbar itself.
	 */
	private boolean anyToolbarShown()
	{
		if (toolbar != null && toolbar.isShown())
		{
			return true;
		}
		if (tertiaryToolbar != null && tertiaryToolbar.isShown())
		{
			return true;
		}

		return secondaryToolbar != null && secondaryToolbar.isShown();
	}

	@Override
	public void onSystemUiVisibilityChange(int visibility)
	{
		// triggered when the system ui changes

		if (getUiFlags() != 0)
		{
			// Visible means the FULLSCREEN bit is clear, e.g. after the user swipes the bars back
			// in.
			boolean visible = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;

			if (visible)
			{
				showToolbars();
			}
			else
			{
				if (toolbar != null && toolbar.getVisibility() != View.GONE)
				{
					toolbar.setVisibility(View.GONE);
				}
				if (tertiaryToolbar != null && tertiaryToolbar.getVisibility() != View.GONE)
				{
					tertiaryToolbar.setVisibility(View.GONE);
				}
				if (secondaryToolbar != null && secondaryToolbar.getVisibility() != View.GONE)
				{
					secondaryToolbar.setVisibility(View.GONE);
				}
			}
		}
	}

	public final void setDelay(long delay)
	{
		// canShow is true if the screen counts as large or bit 1 or 4 is set; with flags 0 it is
		// false, so hiding needs a shown toolbar or the force flag.
		boolean canShow = isLargeScreen() || (getUiFlags() & 1) == 1 || (getUiFlags() & 4) == 4;

		// Both kinds of message are dropped, so a later call overrides a pending earlier one.
		handler.removeMessages(MESSAGE_HIDE_UI);
		handler.removeMessages(MESSAGE_SHOW_UI);

		if (delay > 0)
		{
			handler.sendEmptyMessageDelayed(MESSAGE_HIDE_UI, delay);
		}
		else if (canShow || anyToolbarShown() || forceShowControls)
		{
			// Immediate hide branch; it consumes the one-time force flag.
			forceShowControls = false;
			hideSystemUi();

			// Asset screens also hide their scrubber along with the bars.
			if (this instanceof AssetActivity)
			{
				((AssetActivity) this).hideScrubber();
			}
		}
	}

	public final void showControls(long delay)
	{
		// Bit 2 makes an immediate show always act; otherwise it acts only when no toolbar is
		// shown or the force flag is set.
		boolean disabled = (getUiFlags() & 2) == 2;

		handler.removeMessages(MESSAGE_SHOW_UI);
		handler.removeMessages(MESSAGE_HIDE_UI);

		if (delay > 0)
		{
			handler.sendEmptyMessageDelayed(MESSAGE_SHOW_UI, delay);
		}
		else if (disabled || !anyToolbarShown() || forceShowControls)
		{
			// Immediate show branch; it consumes the one-time force flag.
			forceShowControls = false;
			showSystemUi();
		}
	}

	/**
	 * Toggles controls: hides them when a toolbar is shown and hiding is allowed (returns false),
	 * shows them when none is shown and bit 2 is set (returns true), otherwise just returns
	 * whether bit 2 is set.
	 */
	public final boolean canSlide()
	{
		boolean canShow = isLargeScreen() || (getUiFlags() & 1) == 1 || (getUiFlags() & 4) == 4;
		boolean disabled = (getUiFlags() & 2) == 2;

		if (anyToolbarShown() && canShow)
		{
			setDelay(0);

			if (this instanceof AssetActivity)
			{
				((AssetActivity) this).hideScrubber();
			}

			return false;
		}
		else if (!anyToolbarShown() && disabled)
		{
			showControls(0);

			if (this instanceof AssetActivity)
			{
				AssetActivity activity = (AssetActivity)this;
				AssetFragment assetFragment;

				if (activity.contentFragment instanceof PageFragmentProvider)
				{
					assetFragment = ((PageFragmentProvider) activity.contentFragment).getFragment();
				}
				else
				{
					assetFragment = activity.contentFragment;
				}

				// The scrubber is shown unless the current asset fragment reports itself locked; a
				// page provider is asked for its current fragment first.
				if (assetFragment == null || !assetFragment.isLocked())
				{
					activity.showScrubber();
				}
				else
				{
					activity.hideScrubber();
				}
			}

			return true;
		}

		// Example: flags 2 with a toolbar shown on a phone: canShow is false, the second branch
		// needs no toolbar shown, so it returns true and changes nothing.
		return disabled;
	}

	private void showSystemUi()
	{
		int flags;

		showToolbars();

		boolean canShow = isLargeScreen() || (getUiFlags() & 1) == 1;

		boolean disabled = (getUiFlags() & 2) == 2;

		if (disabled)
		{
			// Only with bit 2 are layout flags kept; e.g. flags 3 in portrait gives
			// LAYOUT_HIDE_NAVIGATION, LAYOUT_FULLSCREEN and LAYOUT_STABLE, while flags 0 clears
			// every system-UI flag.
			flags = isLargeScreen() ? View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION : 0;

			if (canShow)
			{
				flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			}
		}
		else
		{
			flags = 0;
		}

		getWindow().getDecorView().setSystemUiVisibility(flags);
	}

	/**
	 * Secondary and tertiary toolbars appear only when they have content, and the primary toolbar
	 * shows only when neither of them does.
	 */
	private void showToolbars()
	{
		boolean toolbarVisible = false;

		if (tertiaryToolbar != null || secondaryToolbar != null)
		{
			if (tertiaryToolbar != null)
			{
				if (tertiaryToolbar.getMenu().size() > 0)
				{
					toolbarVisible = true;

					if (tertiaryToolbar != null && tertiaryToolbar.getVisibility() != View.VISIBLE)
					{
						tertiaryToolbar.setVisibility(View.VISIBLE);
					}
				}

			}

			if (secondaryToolbar != null)
			{
				if (secondaryToolbar.getMenu().size() > 0 || secondaryToolbar.getChildCount() > 0)
				{
					toolbarVisible = true;

					if (secondaryToolbar != null && secondaryToolbar.getVisibility() != View.VISIBLE)
					{
						secondaryToolbar.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		// Visibility is only set when it differs, avoiding redundant updates.
		if (!toolbarVisible)
		{
			if (toolbar != null && toolbar.getVisibility() != View.VISIBLE)
			{
				toolbar.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (toolbar != null && toolbar.getVisibility() != View.GONE)
			{
				toolbar.setVisibility(View.GONE);
			}
		}
	}

	private void hideSystemUi()
	{
		int flags;

		// On large screens, hide the navigation bar and set the IMMERSIVE flag.
		// Set the content to appear under the system bars so that the content
		// doesn't resize when the system bars hide and show.

		boolean canShow = isLargeScreen() || (getUiFlags() & 1) == 1 ;
		boolean disabled = (getUiFlags() & 4) == 4;

		// Immersive navigation hiding applies only on large screens; the other fullscreen bits are
		// set for any screen where canShow holds.
		if (canShow)
		{
			flags = isLargeScreen() ? (View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) : 0;
			flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE;

			if (toolbar != null && toolbar.getVisibility() != View.GONE)
			{
				toolbar.setVisibility(View.GONE);
			}
			if (tertiaryToolbar != null && tertiaryToolbar.getVisibility() != View.GONE)
			{
				tertiaryToolbar.setVisibility(View.GONE);
			}
			if (secondaryToolbar != null && secondaryToolbar.getVisibility() != View.GONE)
			{
				secondaryToolbar.setVisibility(View.GONE);
			}
		}
		else
		{
			// Bit 4 alone hides the toolbars but leaves the system bars as they are (flags 0).
			if (disabled)
			{
				flags = 0;

				if (toolbar != null && toolbar.getVisibility() != View.GONE)
				{
					toolbar.setVisibility(View.GONE);
				}
				if (tertiaryToolbar != null && tertiaryToolbar.getVisibility() != View.GONE)
				{
					tertiaryToolbar.setVisibility(View.GONE);
				}
				if (secondaryToolbar != null && secondaryToolbar.getVisibility() != View.GONE)
				{
					secondaryToolbar.setVisibility(View.GONE);
				}
			}
			else
			{
				flags = 0;
			}
		}

		getWindow().getDecorView().setSystemUiVisibility(flags);
	}

	/**
	 * Only the two UI messages are handled; other codes are ignored.
	 */
	protected void handleUiMessage(Message msg)
	{
		switch (msg.what)
		{
			case MESSAGE_HIDE_UI:
				setDelay(0);
				break;
			case MESSAGE_SHOW_UI:
				showControls(0);
				break;
		}
	}

	static final class MainHandler extends WeakHandler<BaseActivity>
	{
		public MainHandler(BaseActivity target)
		{
			super(target);
		}

		@Override
		public final void handleMessage(Message msg)
		{
			// Messages that arrive after the activity is gone are dropped.
			BaseActivity activity = (reference != null) ? reference.get() : null;

			if (activity != null)
			{
				activity.handleUiMessage(msg);
			}
		}
	}
}
