/*
 * Shows one personal content folder as a list and lets the user reorder, drop, rename, remove,
 * copy up a level and import items. createAdapter wires a DraggableChannelNodeAdapter to an
 * ItemTouchHelper; onDragStart turns on the flag that isDragEnabled reports and starts an action
 * mode, and a drop or item change turns that flag off again. Action mode menu items and
 * NameTappedEvent act on the selected nodes through PersonalContentControl. Import menu items
 * start picker or camera requests whose results reach onActivityResult, and importFile forwards
 * the Uri to IntentSendActivity. importUri is kept in the saved state so a camera result can still
 * be handled after the fragment is recreated.
 */
package app.ui;

import android.support.v7.view.ActionMode;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.evleno.R;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.content.channelnodes.fragments.FolderFragment;
import com.evleno.model.SPChannelNode;
import com.evleno.personalcontent.activities.IntentSendActivity;
import com.evleno.personalcontent.controllers.ImportController;
import com.evleno.personalcontent.events.NameTappedEvent;
import com.evleno.personalcontent.exceptions.ImportFileFailedException;
import com.evleno.personalcontent.fragments.DeletePersonalAssetsDialogFragment;
import com.evleno.personalcontent.model.upload.FileUploadError;
import com.evleno.personalcontent.model.upload.FileUploadStatus;

import java.util.ArrayList;
import java.util.List;

public class PersonalContentCollectionFragment extends FolderFragment implements DraggableChannelNodeAdapter.DragCallback {
    /**
     * Created and attached to recyclerView in createAdapter, so it is null until then. onDragStart
     * and ChannelNodesListener.onItemClear both use it to start drags.
     */
    private ItemTouchHelper selectionHelper;
    /**
     * Set to true by onDragStart and back to false after a drop or onItemsChanged. isDragEnabled
     * returns it, so the touch helper only drags after onDragStart has run.
     */
    private boolean actionModeActive = false;
    /**
     * Uri returned by EventDispatcher.createImportIntent. For request code 256 onActivityResult
     * imports this stored value instead of the result intent's data. It is saved under
     * "tempImportUri" so it survives recreation.
     */
    private Uri importUri;
    /**
     * Copy of movementOnly from the last onDragStart. onItemsChanged ends the action mode only
     * when it is true.
     */
    private boolean refreshOnUpdate = false;

    /**
     * Item listener set on the adapter in createAdapter. onItemClear hands a row to the drag
     * helper, and onItemsChanged deletes the listed nodes from the current folder.
     */
    final class ChannelNodesListener implements BaseListAdapter.ItemListener<SPChannelNode> {
        private PersonalContentCollectionFragment fragment = PersonalContentCollectionFragment.this;

        private ChannelNodesListener() {
        }

        /**
         * The byte argument is ignored; this only delegates to the private constructor.
         * createAdapter calls it with 0.
         */
        ChannelNodesListener(byte b) {
            this();
        }

        @Override
        public final void onItemClear(RecyclerView.ViewHolder viewHolder) {
            // Needs createAdapter to have run first, since selectionHelper is only created there.
            this.fragment.selectionHelper.startDrag(viewHolder);
        }

        @Override
        public final void onItemsChanged(List<SPChannelNode> list) {
            this.fragment.actionModeActive = false;
            if (this.fragment.refreshOnUpdate) {
                SelectionActionModeCallback e = this.fragment.actionModeHelper;
                e.selectionActive = false;
                if (!(e.actionMode == null)) {
                    e.actionMode.finish();
                    e.actionMode = null;
                }
            }
            // The array is sized to the list, so i fills every slot in list order. An empty list
            // sends an empty array to deleteByUri.
            String[] nodeIds = new String[list.size()];
            int i = 0;
            for (SPChannelNode node : list) {
                nodeIds[i] = node.getId();
                i++;
            }
            // Deletion is scoped to this fragment's folderUri together with the collected ids.
            PersonalContentControl.getInstance().deleteByUri(this.fragment.folderUri, nodeIds);
        }
    }

    public PersonalContentCollectionFragment() {
    }

