/*
 * Stands in for an asset the app cannot display, showing its thumbnail and, where allowed, a
 * button to open it in another app. onInitialize either hides the button and explains why, for
 * sensitive assets, or runs CheckExternalAppsTask in the background to see if some other
 * application handles the view intent. The task's result, back on the main thread, chooses between
 * showing the button and showing a no-apps message.
 */
package com.evleno.content.asset.fragments;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evleno.R;

import java.util.List;

import app.ui.AssetActions;
import app.ui.AssetFragment;
import app.ui.AsyncTaskExecutors;
import app.ui.FileThumbnailView;
import app.ui.KioskSettings;
import app.ui.MainApplication;
import app.ui.TextHelper;

public class NotSupportedFileTypeFragment extends AssetFragment {

	@BindView(R.id.button_open_external) View buttonOpenExternal;
	@BindView(R.id.textview_notsupported_subtitle) TextView textViewSubtitle;
	@BindView(R.id.imageview_thumb) FileThumbnailView imageViewIcon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_item_notsupported, container, false);
		ButterKnife.bind(this, view);
		view.setOnClickListener(clickListener);
		return view;
	}

	@Override
	public final void addOptionsMenuItems(Menu menu, MenuInflater inflater) {
		super.addOptionsMenuItems(menu, inflater);
		// Asset menu actions are offered only outside kiosk mode, meaning when the kiosk channel
		// id is empty.
		if (TextUtils.isEmpty(KioskSettings.getInstance(getActivity()).kioskChannelId)) inflateAssetMenu(menu, inflater);
	}

	@Override
	public final void onInitialize() {
		super.onInitialize();
		imageViewIcon.setAssetPreviewWithAvailability(getAsset().getId(), getAsset(), true);

		// Sensitive assets never reach the app check: the button is hidden and the subtitle says
		// opening elsewhere is not allowed.
		if (getAsset().isSensitive()) {
			View button = buttonOpenExternal;
			if (button != null && button.getVisibility() != View.GONE) button.setVisibility(View.GONE);
			View subtitle = textViewSubtitle;
			if (subtitle != null && subtitle.getVisibility() != View.VISIBLE) subtitle.setVisibility(View.VISIBLE);
			if (textViewSubtitle != null) textViewSubtitle.setText(TextHelper.getAppNamedString(R.string.notsupported_open_external_not_allowed));
		}
		else {
			Intent intent = AssetActions.createViewIntent(getAsset());
			// The package query runs off the main thread, and its result is applied in
			// onPostExecute.
			AsyncTaskExecutors.executeDefault(new CheckExternalAppsTask(), intent);
		}
	}

	@OnClick(R.id.button_open_external) public void onClickOpenExternal() {
		AssetActions.openInOtherApp(this, getAsset());
	}

	final class CheckExternalAppsTask extends AsyncTask<Intent, Void, Boolean> {

		private NotSupportedFileTypeFragment fragment = NotSupportedFileTypeFragment.this;

		@Override
		protected final Boolean doInBackground(Intent... params) {
			// No intent, or a fragment already detached from its activity, counts as no app
			// available.
			if (params.length > 0 && fragment.getActivity() != null) {
				List<ResolveInfo> intents = fragment.getActivity().getPackageManager().queryIntentActivities(params[0], 0);
				if (!intents.isEmpty()) {
					for (ResolveInfo info : intents) {
						String componentName = info.activityInfo.applicationInfo.className;
						// Handlers whose application class is this app's MainApplication are
						// skipped, so only another app counts, and the first one found returns
						// true.
						if (!TextHelper.contentEquals(MainApplication.class.getName(), componentName))
							return true;
					}
				}
			}
			return false;
		}

		@Override
		protected final void onPostExecute(Boolean success) {
			// If the fragment was removed while the query ran, the result is dropped, since its
			// views may be gone.
			if (fragment.isAdded()) {
				if (success) {
					fragment.buttonOpenExternal.setEnabled(true);
					View button = fragment.buttonOpenExternal;
					if (button != null && button.getVisibility() != View.VISIBLE) button.setVisibility(View.VISIBLE);
					View subtitle = fragment.textViewSubtitle;
					if (subtitle != null && subtitle.getVisibility() != View.GONE) subtitle.setVisibility(View.GONE);
				}
				else {
					fragment.buttonOpenExternal.setEnabled(false);
					fragment.textViewSubtitle.setText(R.string.notsupported_noapps);
					View subtitle = fragment.textViewSubtitle;
					if (subtitle != null && subtitle.getVisibility() != View.VISIBLE) subtitle.setVisibility(View.VISIBLE);
					View button = fragment.buttonOpenExternal;
					if (button != null && button.getVisibility() != View.GONE) button.setVisibility(View.GONE);
				}
			}
		}
	}
}
