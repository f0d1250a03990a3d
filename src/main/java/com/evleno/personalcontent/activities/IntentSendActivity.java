/*
 * Takes a file handed to the app through an import, view or share intent and walks the user
 * through importing it. For file URIs it first settles storage permission, then starts an
 * ImportTask, which calls back onImportReady with a prepared request. The request is checked for
 * MIME type, per-file size and total quota before a confirmation with Cancel and Import buttons is
 * shown. Import passes the request to ImportController, and the success event closes the activity.
 * The prepared request is kept across recreation, so a restored activity goes straight to the
 * confirmation without rerunning the task.
 */
package com.evleno.personalcontent.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evleno.R;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.dialogs.EvlenoDialogTinter;
import com.evleno.personalcontent.controllers.ImportController;
import com.evleno.personalcontent.model.importing.ImportRequestInterface;

import app.ui.AlertBuilder;
import app.ui.AsyncTaskExecutors;
import app.ui.AuthenticatedActivity;
import app.ui.ConfirmDialog;
import app.ui.DialogConfig;
import app.ui.DrawableLoader;
import app.ui.EventDispatcher;
import app.ui.FileInfo;
import app.ui.ImportTask;
import app.ui.PermissionCompat;
import app.ui.PermissionPreferences;
import app.ui.PersonalContentControl;
import app.ui.PersonalContentStore;
import app.ui.SessionManager;
import app.ui.MainApplication;
import app.ui.TextHelper;
import app.ui.ThumbnailIcons;

public class IntentSendActivity extends AuthenticatedActivity implements View.OnClickListener, ImportTask.ImportCallback {

    private View progressView;
    private View importingProgressView;
    private TextView messageView;
    private View buttonPanel;
    private View cancelButton;
    private View importButton;

    /**
     * Set by onImportReady or restored from the "request" key; it is the object the Import button
     * submits.
     */
    private ImportRequestInterface importRequest;
    /**
     * The task is built before permission is known; pendingUri keeps its input so
     * onRequestPermissionsResult can start it later.
     */
    private ImportTask importTask;
    private Uri pendingUri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class's onCreate has already finished the activity, no layout is set up and
        // nothing else runs.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_personalcontent_intentsend);
        EvlenoDialogTinter.tintWindow(getWindow(), false, new int[] {R.id.button_cancel, R.id.button_import});

        progressView = findViewById(R.id.progressbar_intentsend);
        importingProgressView = findViewById(R.id.progressbar_intentsend_importing);
        messageView = (TextView) findViewById(R.id.textview_message);

        buttonPanel = findViewById(R.id.buttonPanel);
        cancelButton = findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(this);
        importButton = findViewById(R.id.button_import);
        importButton.setOnClickListener(this);

        // A restored request skips the intent parsing below and redraws the confirmation through
        // onImportReady.
        if (savedInstanceState != null) {
            importRequest = savedInstanceState.getParcelable("request");
        }

        final PersonalContentStore personalContentControl = PersonalContentControl.getInstance();