    @Override
    public final ChannelNodeAdapter createAdapter() {
        final DraggableChannelNodeAdapter draggableAdapter = new DraggableChannelNodeAdapter(getContext());
        draggableAdapter.dragCallback = this;
        draggableAdapter.dragCallback = this;
        draggableAdapter.listener = new ChannelNodesListener((byte) 0);
        final PersonalContentCollectionFragment fragment = this;
        this.selectionHelper = new ItemTouchHelper(new CollectionDropCallback(draggableAdapter, new CollectionDropCallback.OnCollectionDropListener() {
            @Override
            public final void onCollectionDropped(int position, String nodeUri, String collectionUri) {
                // Calls copyUri from the dragged node's URI to the collection it was dropped on,
                // then removes the row and closes the action mode.
                PersonalContentControl.getInstance().copyUri(Uri.parse(nodeUri), Uri.parse(collectionUri));
                DraggableChannelNodeAdapter nodeAdapter = draggableAdapter;
                // A position outside 0..size-1, for example -1, leaves the list unchanged. The
                // copy and the end of the action mode still happen.
                if (position >= 0 && position < nodeAdapter.items.size()) {
                    nodeAdapter.items.remove(position);
                    // A range of one at that position updates only the dropped row.
                    nodeAdapter.notifyItemRangeRemoved(position, 1);
                }
                // Turning drag off and finishing and nulling actionMode matches what
                // onItemsChanged does, so the next onDragStart starts a new mode.
                fragment.actionModeActive = false;
                SelectionActionModeCallback e = fragment.actionModeHelper;
                e.selectionActive = false;
                if (!(e.actionMode == null)) {
                    e.actionMode.finish();
                    e.actionMode = null;
                }
            }
        }));
        this.selectionHelper.attachToRecyclerView(this.recyclerView);
        return draggableAdapter;
    }

    @Override
    public final void onPrepareActionMenu(ActionMode actionState, Menu menu) {
        MenuInflater menuInflater = actionState.getMenuInflater();
        // The move-to-parent menu is added unless folderUri has exactly one path segment. For
        // example, a path "/a" hides it, "/a/b" shows it, and a null folderUri also shows it.
        menuInflater.inflate(R.menu.my_channelnodes_actionmode, menu);
        Uri uri = this.folderUri;
        if (!(uri != null ? uri.getPathSegments().size() == 1 : false)) {
            menuInflater.inflate(R.menu.my_channelnodes_move_to_parent, menu);
        }
        super.onPrepareActionMenu(actionState, menu);
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionState, MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Remove opens DeletePersonalAssetsDialogFragment with the selected nodes under
        // "collection_items". With no selection no dialog is shown, but the mode is still
        // finished.
        if (itemId == R.id.menu_actionmode_remove) {
            List<SPChannelNode> selectedNodes = getSelectedNodes();
            if (!selectedNodes.isEmpty()) {
                Bundle bundle = new Bundle();
                // Copied into an ArrayList because putParcelableArrayList takes that type.
                bundle.putParcelableArrayList("collection_items", new ArrayList(selectedNodes));
                DeletePersonalAssetsDialogFragment deletePersonalAssetsDialogFragment = new DeletePersonalAssetsDialogFragment();
                deletePersonalAssetsDialogFragment.setArguments(bundle);
                deletePersonalAssetsDialogFragment.show(getFragmentManager(), "delete_personal_assets");
            }
            actionState.finish();
            return true;
        } else if (itemId != R.id.menu_actionmode_move_to_parent) {
            return super.onActionItemClicked(actionState, menuItem);
        } else {
            // Move-to-parent copies the selection one level up through updateSelectionState before
            // the mode closes.
            updateSelectionState();
            actionState.finish();
            return true;
        }
    }

    @Override
    public final void onDragStart(DraggableChannelNodeAdapter.ViewHolder viewHolder, boolean movementOnly) {
        // Enables dragging before the drag starts, so isDragEnabled already returns true when the
        // helper asks.
        this.actionModeActive = true;
        this.refreshOnUpdate = movementOnly;
        // An action mode is only started when no kiosk channel id is set. It is also only started
        // when none is running, so repeated drags share one mode.
        if (!(!TextUtils.isEmpty(KioskSettings.getInstance(getContext()).kioskChannelId))) {
            SelectionActionModeCallback e = this.actionModeHelper;
            if (e.actionMode == null) {
                e.selectionActive = false;
                e.actionMode = e.activity.startSupportActionMode(e);
            }
        }
        this.selectionHelper.startDrag(viewHolder);
    }

