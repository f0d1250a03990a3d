/*
 * Drives a content sync on screen. It picks a sync strategy, runs a SyncWorker thread, shows
 * progress in a bar and status text, and reports the end to the host's LoadListener. The instance
 * is retained across configuration changes, so syncThread and dialog survive activity recreation.
 * Success and failure handlers clear syncThread and show a dialog or request navigation, while
 * cancelSync stops the worker and calls onFinish. Only one worker runs at a time, because
 * startSyncThread returns early while syncThread is set.
 */
package com.evleno.sync.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evleno.R;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.sync.model.SyncFailedEvent;
import com.evleno.sync.model.SyncProgressEvent;
import com.evleno.sync.model.SyncSucceededEvent;
import com.evleno.sync.updater.SyncStrategy;

import java.util.Locale;

import app.ui.AnimatedProgressBar;
import app.ui.BaseTrackedFragment;
import app.ui.CollectionBundle;
import app.ui.ConfirmDialog;
import app.ui.DialogConfig;
import app.ui.EventBus;
import app.ui.SyncRunningFlag;
import app.ui.LoadListener;
import app.ui.NetworkHelper;
import app.ui.ProgressCallback;
import app.ui.SessionManager;
import app.ui.SessionSource;
import app.ui.SyncPrefs;
import app.ui.SyncSettings;
import app.ui.SyncWorker;
import app.ui.TextHelper;
import app.ui.ThumbnailIcons;
import app.ui.TimestampPrefs;
import app.ui.Updater;
import app.ui.WarningDialog;

public class SyncFragment extends BaseTrackedFragment implements ProgressCallback, SyncStrategyFragment.StrategyListener
{
	@BindView(R.id.wrapper_update)
	View wrapper;

	@BindView(R.id.textview_update_status)
	TextView textStatus;

	@BindView(R.id.progressbar_update)
	AnimatedProgressBar progressBar;

	/**
	 * The single dialog on screen. Each new dialog first dismisses it through
	 * CollectionBundle.dismissAll, and the confirm dialogs reset it to null when dismissed.
	 */
	Dialog dialog;

	/**
	 * When true, startSyncThread turns off retry for back-to-back forced updates.
	 */
	private boolean forcedUpdate;
	private boolean canOverwritePersonal;
	/**
	 * Strategy from the arguments. It stays null without arguments and then takes no part in
	 * startSync.
	 */
	private SyncStrategy strategy;
	private SyncPrefs syncPrefs;
	/**
	 * The running worker, or null when none runs. It is cleared by cancelSync and by the success
	 * and failure handlers.
	 */
	private SyncWorker syncThread;
	private LoadListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Retaining the instance keeps the worker through rotation instead of starting a second
		// sync.
		setRetainInstance(true);

		if (getArguments() != null)
		{
			this.canOverwritePersonal = getArguments().getBoolean("can_overwrite_personal_content", false);
			this.forcedUpdate = getArguments().getBoolean("param_forced_content_update", false);
			this.strategy = SyncStrategy.create(getArguments().getInt("custom_sync_strategy", -1));
		}
		else
		{
			this.canOverwritePersonal = false;
			this.forcedUpdate = false;
		}