        // Import goes ahead only when the store's isEmpty() reports true; otherwise the disabled
        // message is shown.
        if (personalContentControl.isEmpty()) {
            if (importRequest == null) {
                final Intent intent = getIntent();
                if (intent != null && intent.getBooleanExtra("is_from_evleno", false)) {
                    // don't import files that are already sent to us from evleno
                    String message = TextHelper.getAppNamedString(R.string.personalcontent_import_error_already_in_evleno);
                    showMessage(message);
                    return;
                }
                // Any exception while reading the intent lands in the catch below. A null intent
                // also ends there, because getAction is called on it.
                try {
                    final String action = intent.getAction();
                    Uri uri = null;
                    Uri importFolderUri = null;

                    // The app's own import action may also carry a target folder URI. VIEW takes
                    // the data URI and SEND takes the EXTRA_STREAM extra; any other action leaves
                    // uri null and shows the unknown-error message.
                    if ("com.evleno.action.IMPORT".equals(action)) {
                        uri = intent.getData();
                        importFolderUri = intent.getParcelableExtra("extra_folder_uri");
                    } else if (Intent.ACTION_VIEW.equals(action)) {
                        uri = intent.getData();
                    } else if (Intent.ACTION_SEND.equals(action)) {
                        uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                        // sharing several files is not handled, so no uri is taken
                    }

                    if (uri != null) {
                        boolean waitForPermission = false;
                        // Only file: URIs need the storage permission check; content URIs and
                        // others go straight to the task.
                        if (TextUtils.equals(uri.getScheme(), ContentResolver.SCHEME_FILE)) {
                            int permissionResult = DrawableLoader.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

                            GetAnnouncementApiCall.SettingsStore store = new GetAnnouncementApiCall.SettingsStore(MainApplication.getInstance(), SessionManager.getInstance());
                            PermissionPreferences permissionPrefs = store.getPermissionSettings();
                            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                                waitForPermission = true;
                                // Permission not granted: if a rationale is due, a dialog whose OK
                                // asks again; if it was asked before, a dialog offering the app
                                // settings; otherwise a direct request, recorded in preferences.
                                if (PermissionCompat.shouldShowRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    showFilePermissionDialog(false);
                                } else if (permissionPrefs.hasRequestedStoragePermission()) {
                                    showFilePermissionDialog(true);
                                } else {
                                    // request code 4 is handled in onRequestPermissionsResult
                                    PermissionCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
                                    permissionPrefs.markStoragePermissionRequested();
                                }
                            } else {
                                // An existing grant is recorded as well, so the preference stays
                                // in step with the permission.
                                permissionPrefs.markStoragePermissionRequested();
                            }
                        }

                        importTask = new ImportTask(this, this, importFolderUri);
                        pendingUri = uri;
                        // While waiting for permission the task is only stored;
                        // onRequestPermissionsResult starts it with pendingUri.
                        if (!waitForPermission) {
                            AsyncTaskExecutors.executeDefault(importTask, new Uri[] {uri});
                        }
                    } else {
                        showMessage(getString(R.string.personalcontent_import_error_unknown));
                    }
                } catch (Exception e) {
                    showMessage(getString(R.string.personalcontent_import_error_unknown));
                }
            } else {
                onImportReady(importRequest);
            }
        } else {
            showMessage(getString(R.string.personalcontent_import_error_disabled));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The request may be null here if the task has not reported yet; in that case a restored
        // activity parses the intent again.
        outState.putParcelable("request", importRequest);
    }

    @Override
    protected void onStop() {
        // Nulling the task after cancelling it means a permission result arriving after onStop
        // does not start it.
        if (importTask != null) {
            importTask.cancel(true);
            importTask = null;
        }
        super.onStop();
    }


    private void showMessage(String message) {
        // An empty message leaves the progress and message views as they were.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        messageView.setText(message);
        if (progressView != null && progressView.getVisibility() != View.GONE) {
            progressView.setVisibility(View.GONE);
        }
        if (messageView != null && messageView.getVisibility() != View.VISIBLE) {
            messageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onImportReady(ImportRequestInterface request) {
        importRequest = request;
        // The intent's type is applied to the request before its MIME type is checked below.
        importRequest.applyIntentType(getIntent());

        if (EventDispatcher.isSupportedMimeType(importRequest.getMimeType())) {

            // The checks run in order: first the file's own size, then the file added to existing
            // assets against the quota. Example with 10 MB per file and 100 MB in total: a 12 MB
            // file fails the first check; an 8 MB file with 95 MB stored gives 103 MB and fails
            // the second. Both comparisons are strict, so a file exactly at a limit passes.
            final long maxFileSize = SessionManager.getInstance().getOrganisation().fileSizeLimit;
            final long maxQuotaSize = SessionManager.getInstance().getOrganisation().totalSizeLimit;
            final long totalAssetSize = EventDispatcher.getTotalAssetSize(this);

            if (importRequest.getSize() > maxFileSize) {
                String message = getString(R.string.personalcontent_import_error_too_big)
                        .replace("{size}", FileInfo.formatFileSize(importRequest.getSize()))
                        .replace("{max}", FileInfo.formatFileSize(maxFileSize));

                showMessage(message);
                return;
            } else if (importRequest.getSize() + totalAssetSize > maxQuotaSize) {
                String message = getString(R.string.personalcontent_import_error_quota_exceeded)
                        .replace("{current_size}", FileInfo.formatFileSize(totalAssetSize))
                        .replace("{max_size}", FileInfo.formatFileSize(maxQuotaSize));

                showMessage(message);
                return;
            }

            // The confirmation text is rendered as HTML, so markup in the string resource shows as
            // formatting.
            String message = getString(R.string.personalcontent_import_confirm)
                    .replace("{name}", importRequest.getDisplayName())
                    .replace("{appname}", getString(R.string.app_name));

            messageView.setText(TextHelper.fromHtmlCompat(message));

            if (progressView != null && progressView.getVisibility() != View.GONE) {
                progressView.setVisibility(View.GONE);
            }
            if (messageView != null && messageView.getVisibility() != View.VISIBLE) {
                messageView.setVisibility(View.VISIBLE);
            }
            // Only this path reveals the button panel; error paths go through showMessage, which
            // never touches it.
            if (buttonPanel != null && buttonPanel.getVisibility() != View.VISIBLE) {
                buttonPanel.setVisibility(View.VISIBLE);
            }

        } else {
            // If the type is known it is named in the message; if it is empty, the generic error
            // is shown instead.
            if (!TextUtils.isEmpty(importRequest.getMimeType())) {
                showMessage(getString(R.string.personalcontent_import_error_no_valid_type, importRequest.getMimeType()));
            } else {
                showMessage(getString(R.string.personalcontent_import_error_unknown));
            }
        }
    }

    @Override
    public final void onSlideRequested() {
        // A slide request from the import task is not supported here and shows the generic error.
        showMessage(getString(R.string.personalcontent_import_error_unknown));
    }

    /**
     * Success hides the import spinner and closes the activity.
     */
    public void onEventMainThread(ImportController.FileImportedSucceededEvent eventArgs) {
        if (importingProgressView != null && importingProgressView.getVisibility() != View.INVISIBLE) {
            importingProgressView.setVisibility(View.INVISIBLE);
        }
        finish();
    }

    /**
     * On failure the activity stays open with both buttons disabled, so Cancel and Import stay
     * unusable.
     */
    public void onEventMainThread(ImportController.FileImportedFailedEvent eventArgs) {
        if (importingProgressView != null && importingProgressView.getVisibility() != View.INVISIBLE) {
            importingProgressView.setVisibility(View.INVISIBLE);
        }
        cancelButton.setEnabled(false);
        importButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            finish();
        } else if (v == importButton) {
            // Both buttons are disabled before the request is handed over, so neither a second
            // import nor a cancel can start while one runs.
            if (importingProgressView != null && importingProgressView.getVisibility() != View.VISIBLE) {
                importingProgressView.setVisibility(View.VISIBLE);
            }

            cancelButton.setEnabled(false);
            importButton.setEnabled(false);

            ImportController.getInstance().importRequest(importRequest);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 4) {
            // Anything other than exactly one granted result, including an empty array from an
            // interrupted request, closes the activity.
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            } else if (importTask != null && pendingUri != null) {
                AsyncTaskExecutors.executeDefault(importTask, new Uri[] {pendingUri});
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * canOpenSettings picks both the positive button's label and its action: open the app's
     * settings page, or ask for the permission again.
     */
    private void showFilePermissionDialog(final boolean canOpenSettings) {
        DialogConfig dialogConfig = new DialogConfig(this);
        Activity activity = dialogConfig.activity;
        int themeResId = dialogConfig.themeRes;
        AlertBuilder builder = new ConfirmDialog(activity, themeResId)
                .setTitleText(getString(R.string.personalcontent_import_file_permission_title));
        builder.setButtonText(canOpenSettings ? R.string.edit_permissions : android.R.string.ok)
                .setMessage(R.string.personalcontent_import_file_permission_message)
                .setIcon(R.drawable.ic_folder_white_24dp)
                .setListener(new ThumbnailIcons() {
                    @Override
                    public final boolean onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                        // Declining closes the activity, since the file cannot be read without the
                        // permission.
                        finish();
                        return true;
                    }

                    @Override
                    public final boolean onPositiveClick(DialogInterface dialog) {
                        if (canOpenSettings) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);

                            // The activity finishes after opening settings, so once permission is
                            // granted the file has to be sent again.
                            finish();
                        } else {
                            // This request uses the same code, 4, so its result takes the same
                            // path as the first request in onCreate.
                            PermissionCompat.requestPermissions(IntentSendActivity.this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
                        }

                        return true;
                    }
                })
                .create();
    }
}