    @Override
    public final void setDragging(boolean enabled) {
        // While enabled is true, recyclerView's parents are asked not to take the touch stream, so
        // a scrolling parent does not steal the drag. Before the view exists this does nothing.
        if (this.recyclerView != null) {
            this.recyclerView.requestDisallowInterceptTouchEvent(enabled);
        }
    }

    @Override
    public final boolean isDragEnabled() {
        return this.actionModeActive;
    }

    /**
     * Copies every selected node into the parent folder. It does nothing for an empty selection,
     * for a folderUri with one path segment, or for a null folderUri.
     */
    private void updateSelectionState() {
        boolean atTopLevel;
        List<SPChannelNode> selectedNodes = getSelectedNodes();
        if (!selectedNodes.isEmpty()) {
            Uri currentFolder = this.folderUri;
            if (currentFolder != null) {
                atTopLevel = currentFolder.getPathSegments().size() == 1;
            } else {
                atTopLevel = true;
            }
            if (!atTopLevel) {
                String parentPath = this.folderUri.toString();
                int lastIndexOf = parentPath.lastIndexOf("/");
                if (lastIndexOf >= 0) {
                    parentPath = parentPath.substring(0, lastIndexOf);
                }
                Uri parentUri = Uri.parse(parentPath);
                for (SPChannelNode node : selectedNodes) {
                    PersonalContentControl.getInstance().copyUri(Uri.parse(node.getUri()), parentUri);
                }
            }
        }
    }

    @Override
    public final void onNodeStillUploading(SPChannelNode node) {
        String message;
        String title;
        try {
            PersonalContentCollectionFragment fragment = this;
            // Run only from the Retry button's positive click below.
            final Runnable retryUploads = new Runnable() {
                @Override
                public final void run() {
                    PersonalContentControl.getInstance().getCursor().schedulePendingUploads();
                }
            };
            // valueOf throws IllegalArgumentException for a status name that is not an enum
            // constant. The catch at the end only logs it, so no dialog appears.
            FileUploadStatus uploadStatus = FileUploadStatus.valueOf(node.getFileUploadStatus());
            FileUploadError noError = FileUploadError.noError;
            boolean offerRetry = false;
            switch (uploadStatus) {
                case unconfirmed:
                case pending:
                case uploading:
                    title = getString(R.string.personalcontent_cannot_open_yet);
                    message = getString(R.string.personalcontent_file_pending);
                    break;
                case downloading:
                case downloaded:
                case uploaded:
                case uploadedWaitForConversion:
                case uploadedConverting:
                    title = getString(R.string.personalcontent_cannot_open_yet);
                    message = getString(R.string.personalcontent_file_converting);
                    break;
                case uploadedFailed:
                    title = getString(R.string.personalcontent_cannot_open);
                    // With noError, getErrorMessage falls to its default branch and returns null,
                    // so the generic failure string below is used.
                    message = getErrorMessage(noError);
                    if (TextUtils.isEmpty(message)) {
                        message = getString(R.string.personalcontent_error_upload_failed);
                    }
                    offerRetry = true;
                    break;
                case uploadedConversionFailed:
                    title = getString(R.string.personalcontent_cannot_open);
                    message = getErrorMessage(noError);
                    if (TextUtils.isEmpty(message)) {
                        message = getString(R.string.personalcontent_error_conversion_failed);
                    }
                    offerRetry = true;
                    break;
                // Shows the converting message. When UploadController.isLoggedIn() is true, it
                // also sends a message with what 3 and the node id to the upload controller's
                // handler.
                case downloadFailed:
                    title = getString(R.string.personalcontent_cannot_open);
                    message = getString(R.string.personalcontent_file_converting);
                    UploadController cursor = PersonalContentControl.getInstance().getCursor();
                    String id = node.getId();
                    if (UploadController.isLoggedIn()) {
                        Message downloadRequest = Message.obtain(cursor.handler, 3, id);
                        cursor.handler.sendMessage(downloadRequest);
                        break;
                    }
                    break;
                default:
                    // Any other status shows nothing.
                    return;
            }
            FragmentActivity activityHolder = getActivity();
            // Creates the shared NetworkHelper lazily, reusing it if it already exists.
            if (NetworkHelper.instance == null) {
                NetworkHelper.instance = new NetworkHelper(activityHolder);
            }
            if (!NetworkHelper.instance.isOnline()) {
                // When offline, the connection error text is appended directly to the status
                // message.
                message = message + getString(R.string.personalcontent_error_connection);
            }
            // Without a retry, a plain WarningDialog is shown. The failure states fall through to
            // the ConfirmDialog below.
            if (!offerRetry) {
                DialogConfig config = new DialogConfig(getActivity());
                Activity activity = config.activity;
                int themeRes = config.themeRes;
                new WarningDialog(activity, themeRes).setTitle(title).setMessage(message).create();
                return;
            }
            DialogConfig config = new DialogConfig(getActivity());
            Activity activity = config.activity;
            int themeRes = config.themeRes;
            new ConfirmDialog(activity, themeRes).setTitle(title).setMessage(message).setButtonText(R.string.retry).setListener(new ThumbnailIcons() {
                @Override
                public final boolean onPositiveClick(DialogInterface dialogInterface) {
                    // Returning true after rescheduling is the dialog's positive-click result.
                    retryUploads.run();
                    return true;
                }
            }).create();
        } catch (IllegalArgumentException e) {
            Logger.warning("PersonalContentCollectionFragment", e.getMessage(), e);
        }
    }