		this.syncPrefs = new GetAnnouncementApiCall.SettingsStore(getActivity(), SessionManager.getSession()).getSyncStrategySettings();
	}

	@Override
	public void onAttach(Context context)
	{
		if (context instanceof LoadListener)
		{
			this.listener = (LoadListener) context;
		}
		else
		{
			// The host must implement LoadListener; any other host fails at attach.
			throw new IllegalArgumentException("Context is no instance of UpdateListener");
		}

		super.onAttach(context);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

		// Cleared so that callbacks after detach, such as the cancel animation's end, skip the
		// listener.
		this.listener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_sync, container, false);
		ButterKnife.bind(this, view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// A running flag that is still set means an earlier update did not finish. In that case
		// the user is asked whether to resume instead of a sync starting at once.
		boolean didCrashDuringUpdate = this.syncPrefs.isUpdateRunning();
		boolean minimalFetch = SyncRunningFlag.enabled;

		// With no interrupted update, the sync starts immediately. An interrupted one with
		// SyncRunningFlag.enabled off shows the resume dialog. With the flag on, nothing starts
		// here.
		if (!didCrashDuringUpdate)
		{
			this.startSync();
		}
		else if (!minimalFetch)
		{
			if (didCrashDuringUpdate)
			{
				CollectionBundle.dismissAll(getActivity(), dialog, null);

				// Ask whether the interrupted update should be resumed.
				DialogConfig config = new DialogConfig(getActivity());
				dialog = new ConfirmDialog(config.activity, config.themeRes)
						.setTitleId(R.string.update_resume_after_crash_title)
						.setMessageId(R.string.update_resume_after_crash)
						.setNotCancelable()
						.setPositiveButton(R.string.update_resume)
						.setNegativeButton(R.string.update_resume_cancel)
						.setListener(new ThumbnailIcons()
						{
							@Override
							public boolean onPositiveClick(DialogInterface dialog)
							{
								startSync();
								progressBar.setIndeterminate(true);
								return true;
							}

							@Override
							public boolean onNegativeClick(DialogInterface dialog)
							{
								// Declining still reports success to the listener, without
								// animation.
								cancelSync(true, false);
								return true;
							}

							@Override
							public void onDismissed()
							{
								SyncFragment.this.dialog = null;
							}
						})
						.create();
			}
		}
	}

	@Override
	public void onDestroyView()
	{
		// Keeps the retained fragment from holding a dialog tied to the old activity's window.
		CollectionBundle.dismissAll(getActivity(), dialog, null);

		super.onDestroyView();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Unregisters the worker state's subscriber from EventBus but keeps the reference in
		// state.subscriber.
		if (this.syncThread != null)
		{
			Updater state = this.syncThread.state;
			Object subscriber = state.subscriber;
			if (subscriber != null)
			{
				EventBus.getDefault().unregister(subscriber);
				state.subscriber = subscriber;
			}
		}
	}

	@OnClick(R.id.imageview_update_cancel)
	public void onClickCancel()
	{
		// A user cancel counts as not successful and plays the shrink-and-fade animation before
		// onFinish.
		this.cancelSync(false, true);
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(SyncProgressEvent progress)
	{
		// States 0 to 2 all show an indeterminate check. State 3 is the determinate download
		// phase, 4 is indeterminate with the download text, and 5 fills the bar and shows
		// finished. Other values are ignored.
		switch (progress.state)
		{
			case 0:
				this.progressBar.setIndeterminate(true);
				this.textStatus.setText(this.getString(R.string.update_checking));

				break;

			case 1:
				this.progressBar.setIndeterminate(true);
				this.textStatus.setText(this.getString(R.string.update_checking));

				break;

			case 2:
				this.progressBar.setIndeterminate(true);
				this.textStatus.setText(this.getString(R.string.update_checking));

				break;

			case 3:
				this.progressBar.setAnimate(true);
				this.progressBar.setIndeterminate(false);
				this.textStatus.setText(this.getString(R.string.update_download_ondemand));

				// The bar only moves forward: a lower value than the one shown, e.g. 300 after
				// 450, is ignored.
				if (progress.progress > this.progressBar.getProgress())
				{
					this.progressBar.setProgress(progress.progress);
					this.textStatus.setText(this.getString(R.string.update_download_ondemand));
				}

				break;

			case 4:
				this.progressBar.setIndeterminate(true);
				this.textStatus.setText(this.getString(R.string.update_download_ondemand));

				break;

			case 5:
				this.progressBar.setIndeterminate(false);
				this.progressBar.setAnimate(false);
				this.progressBar.setProgress(1000);
				this.textStatus.setText(this.getString(R.string.update_finished));

				break;
		}
	}

	/**
	 * Calls state.cancel and then interrupts the worker, and passes success to onFinish unchanged.
	 * animate chooses between a one-second shrink-and-fade before that call and an immediate call.
	 */
	final void cancelSync(final boolean success, boolean animate)
	{
		if (this.syncThread != null)
		{
			this.syncThread.state.cancel();
			this.syncThread.interrupt();
			// Cleared at once so that a later startSync can start a new worker.
			this.syncThread = null;
		}

		this.progressBar.setProgress(0);
		this.textStatus.setText(this.getString(R.string.update_cancel));

		if (animate)
		{
			this.wrapper.animate()
				.scaleX(0.2f).scaleY(0.2f).alpha(0)
				.setDuration(1000)
				.setListener(new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
						// Checked again at the end because the fragment may have detached during
						// the animation.
						if (SyncFragment.this.listener != null)
						{
							SyncFragment.this.listener.onFinish(success);
						}
					}
				}).start();
		}
		else if (this.listener != null)
		{
			this.listener.onFinish(success);
		}
	}

	/**
	 * Puts the status view back to its start state, which a canceled run leaves shrunk and faded.
	 */
	final void prepareSync()
	{
		this.wrapper.setScaleX(1f);
		this.wrapper.setScaleY(1f);
		this.wrapper.setAlpha(1f);
		this.progressBar.setProgress(0);
		this.progressBar.setIndeterminate(true);
		this.textStatus.setText(this.getString(R.string.update_checking));
	}

	/**
	 * Strategy order: demo users always get download on demand, which is also stored. Next comes
	 * the argument strategy, which is not stored, then the saved preference, then the default.
	 */
	final void startSync()
	{
		SessionSource session = SessionManager.getSession();
		SyncStrategy preference = this.syncPrefs.getSyncStrategy();

		this.prepareSync();

		if (session.getUserInfo().demo)
		{
			preference = SyncStrategy.downloadOnDemand;
			this.syncPrefs.setSyncStrategy(SyncStrategy.downloadOnDemand);
			this.startSyncThread(preference);
		}
		else if (this.strategy != null)
		{
			this.startSyncThread(this.strategy);
		}
		else if (preference != null)
		{
			syncPrefs.setSyncStrategy(preference);
			this.startSyncThread(preference);
		}
		else
		{
			// The default is started but not saved, so the next run falls through to it again
			// unless a strategy gets stored.
			SyncStrategy defaultStrategy = SyncStrategy.getDefaultSyncStrategy(getActivity());
			this.startSyncThread(defaultStrategy);
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(SyncSucceededEvent success)
	{
		// Sync finished successfully.
		int error = 0;
		// Cleared first so that startSyncThread's guard does not block the next sync.
		this.syncThread = null;

		// Check if previous error popup didn't leak
		CollectionBundle.dismissAll(getActivity(), dialog, null);

		// Values 3 and 4 show a warning and navigate only after it is dismissed; any other value
		// navigates at once.
		switch (success.personalChannelCompatibility)
		{
			case 3:
				error = R.string.personalcontent_error_schema;
				break;

			case 4:
				error = R.string.personalcontent_error_localchanges;
				break;

			default:
				break;
		}

		// Show the error if required
		if (error != 0)
		{
			DialogConfig config = new DialogConfig(getActivity());
			dialog = new WarningDialog(config.activity, config.themeRes)
					.setTitleId(R.string.update_finished)
					.setMessageId(error)
					.clearIcon()
					.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							if (listener != null)
							{
								listener.onSlideRequested();
							}
						}
					})
					.create();
		}

		// Continue navigating if we don't show this message.
		else
		{
			if (this.listener != null)
			{
				this.listener.onSlideRequested();
			}
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(SyncFailedEvent error)
	{
		// Sync finished with an error.
		String title;
		String message;

		this.syncThread = null;

		// Check if previous error popup didn't leak
		CollectionBundle.dismissAll(getActivity(), dialog, null);

		// Error 1 has its own title and text. Error 2 appends the reported detail in parentheses
		// after the disk-space text. Other errors get the generic text, or the sign-out text when
		// forceSignout is set.
		switch (error.error)
		{
			case 1:
				title = this.getString(R.string.update_failed_no_content_profiles_title);
				message = this.getString(R.string.update_failed_no_content_profiles);
				break;

			case 2:
				title = this.getString(R.string.update_failed);

				if (TextUtils.isEmpty(error.message))
				{
					message = this.getString(R.string.error_diskspace);
				}
				else
				{
					message = this.getString(R.string.error_diskspace) + "\n(" + error.message + ")";
				}

				break;

			default:
				title = this.getString(R.string.update_failed);

				if (error.forceSignout)
				{
					message = TextHelper.getAppNamedString(R.string.force_logout);
				}
				else
				{
					message = this.getString(R.string.update_failed_text);
				}

				break;
		}

		// A forced sign-out shows a warning without retry, whose dismissal calls cancelSync(true,
		// false), so the host receives onFinish(true).
		if (error.forceSignout)
		{
			DialogConfig config = new DialogConfig(getActivity());
			dialog = new WarningDialog(config.activity, config.themeRes)
					.setTitle(title)
					.setMessage(message)
					.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							dialog.dismiss();
							cancelSync(true, false);
						}
					})
					.create();
		}
		else
		{
			// NetworkHelper.instance is created here on first use.
			if (NetworkHelper.instance == null)
			{
				NetworkHelper.instance = new NetworkHelper(getActivity());
			}
			boolean online = NetworkHelper.instance.isOnline();
			// When offline, the no-connection text is appended after a blank line.
			if (!online)
			{
				message += "\n\n" + getString(R.string.error_no_connection);
			}

			DialogConfig config = new DialogConfig(getActivity());
			dialog = new ConfirmDialog(config.activity, config.themeRes)
					.setNotCancelable()
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(R.string.update_retry)
					.setListener(new ThumbnailIcons()
					{
						@Override
						public boolean onPositiveClick(DialogInterface dialog)
						{
							// Retry runs the whole strategy choice again. It can start a worker
							// because syncThread was cleared above.
							startSync();
							return true;
						}

						@Override
						public boolean onNegativeClick(DialogInterface dialog)
						{
							cancelSync(false, false);
							return true;
						}

						@Override
						public void onDismissed()
						{
							SyncFragment.this.dialog = null;
						}
					})
					.create();
		}
	}

	@Override
	public final void onStrategySelected(SyncStrategy sync)
	{
		// The chosen strategy is stored before the worker starts. Unlike startSync, this path does
		// not call prepareSync.
		syncPrefs.setSyncStrategy(sync);
		startSyncThread(sync);
	}

	@Override
	public final void onCancelled()
	{
		cancelSync(false, false);
	}

	@Override
	public final void confirmUpdate(final double amount)
	{
		// Ignored when the fragment is not attached, since getString and the dialog need an
		// activity.
		if (!isAdded())
		{
			return;
		}

		CollectionBundle.dismissAll(getActivity(), dialog, null);

		// amount is divided by 1E06 and formatted to two decimals in the default locale, e.g.
		// 12345678 becomes "12.35". The result replaces {amount} in the text.
		final String message = getString(R.string.update_download_confirm).replace(
				"{amount}", String.format(Locale.getDefault(), "%.2f", amount / 1E06));
		DialogConfig config = new DialogConfig(getActivity());
		this.dialog = new ConfirmDialog(config.activity, config.themeRes)
				.setNotCancelable()
				.setMessage(message)
				.setIcon(R.drawable.ic_info_white_24dp)
				.setPositiveButton(R.string.login_continue)
				.setListener(new ThumbnailIcons()
				{
					@Override
					public boolean onPositiveClick(DialogInterface dialog)
					{
						if (syncThread != null)
						{
							// Continue calls state.start on the current worker. If there is none,
							// the dialog just closes.
							syncThread.state.start();
						}
						return true;
					}

					@Override
					public boolean onNegativeClick(DialogInterface dialog)
					{
						cancelSync(false, false);
						return true;
					}

					@Override
					public void onDismissed()
					{
						SyncFragment.this.dialog = null;
					}
				})
				.create();
	}

	private void startSyncThread(SyncStrategy strategy)
	{
		// A second call while a worker runs, e.g. a strategy chosen twice, is dropped.
		if (this.syncThread != null)
		{
			return;
		}

		SyncSettings settings = new SyncSettings();
		settings.syncStrategy = strategy;
		settings.notifyOnChange = false;
		settings.autoDownload = this.canOverwritePersonal;
		settings.retryOnFailure = true;
		if (forcedUpdate)
		{
			GetAnnouncementApiCall.SettingsStore store = new GetAnnouncementApiCall.SettingsStore(
					getActivity(), SessionManager.getSession());
			TimestampPrefs timePrefs = store.getTimeSettings();

			// Max 5 minutes between 2 forced updates.
			long lastUpdate = timePrefs.getLastForcedContentUpdate();
			// A forced update within five minutes (300000 ms) of the last one runs without retry.
			// For example, 120000 ms since the last disables retry, while 400000 ms keeps it. A
			// lastUpdate of 0 means none has been recorded.
			if (lastUpdate > 0 && (System.currentTimeMillis() - lastUpdate) <= 5 * 60 * 1000)
				settings.retryOnFailure = false;
			// The timestamp is refreshed on every forced start, including those that lose retry.
			timePrefs.markForcedContentUpdate();
		}

		// The fragment is passed as the worker's callback.
		this.syncThread = new SyncWorker(this.getActivity(), settings, this);
		this.syncThread.start();
	}
}
