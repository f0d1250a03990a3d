/*
 * Base screen for composing a showcase share: it hosts a subclass-supplied layout inside a shared
 * wrapper, collects recipients, title and body, and passes a checked request to the subclass's
 * doSend. onCreate inflates and binds the views, starts the recipient-suggestion loader, fills in
 * any draft body, runs the READ_CONTACTS request flow and restores saved state. The permission
 * outcome later shows or hides the recipient info icon. submit leads to validateAndSend, which
 * filters and checks the input and may ask for confirmation before sending. Within this class the
 * activity result starts as RESULT_CANCEL and changes only through finishWithResult.
 */
package com.evleno.share.activities;

import static android.Manifest.permission.READ_CONTACTS;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evleno.R;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.lib.volley.events.RequestFinishedEvent;
import com.evleno.share.adapters.ShowcaseThemesAdapter;
import com.evleno.share.contacts.ShareContact;

import java.util.Iterator;
import java.util.List;

import app.ui.AuthenticatedActivity;
import app.ui.ConfirmDialog;
import app.ui.ContactTokenCompleteTextView;
import app.ui.DialogConfig;
import app.ui.DrawableLoader;
import app.ui.InfoDialog;
import app.ui.PermissionCompat;
import app.ui.PermissionPreferences;
import app.ui.SessionManager;
import app.ui.ShareShowcaseClickListener;
import app.ui.ShareShowcaseRunnable;
import app.ui.TextHelper;
import app.ui.ThemeRecord;
import app.ui.ThemeTinter;
import app.ui.ThumbnailIcons;
import app.ui.TintedImageView;
import app.ui.ViewUtils;

/**
 * Override this and provide the basics. The rest are already there!
 */