    private final String getErrorMessage(FileUploadError fileUploadError) {
        // For the two limit errors, "{max}" in the string is replaced by the organisation's limit
        // formatted as a readable size by Formatter.formatFileSize. Every other error returns
        // null, and callers then use a fallback string.
        switch (fileUploadError) {
            case fileLimitExceeded:
                return getString(R.string.personalcontent_error_limit_exceeded).replace("{max}", Formatter.formatFileSize(getActivity(), SessionManager.getInstance().getOrganisation().totalSizeLimit));
            case fileTooBig:
                return getString(R.string.personalcontent_error_file_too_big).replace("{max}", Formatter.formatFileSize(getActivity(), SessionManager.getInstance().getOrganisation().fileSizeLimit));
            default:
                return null;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Restores importUri saved by onSaveInstanceState, so a camera result that arrives after
        // recreation still has its target Uri.
        super.onCreate(bundle);
        if (bundle != null) {
            this.importUri = (Uri) bundle.getParcelable("tempImportUri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // May store null when no import was started; onCreate then restores null.
        bundle.putParcelable("tempImportUri", this.importUri);
    }

    @Override
    public final void addOptionsMenuItems(Menu menu, MenuInflater menuInflater) {
        // In kiosk mode, that is with a non-empty kioskChannelId, only the base class items are
        // added.
        super.addOptionsMenuItems(menu, menuInflater);
        if (!(!TextUtils.isEmpty(KioskSettings.getInstance(getActivity()).kioskChannelId))) {
            menuInflater.inflate(R.menu.my_channelnodes, menu);
            Context hostContext = getContext();
            if (NetworkHelper.instance == null) {
                NetworkHelper.instance = new NetworkHelper(hostContext);
            }
            NetworkHelper networkHelper = NetworkHelper.instance;
            // The camera import item is kept if any one of the three camera features is present,
            // and removed only when none are.
            if (!(networkHelper.context.getPackageManager().hasSystemFeature("android.hardware.camera") || networkHelper.context.getPackageManager().hasSystemFeature("android.hardware.camera.front") || networkHelper.context.getPackageManager().hasSystemFeature("android.hardware.camera.any"))) {
                menu.removeItem(R.id.menu_personalcontent_import_photo_camera);
            }
        }
    }

    public void onEventMainThread(final NameTappedEvent nameTappedEvent) {
        // Renaming only happens while an action mode is running; at other times the event is
        // ignored.
        if (this.actionModeHelper != null && this.actionModeHelper.actionMode != null) {
            DialogConfig config = new DialogConfig(getActivity());
            Activity activity = config.activity;
            int themeRes = config.themeRes;
            final EditTextDialogBuilder dialog = new EditTextDialog(activity, themeRes).setTitleId(R.string.personalcontent_item_rename)
                    .setNegativeButton(android.R.string.cancel)
                    .setButtonText(R.string.personalcontent_item_rename)
                    .setInitializer(
                            new EditTextDialogBuilder.TextInitializer() {
                                @Override
                                public final void initialize(EditText editText) {
                                    // The field opens with the current name fully selected, so
                                    // typing replaces it.
                                    editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                                    editText.setText(nameTappedEvent.getCurrentName());
                                    editText.selectAll();
                                }
                            }
                    );
            dialog.setListener(
                    new ThumbnailIcons() {
                        @Override
                        public final boolean onPositiveClick(DialogInterface dialogInterface) {
                            String newName = dialog.getEditText().getText().toString();
                            // An empty name is ignored. Otherwise saveValue stores the new name
                            // for the tapped item's URI.
                            if (!TextUtils.isEmpty(newName)) {
                                PersonalContentControl.getInstance().saveValue(nameTappedEvent.getUri(), newName);
                            }
                            return true;
                        }
                    }
            );
            dialog.create();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // Codes 128 and 512 carry the picked file in the result intent's data.
            case 128:
            case 512:
                if (resultCode == Activity.RESULT_OK) {
                    importFile(intent.getData());
                    return;
                }
                return;
            case 256:
                // 256 is the code used by the camera import. The result intent is not read; the
                // Uri stored when the request was made is imported instead, if there is one.
                if (resultCode == Activity.RESULT_OK && this.importUri != null) {
                    importFile(this.importUri);
                    return;
                }
                return;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                return;
        }
    }

    private void importFile(Uri uri) {
        // A null Uri, such as a picker result without data, starts nothing.
        if (uri != null) {
            Intent intent = new Intent(getActivity(), IntentSendActivity.class);
            intent.setAction("com.evleno.action.IMPORT");
            intent.setData(uri);
            // The current folderUri travels as an extra so the import lands in this folder.
            intent.putExtra("extra_folder_uri", this.folderUri);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId;
        try {
            itemId = menuItem.getItemId();
            if (itemId == R.id.menu_personalcontent_import_file) {
                // The returned Uri is kept in importUri, although onActivityResult for 128 reads
                // the result intent's data instead.
                this.importUri = EventDispatcher.createImportIntent(this, 128);
                return true;
            } else if (itemId == R.id.menu_personalcontent_import_photo_camera) {
                // A result of 0 is the platform's granted value, so the camera import starts right
                // away.
                int checkPermission = DrawableLoader.checkPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
                PermissionPreferences permissionPreferences = new GetAnnouncementApiCall.SettingsStore(MainApplication.getInstance(), SessionManager.getInstance()).getPermissionSettings();
                if (checkPermission == 0) {
                    permissionPreferences.markStoragePermissionRequested();
                    try {
                        this.importUri = EventDispatcher.createImportIntent(this, 256);
                    } catch (ImportFileFailedException unused) {
                        Toast.makeText(getActivity(), R.string.error_import, Toast.LENGTH_LONG).show();
                    }
                } else if (PermissionCompat.shouldShowRationale(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    showPhotoPermissionDialog(false);
                } else if (permissionPreferences.hasRequestedStoragePermission()) {
                    showPhotoPermissionDialog(true);
                } else {
                    // Request code 1 is what onRequestPermissionsResult checks for. The request is
                    // marked as made so the next denial leads to the settings path.
                    requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                    permissionPreferences.markStoragePermissionRequested();
                }
                return true;
            } else if (itemId == R.id.menu_personalcontent_add_folder) {
                final String string = getString(R.string.personalcontent_addfolder_untitled);
                int highestNumber = -1;
                int itemCount = this.adapter.getItemCount();
                // Highest number already used by an untitled folder; a bare untitled name counts as 1
                for (int i2 = 0; i2 < itemCount; i2++) {
                    String name = ((SPChannelNode) this.adapter.items.get(i2)).getName();
                    if (name.startsWith(string)) {
                        try {
                            // replace strips every copy of the prefix and trim removes the space,
                            // so "… 3" parses as 3.
                            int number = Integer.parseInt(name.replace(string, "").trim());
                            highestNumber = Math.max(highestNumber, number);
                        } catch (NumberFormatException unused) {
                            highestNumber = Math.max(highestNumber, 1);
                        }
                    }
                }
                String suggestedName = string;
                // Names already used: bare name, "2" and "5" give highestNumber = 5, so the suggestion is "…
                // 6". Only the bare name gives highestNumber = 1, so "… 2". No match leaves highestNumber at -1, so the
                // bare name is suggested. Any text after the prefix that is not a number counts as
                // 1.
                if (highestNumber >= 0) {
                    suggestedName = string + " " + (highestNumber + 1);
                }
                final String initialName = suggestedName;
                DialogConfig config = new DialogConfig(getActivity());
                Activity activity = config.activity;
                int themeRes = config.themeRes;
                final EditTextDialogBuilder dialog = new EditTextDialog(activity, themeRes).setTitleId(R.string.personalcontent_addfolder_title)
                        .setNegativeButton(android.R.string.cancel)
                        .setButtonText(R.string.personalcontent_addfolder_confirm)
                        .setInitializer(
                                new EditTextDialogBuilder.TextInitializer() {
                                    @Override
                                    public final void initialize(EditText editText) {
                                        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                                        editText.setText(initialName);
                                        editText.selectAll();
                                    }
                                }
                        );
                dialog.setListener(
                        new ThumbnailIcons() {
                            @Override
                            public final boolean onPositiveClick(DialogInterface dialogInterface) {
                                String folderName = dialog.getEditText().getText().toString();
                                // An empty folder name is ignored. Otherwise
                                // ImportController.importFile receives the current folderUri and
                                // the typed name.
                                if (!TextUtils.isEmpty(folderName)) {
                                    ImportController.getInstance().importFile(folderUri, folderName);
                                }
                                return true;
                            }
                        }
                );
                dialog.create();
                return true;
            }
        } catch (ImportFileFailedException unused2) {
            // Reached only when the import-file branch throws. The camera branch catches its own
            // failure, and the add-folder work happens later inside the dialog listener.
            Toast.makeText(getActivity(), R.string.error_import, Toast.LENGTH_LONG).show();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, the storage permission request, is handled here. A grant starts the
        // camera import with code 256, and a denial does nothing further.
        if (requestCode != 1) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length == 1 && grantResults[0] == 0) {
            try {
                this.importUri = EventDispatcher.createImportIntent(this, 256);
            } catch (ImportFileFailedException unused) {
                Toast.makeText(getActivity(), R.string.error_import, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * When openSettings is true, the positive button opens this app's system settings page, because a
     * permission denied for good cannot be asked for again. Otherwise it repeats the permission
     * request.
     */
    private void showPhotoPermissionDialog(final boolean openSettings) {
        // The button reads as edit-permissions for the settings path and as OK for asking again.
        int positiveButtonText = openSettings ? R.string.edit_permissions : android.R.string.ok;
        DialogConfig config = new DialogConfig(getActivity());
        Activity activity = config.activity;
        int themeRes = config.themeRes;
        final PersonalContentCollectionFragment fragment = this;
        new InfoDialog(activity, themeRes).setTitle(getString(R.string.personalcontent_import_photo_permission_title)).setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                if (openSettings) {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    // A "package" URI with this app's package name opens the app's own details
                    // page in system settings.
                    intent.setData(Uri.fromParts("package", fragment.getActivity().getPackageName(), null));
                    fragment.startActivity(intent);
                    return;
                }
                // Code 1 sends the answer to onRequestPermissionsResult, which starts the camera
                // import if the permission is granted.
                fragment.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
            }
        }).setMessageId(R.string.personalcontent_import_photo_permission_message).setIcon(R.drawable.ic_folder_white_24dp).create();
    }
}
