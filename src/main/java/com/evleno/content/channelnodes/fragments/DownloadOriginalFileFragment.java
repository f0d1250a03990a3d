/*
 * Shows a dialog that cannot be closed by back press or outside tap, downloads an asset's file
 * through DownloadService2, and opens it in another app once done. startDownload resets the UI and
 * builds a new DownloadRequest. The onEvent handlers act only on events whose downloadId matches
 * that request: each removes the sticky event, then updates progress, dismisses, or on failure
 * shows an error and possibly a retry button. The asset comes from the "asset" argument, which
 * must be present before onCreate.
 */
package com.evleno.content.channelnodes.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evleno.R;
import com.evleno.content.asset.model.Asset;
import com.evleno.sync.download.DownloadCanceledEvent;
import com.evleno.sync.download.DownloadFailedEvent;
import com.evleno.sync.download.DownloadFinishedEvent;
import com.evleno.sync.download.DownloadProgressEvent;
import com.evleno.sync.download.DownloadRequest;

import app.ui.AssetActions;
import app.ui.DownloadService2;
import app.ui.NetworkHelper;
import app.ui.ProgressBarBase;
import app.ui.ThemeTinter;
import app.ui.TrackedFragment;
import app.ui.ViewUtils;

import app.ui.EventBus;

public class DownloadOriginalFileFragment extends TrackedFragment {

	@BindView(R.id.message)
	TextView textViewMessage;

	@BindView(R.id.progressbar)
	ProgressBarBase progressBar;

	@BindView(R.id.button_cancel_original_download)
	Button buttonCancel;

	@BindView(R.id.button_try_again)
	Button buttonTryAgain;

	/**
	 * Replaced on every start or retry, so events from an earlier attempt no longer match.
	 */
	private DownloadRequest downloadRequest;
	private Asset asset;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		asset = getArguments().getParcelable("asset");

		setStyle(0, R.style.Evleno_Theme_Dialog_Teal);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(R.string.download_original_title);
		// Back presses and outside taps cannot close the dialog; it closes through the cancel
		// button or the canceled and finished events.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_download_original_file, container, false);
		ButterKnife.bind(this, view);
		ThemeTinter.tintProgressBar(progressBar);
		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the view is bound, so startDownload can touch the buttons and progress bar;
		// it runs again whenever the activity is recreated.
		startDownload();
	}

	@Override
	public final int[] getTintedButtonIds() {
		return new int[] {
				R.id.button_cancel_original_download,
				R.id.button_try_again
		};
	}

	@OnClick
	public void onClickCancel() {
		// After a failure this button reads OK, but it still cancels the stored request before
		// dismissing.
		DownloadService2.cancel(getContext(), downloadRequest);
		dismiss();
	}

	@OnClick
	public void onClickTryAgain() {
		startDownload();
	}

	private void startDownload() {
		ViewUtils.setVisibilityAll(View.GONE, buttonTryAgain);
		ViewUtils.setVisibilityAll(View.VISIBLE, progressBar);
		buttonCancel.setText(R.string.cancel);
		textViewMessage.setText(R.string.download_original_message);

		downloadRequest = DownloadRequest.create(getContext(), asset, true);
		downloadRequest.label = asset.getDisplayName();
		downloadRequest.status = 1;
		DownloadService2.add(getContext(), downloadRequest);
	}

	public void onEvent(DownloadCanceledEvent event) {
		if (downloadRequest != null && downloadRequest.id.equals(event.downloadId)) {
			// Removing the sticky event stops the bus from delivering it again to a later
			// subscriber.
			EventBus.getDefault().removeStickyEvent(event);
			dismiss();
		}
	}

	public void onEvent(DownloadProgressEvent event) {
		if (downloadRequest != null && downloadRequest.id.equals(event.downloadId)) {
			EventBus.getDefault().removeStickyEvent(event);
			// The reported progress is multiplied by 10; for example, 45 sets the bar to 450.
			progressBar.setProgress(event.progress * 10);
		}
	}

	public void onEvent(DownloadFinishedEvent event) {
		if (downloadRequest != null && downloadRequest.id.equals(event.downloadId)) {
			EventBus.getDefault().removeStickyEvent(event);
			buttonCancel.setEnabled(false);
			// Fills the bar to its maximum, whatever the last progress event reported.
			progressBar.setProgress(progressBar.getMax());
			AssetActions.openInOtherApp(this, asset);
			dismiss();
		}
	}

	public void onEvent(DownloadFailedEvent event) {
		if (downloadRequest != null && downloadRequest.id.equals(event.downloadId)) {
			EventBus.getDefault().removeStickyEvent(event);
			buttonCancel.setText(android.R.string.ok);
			ViewUtils.setVisibilityAll(View.GONE, progressBar);
			// The shared NetworkHelper is created with this activity the first time it is needed.
			if (NetworkHelper.instance == null) {
				NetworkHelper.instance = new NetworkHelper(getActivity());
			}
			// When the device is online the failure gets the unknown-error text and a retry
			// button; when offline it gets only the connection message, with no retry.
			if (NetworkHelper.instance.isOnline()) {
				textViewMessage.setText(R.string.download_original_error_unknown);
				ViewUtils.setVisibilityAll(View.VISIBLE, buttonTryAgain);
			} else {
				textViewMessage.setText(R.string.download_original_error_internet);
			}
			progressBar.setProgress(0);
		}
	}
}