public abstract class AbstractShareShowcaseActivity extends AuthenticatedActivity implements
		ShowcaseThemesAdapter.OnThemeSelectedListener {

	/** Result code signalling a showcase report. */
	public static final int RESULT_SHOWCASE_REPORT = 3;

	/** Result code signalling that sharing was cancelled. */
	public static final int RESULT_CANCEL = 5;

	/**
	 * Bundle key under which onSaveInstanceState stores selectedThemeId and onCreate reads it
	 * back.
	 */
	private static final String BUNDLE_SAVED_SELECTED_THEME = "SELECTED_THEME_ID";

	@BindView(R.id.edittext_to) ContactTokenCompleteTextView editTextRecipient;
	@BindView(R.id.imageview_to_info) TintedImageView imageViewRecipientInfo;
	@BindView(R.id.edittext_title) protected EditText editTextTitle;
	@BindView(R.id.edittext_body) protected EditText editTextBody;

	@BindView(R.id.textview_share_theme) TextView showcaseThemeTitleView;
	@BindView(R.id.showcase_theme_chooser) View wrapperShowcaseThemeView;

	/**
	 * Container that receives the subclass layout from onSlideRequested.
	 */
	protected ViewGroup shareWrapper;

	private boolean dataLoaded;
	private PermissionPreferences contactsPermission;
	/**
	 * Last error toast shown, so a new error can cancel it first and onDestroy can cancel it.
	 */
	private Toast toast;
	/**
	 * Null until onThemeSelected sets it or onCreate restores it. It is passed to doSend
	 * unchanged, so a send with no chosen theme passes null.
	 */
	String selectedThemeId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before anything else so that leaving by any path other than finishWithResult reports
		// RESULT_CANCEL.
		setResult(RESULT_CANCEL);

		dataLoaded = false;
		contactsPermission = new GetAnnouncementApiCall.SettingsStore(this, SessionManager.getSession()).getPermissionSettings();

		// When the activity is already finishing, layout and binding are skipped and the bound
		// views stay null. onResume checks the info icon for null, and onCreateOptionsMenu checks
		// isFinishing, for this reason.
		if (isFinishing()) {
			return;
		}

		setContentView(R.layout.activity_share_wrapper);
		shareWrapper = findViewById(R.id.wrapper_share);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// The subclass layout is attached to the wrapper before ButterKnife.bind, so fields
		// declared here can be found inside it.
		layoutInflater.inflate(onSlideRequested(), this.shareWrapper, true);

		ButterKnife.bind(this);
		setupToolbar();

		// start loading the recipient suggestions
		editTextRecipient.loaderManager = getSupportLoaderManager();
		// Loader id 50 is also used in onEvent, so a restart there replaces this loader instead of
		// adding a second one.
		editTextRecipient.loaderManager.restartLoader(50, editTextRecipient.loaderArgs,
			editTextRecipient.loaderCallbacks);
		// Each watcher clears its own field's error as soon as the user edits it.
		editTextBody.addTextChangedListener(new ErrorClearingWatcher(editTextBody));
		editTextTitle.addTextChangedListener(new ErrorClearingWatcher(editTextTitle));

		// A non-empty saved draft body is copied into the body field; an empty or null one leaves
		// the field untouched.
		String body = new GetAnnouncementApiCall.SettingsStore(this, SessionManager.getSession()).getSettings().getDraftBody();
		if (!TextUtils.isEmpty(body)) {
			editTextBody.setText(body);
		}

		// Permission flow. If the permission is missing and was never requested, it is requested
		// with code 2 and the request is recorded. If it was requested before, the rationale
		// dialog appears only when the platform advises it. If it is already granted, the request
		// is still recorded, so a later revocation counts as already asked.
		int hasPermission = DrawableLoader.checkPermission(this, READ_CONTACTS);
		if (hasPermission != PackageManager.PERMISSION_GRANTED) {
			if (contactsPermission.hasRequestedContactPermission()) {
				if (PermissionCompat.shouldShowRationale(this, READ_CONTACTS)) {
					showPermissionDialog(false);
				}
			} else {
				PermissionCompat.requestPermissions(this, new String[]{READ_CONTACTS}, 2);
				contactsPermission.markContactPermissionRequested();
			}
		} else {
			contactsPermission.markContactPermissionRequested();
		}

		// Recipient tokens and the chosen theme come back only when there is saved state; the
		// theme id defaults to null.
		if (savedInstanceState != null) {
			editTextRecipient.restoreState(savedInstanceState);
			selectedThemeId = savedInstanceState.getString(BUNDLE_SAVED_SELECTED_THEME, null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTransparentStatusBar();

		// The info icon shows only when the permission is missing and has been asked for before.
		// For example, a denial on the previous launch gives VISIBLE, while a fresh install that
		// has not yet answered gives GONE.
		boolean permissionCheck = DrawableLoader.checkPermission(this, READ_CONTACTS) != PackageManager.PERMISSION_GRANTED;
		boolean showPermissionInfo = permissionCheck && contactsPermission.hasRequestedContactPermission();

		if (imageViewRecipientInfo != null) {
			int visibility = (showPermissionInfo) ? View.VISIBLE : View.GONE;
			if (imageViewRecipientInfo.getVisibility() != visibility) {
				imageViewRecipientInfo.setVisibility(visibility);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The keyboard is hidden on pause. The token is null when the decor view is not attached
		// to a window, and then there is nothing to hide.
		View view = getWindow().getDecorView();
		IBinder windowToken = view.getWindowToken();
		if (windowToken != null) {
			InputMethodManager inputManager =
					(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		editTextRecipient.saveState(savedInstanceState);
		savedInstanceState.putString(BUNDLE_SAVED_SELECTED_THEME, selectedThemeId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (toast != null) {
			toast.cancel();
		}
		toast = null;
	}

	@OnClick(R.id.imageview_to_info) public void onImageViewToInfoClicked() {
		// Offers the settings button when the permission was asked for and the platform no longer
		// advises a rationale, which usually follows a permanent denial. Otherwise the OK button
		// requests the permission again.
		showPermissionDialog(contactsPermission.hasRequestedContactPermission() &&
				!PermissionCompat.shouldShowRationale(this, READ_CONTACTS));
	}

	/**
	 * Submits the share form.
	 */
	public final void submit() {
		validateAndSend();
	}

	/**
	 * Validate the recipient, subjects and related content.
	 *
	 * There's a bit of manipulation here to decide which field is right to focus on next after errors are displayed.
	 */
	protected void validateAndSend() {
		//send my own copy
		final boolean sendCopy = new GetAnnouncementApiCall.SettingsStore(this, SessionManager.getSession()).getSettings().isSendToSelf();
		// The filtering and checks below work on this list, and the same list is passed to doSend.
		final List<ShareContact> recipients = editTextRecipient.getObjects();
		final String title = this.editTextTitle.getText().toString();
		final String body = this.editTextBody.getText().toString();

		// The first pass drops contacts whose trimmed email is empty. getEmail must not return
		// null here, or trim throws.
		Iterator<ShareContact> itr = recipients.iterator();
		while (itr.hasNext()) {
			if (TextUtils.isEmpty(itr.next().getEmail().trim())) {
				itr.remove();
			}
		}

		boolean hasError = false;

		//check for an empty recipient list
		if (recipients.isEmpty()) {
			hasError = true;
			editTextRecipient.setError(getString(R.string.email_showcase_error_required));
			editTextRecipient.requestFocus();
		}

		Iterator<ShareContact> contactItr = recipients.iterator();
		while (contactItr.hasNext()) {
			ShareContact contact = contactItr.next();
			if (TextUtils.isEmpty(contact.getEmail().trim())) {
				contactItr.remove();
				continue;
			}
			if (!TextHelper.isValidEmail(contact.getEmail())) {
				if (toast != null) {
					toast.cancel();
				}
				toast = ViewUtils.showCustomToast(this, R.string.email_showcase_error_email);
				editTextRecipient.requestFocus();
				return;
			}
		}

		if (TextUtils.isEmpty(title)) {
			// Focus moves to the title only when the recipient field did not already take it. With
			// no recipients and no title, both errors show and focus stays on recipients.
			if (!hasError) this.editTextTitle.requestFocus();
			hasError = true;
			this.editTextTitle.setError(getString(R.string.email_showcase_error_required));
		}

		if (hasError) {
			return;
		}

		// An empty body needs confirmation. Cancel moves focus to the body. Send stores the
		// send-to-self flag and sends, reading selectedThemeId at click time rather than now.
		if (TextUtils.isEmpty(body)) {
			DialogConfig config = new DialogConfig(this);
			Activity activity = config.activity;
			int theme = config.themeRes;
			new ConfirmDialog(activity, theme)
					.setTitleId(R.string.email_showcase_body_confirm_title)
					.setMessage(R.string.email_showcase_body_confirm)
					.setPositiveButton(R.string.email_send)
					.setListener(new ThumbnailIcons() {
						@Override public boolean onNegativeClick(DialogInterface dialog) {
							editTextBody.requestFocus();
							return true;
						}

						@Override public boolean onPositiveClick(DialogInterface dialog) {
							new GetAnnouncementApiCall.SettingsStore(AbstractShareShowcaseActivity.this,
								SessionManager.getSession()).getSettings().setSendToSelf(sendCopy);
							doSend(selectedThemeId, recipients, sendCopy, title, body);
							return true;
						}
					}).create();
			return;
		}

		final String themeId = selectedThemeId;
		// Writes back the send-to-self value read at the start of this method.
		new GetAnnouncementApiCall.SettingsStore(this, SessionManager.getSession()).getSettings().setSendToSelf(sendCopy);
		doSend(themeId, recipients, sendCopy, title, body);
	}

	/**
	 * A report result records a timestamp under the key "showcase_report_reports" before the
	 * result is set. setResult runs before finish so the caller receives it.
	 */
	protected void finishWithResult(int result) {
		if (result == RESULT_SHOWCASE_REPORT) {
			new GetAnnouncementApiCall.SettingsStore(this, SessionManager.getSession()).getTimeSettings()
				.setTimestampNow("showcase_report_reports");
		}
		setResult(result);
		finish();
	}

	/**
	 * Stores the theme id for the next send, shows the theme's title, and reveals the theme
	 * chooser wrapper.
	 */
	@Override public final void onThemeSelected(ThemeRecord theme) {
		this.selectedThemeId = theme.getShowcaseId();
		showcaseThemeTitleView.setText(theme.getTitle());
		ViewUtils.setVisibilityAll(View.VISIBLE, wrapperShowcaseThemeView);
	}

	/**
	 * recipients arrive already filtered and checked: non-empty, with no blank or invalid
	 * addresses.
	 */
	public abstract void doSend(String selectedThemeId, List<ShareContact> recipients,
		boolean sendCopy, final String title, final String body);

	public abstract void anyToolbarShown();
	public abstract int onSlideRequested();

	/**
	 * Returning false while finishing shows no menu, because views may be unbound.
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		if (isFinishing()) {
			return false;
		}
		getMenuInflater().inflate(R.menu.share_showcase, menu);

		ThemeTinter.tintMenu(this, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void showDiscardDialog() {
		DialogConfig config = new DialogConfig(this);
		Activity activity = config.activity;
		int theme = config.themeRes;
		new ConfirmDialog(activity, theme)
				.setTitle(getString(R.string.share_discard_changes_warning_title))
				.setMessage(
						getString(R.string.share_discard_changes_warning_message)
				)
				.setButtonLabel(
						getString(R.string.share_discard_changes_warning_positive_button)
				)
				.setNegativeButtonLabel(
						getString(R.string.share_discard_changes_warning_negative_button)
				)
				.setListener(new ThumbnailIcons() {
					// This button discards the draft: it calls anyToolbarShown, then finishes with
					// RESULT_CANCEL. The other button only closes the dialog and keeps the edits.
					@Override public boolean onNegativeClick(DialogInterface dialog) {
						anyToolbarShown();
						finishWithResult(RESULT_CANCEL);
						return true;
					}

					@Override public boolean onPositiveClick(DialogInterface dialog) {
						return true;
					}
				}).create();
	}

	/**
	 * Back never finishes directly; the discard dialog decides.
	 */
	@Override public void onBackPressed() {
		showDiscardDialog();
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			showDiscardDialog();
			return true;
		} else if (item.getItemId() == R.id.menu_email_send) {
			// Pending typed text is turned into a token first. The runnable is posted to the
			// recipient view, so it runs on a later pass of the UI thread, after this handler
			// returns.
			editTextRecipient.performCompletion();
			editTextRecipient.post(new ShareShowcaseRunnable(this));
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	public void onEvent(RequestFinishedEvent event) {
		// After a request with code 80 finishes, the suggestion loader restarts with the same id
		// and callbacks, but "searchSF" is now set to false in its args.
		if (event.request.requestCode == 80) {
			// reload the recipient suggestions with "searchSF" turned off
			editTextRecipient.loaderArgs.putBoolean("searchSF", false);
			editTextRecipient.loaderManager.restartLoader(50, editTextRecipient.loaderArgs,
				editTextRecipient.loaderCallbacks);
		}
	}

	/**
	 * One instance per field. Any edit, even one that leaves the text invalid, removes the field's
	 * error.
	 */
	final class ErrorClearingWatcher implements TextWatcher {

		private final EditText editText;
		private AbstractShareShowcaseActivity activity = AbstractShareShowcaseActivity.this;

		ErrorClearingWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			editText.setError(null, null);
		}
	}

	/**
	 * Code 2 matches both permission requests in this class. A cancelled request gives empty
	 * arrays and is treated as a denial, which shows the info icon.
	 */
	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
		int[] grantResults) {// If request is cancelled, the result arrays are empty.
		switch (requestCode) {
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (imageViewRecipientInfo != null) {
						int visibility = View.GONE;
						if (imageViewRecipientInfo.getVisibility() != visibility) {
							imageViewRecipientInfo.setVisibility(visibility);
						}
					}
				} else {
					// The user disabled the requested permission.
					// We show the reason permission is required.
					if (imageViewRecipientInfo != null) {
						int visibility = View.VISIBLE;
						if (imageViewRecipientInfo.getVisibility() != visibility) {
							imageViewRecipientInfo.setVisibility(visibility);
						}
					}
				}
				// Returning here keeps code 2 away from the superclass handler.
				return;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	private void showPermissionDialog(boolean showSettings) {
		// showSettings selects the edit-permissions label and makes the click listener open app
		// settings; otherwise the OK label re-requests the permission.
		int buttonText = showSettings ? R.string.edit_permissions : android.R.string.ok;
		DialogConfig config = new DialogConfig(this);
		Activity activity = config.activity;
		int theme = config.themeRes;
		new InfoDialog(activity, theme)
				.setTitle(getString(R.string.share_permission_title))
				.setPositiveButton(buttonText, new ShareShowcaseClickListener(this, showSettings))
				.setMessage(R.string.share_permission_message)
				.setIcon(R.drawable.ic_contacts_white_24dp)
				.create();
	}

	/**
	 * Static entry point that runs the full validation and send flow for the given activity.
	 */
	public static void sendShowcaseFor(AbstractShareShowcaseActivity activity) {
		activity.validateAndSend();
	}

	/**
	 * The dialog is dismissed first. Then either the system details page for this package opens,
	 * or the permission is requested again with code 2, whose answer arrives in
	 * onRequestPermissionsResult.
	 */
	public static void handlePermissionDialog(AbstractShareShowcaseActivity activity,
		boolean showSettings, DialogInterface dialog) {
		dialog.dismiss();
		if (showSettings) {
			Intent details = new Intent(
				"android.settings.APPLICATION_DETAILS_SETTINGS");
			details.setData(Uri.fromParts("package", activity.getPackageName(),
				null));
			activity.startActivity(details);
		} else {
			PermissionCompat.requestPermissions(activity, new String[] {READ_CONTACTS}, 2);
		}
	}
}
