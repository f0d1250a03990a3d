/*
 * Shows one CRM contact as a column of field views and lets the user edit, save, delete or convert
 * it. onActivityCreated builds a viewed copy (contact) and a working copy (contactEdit) from the
 * arguments, and for a stored id starts two cursor loaders: 41 reads the contact row, 42 its field
 * items. The two results may arrive in either order, so bindCursor parks the items cursor in
 * pendingCursor until the row is read and waitingForCursor is set. setEditMode switches the
 * adapter and menu between viewing and editing, while saves and deletes run on AsyncTasks against
 * a CrmContactStore and then finish the activity or show a toast.
 */
package com.evleno.crm.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;
import com.evleno.crm.model.CrmContact;
import com.evleno.crm.model.CrmContactEdit;

import app.ui.AppHelper;
import app.ui.AsyncTaskExecutors;
import app.ui.BaseTrackedFragment;
import app.ui.ChooseAccountsFragment;
import app.ui.CodeTable;
import app.ui.CollectionBundle;
import app.ui.ConfirmDialog;
import app.ui.ContactProvider;
import app.ui.CrmConfig;
import app.ui.CrmContactStore;
import app.ui.CrmFieldAdapter;
import app.ui.ContactDetailActivity;
import app.ui.DisplayNames;
import app.ui.SpAnalytics;
import app.ui.DialogConfig;
import app.ui.FragmentManagerHost;
import app.ui.Logger;
import app.ui.StatusProvider;
import app.ui.SyncContactsJob;
import app.ui.TextSink;
import app.ui.ThemeTinter;
import app.ui.ThumbnailIcons;
import app.ui.ViewUtils;

public class ContactDetailFragment extends BaseTrackedFragment implements LoaderManager.LoaderCallbacks<Cursor>, StatusProvider
{
    /**
     * -1 stands for a new contact with no stored row; otherwise it comes from the contact_id
     * argument.
     */
    private long contactId;
    /**
     * Set only on a fresh creation (no saved state), to true when CrmConfig reports no CRM; it
     * decides the delete item's visibility outside edit mode.
     */
    private boolean canDelete;
    private boolean editMode;
    /**
     * Makes the account arguments override the loaded row only on the first delivery of loader 41,
     * so a later reload keeps the row's own account.
     */
    private boolean accountArgsApplied = false;
    /**
     * True once the contact row has been read, or at once for a new contact; until then bindCursor
     * keeps the items cursor in pendingCursor instead of binding it.
     */
    private boolean waitingForCursor = false;

    /**
     * The menu items stay null until addOptionsMenuItems runs, and updateMenuItems does nothing
     * while they are null.
     */
    private MenuItem doneItem;
    private MenuItem editItem;
    private MenuItem deleteItem;
    private MenuItem convertItem;

    /**
     * contact holds the last saved values and contactEdit the user's working values;
     * contactEdit.hasChanges decides whether leaving prompts, and after a save contact copies its
     * fields from contactEdit.
     */
    private CrmContact contact;
    CrmContactEdit contactEdit;
    private CrmFieldAdapter adapter;

    private Dialog leaveDialog;
    private Toast toast;

    @BindView(R.id.crm_contact_content)
    ViewGroup contactContent;
    /**
     * Items cursor from loader 42 that arrived before the contact row; bindCursor consumes it and
     * clears it.
     */
    private Cursor pendingCursor;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.contactId = -1;

        setHasOptionsMenu(true);
        if (savedInstanceState == null) {
            canDelete = !CrmConfig.SingletonHolder.INSTANCE.isCrmAvailable();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_crm_contact_detail, container, false);
        ButterKnife.bind(this,view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        boolean requestEditMode = getArguments().getBoolean("edit_mode", false);
        contactId = getArguments().getLong("contact_id", -1);
        // contact_type defaults to 1 and is normalized by CodeTable; type 1 is the only type for
        // which the convert item can show.
        int contactTypeId = CodeTable.normalize(getArguments().getInt("contact_type", 1));

        contact = new CrmContact(contactTypeId, contactId);
        contactEdit = new CrmContactEdit(contactTypeId, contactId);
        accountArgsApplied = false;

        // initiate with arguments
        contact.setAccountId(getArguments().getString("contact_crm_account_id", null));
        contact.setAccountName(getArguments().getString("contact_crm_account_name", null));
        contactEdit.setAccountId(getArguments().getString("contact_crm_account_id", null));
        contactEdit.setAccountName(getArguments().getString("contact_crm_account_name", null));

        getActivity();
        adapter = new CrmFieldAdapter(contact, contactEdit);
        // The type's field definitions are set before any load, so a new contact shows its fields
        // straight away.
        adapter.setFields(contact.getDefinition().fields);

        // No id means a new contact: it always opens in edit mode, and waitingForCursor is true
        // because no loader will deliver a row.
        if (contactId == -1) {
            requestEditMode = true;
            waitingForCursor = true;
        } else {
            waitingForCursor = false;
            Bundle arguments = new Bundle();
            arguments.putLong("contact_id", contactId);
            // The ids 41 and 42 must match the cases in onCreateLoader and onLoadFinished.
            getLoaderManager().initLoader(41, arguments, this);
            getLoaderManager().initLoader(42, arguments, this);
        }

        // forceUpdate builds the views and menu even when the requested mode equals the field's
        // default of false.
        setEditMode(requestEditMode, true);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        SpAnalytics.track("Viewed Contact");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Cancelling here stops a pending toast from showing after the screen has left.
        if (toast != null) toast.cancel();
        this.toast = null;
    }

    @Override
    public final void addOptionsMenuItems(Menu menu, MenuInflater inflater)
    {
        super.addOptionsMenuItems(menu, inflater);

        inflater.inflate(R.menu.crm_evleno_detail, menu);
        doneItem = menu.findItem(R.id.menu_crm_edit_done);
        editItem = menu.findItem(R.id.menu_crm_edit);
        deleteItem = menu.findItem(R.id.menu_crm_delete);
        convertItem = menu.findItem(R.id.menu_crm_convert);

        // The menu can be inflated after setEditMode first ran, so the item visibility is applied
        // again now.
        updateMenuItems();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_crm_edit) {
            setEditMode(true, false);
            return true;
        } else if (itemId == R.id.menu_crm_edit_done) {
            saveContact(false);
            return true;
        } else if (itemId == R.id.menu_crm_delete) {
            // Deletion happens only after the dialog's positive button; the contact is then
            // removed on a background task.
            DialogConfig config = new DialogConfig(getActivity());
            Activity activity = config.activity;
            int themeResId = config.themeRes;
            new ConfirmDialog(activity, themeResId)
                .setTitle(R.string.crm_contact_delete_confirm_title)
                .setMessage(R.string.crm_contact_delete_confirm)
                .setPositiveText(R.string.delete).setButtonType(DialogInterface.BUTTON_POSITIVE)
                .setListener(new ThumbnailIcons()
                {
                    @Override
                    public boolean onPositiveClick(DialogInterface dialog)
                    {
                        AsyncTaskExecutors.executeDefault(new DeleteContactTask(), contactEdit);
                        return true;
                    }
                })
                .show();
            return true;
        } else if (itemId == R.id.menu_crm_convert) {
            // ChooseAccountsFragment converts the contact of the contact_id argument.
            Bundle arguments = new Bundle();
            arguments.putLong("contact_id", contactId);
            ChooseAccountsFragment chooser = new ChooseAccountsFragment();
            chooser.setArguments(arguments);
            chooser.show(getFragmentManager(), "choose_accounts");
            return true;
        } else if (itemId == android.R.id.home){
            closeScreen();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Acts only when the mode changes or forceUpdate is set; the adapter is notified only when its
     * editable flag actually differs.
     */
    private void setEditMode(boolean editMode, boolean forceUpdate)
    {
        if (this.editMode != editMode || forceUpdate) {
            this.editMode = editMode;
            if (this.adapter.editable != this.editMode) {
                this.adapter.editable = this.editMode;
                this.adapter.notifyDataSetChanged();
            }
            populateContent();
            updateMenuItems();

            if (getActivity() instanceof ContactDetailActivity) {
                getActivity();
            }
        }
    }

    /**
     * Rebuilds every field view from scratch, since getView gets a null convertView; an empty
     * adapter leaves the current views in place.
     */
    private void populateContent()
    {
        if (adapter.isEmpty()) {
            return;
        }

        // remove all views
        contactContent.removeAllViews();
        // and add new ones
        int count = adapter.getCount() ;
        for (int i = 0; i < count; i++) {
            View view = adapter.getView(i, null, contactContent);
            contactContent.addView(view);
        }
    }

    private void updateMenuItems()
    {
        // deleteItem and convertItem are found in the same call as these two, so they are not null
        // once these are set.
        if (editItem == null || doneItem == null)
            return;

        if (editMode) {
            editItem.setVisible(false);
            doneItem.setVisible(true);
            deleteItem.setVisible(false);
        } else {
            editItem.setVisible(true);
            doneItem.setVisible(false);
            deleteItem.setVisible(canDelete);
        }
        // Only a local contact converts, into a contact or lead of the connected CRM.
        convertItem.setVisible(!editMode && contact != null && contact.type == 1 && CrmConfig.isCrmAvailable());

        // Icons are tinted white on each update, whatever state the items are in.
        ThemeTinter.tintDrawableWithColor(editItem.getIcon(),Color.WHITE);
        ThemeTinter.tintDrawableWithColor(doneItem.getIcon(), Color.WHITE);
    }

    // Returns true when unsaved edits made the leave dialog appear instead.
    @Override
    public final boolean isReady()
    {
        // The keyboard is hidden first, before the leave check.
        hideSoftKeyboard(getView());

        if (editMode && contactEdit.hasChanges()) {
            showLeaveDialog();
            return true;
        }

        return false;
    }

    private static void hideSoftKeyboard(View view)
    {
        // Does nothing when there is no view or it is not attached to a window (null token).
        if (view != null) {
            Context context = view.getContext();
            IBinder token = view.getWindowToken();
            if (context != null && token != null) {
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void showLeaveDialog()
    {
        // Any earlier leave dialog is dismissed first, so at most one shows; none is built once
        // the activity is finishing.
        CollectionBundle.dismissAll(getActivity(), leaveDialog);

        if (getActivity().isFinishing()) {
            return;
        }

        // Save saves and then closes on success, Discard finishes without saving; no neutral
        // button is added below, so only the first two cases occur from this dialog.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        saveContact(true);
                        return;

                    case DialogInterface.BUTTON_NEGATIVE:
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                        break;

                    case DialogInterface.BUTTON_NEUTRAL:
                        break;
                }
            }
        };

        leaveDialog = new AlertDialog.Builder(getActivity())
            .setMessage(R.string.crm_edit_leave)
            .setCancelable(true)
            .setPositiveButton(R.string.crm_edit_leave_save, listener)
            .setNegativeButton(R.string.crm_edit_leave_discard, listener)
            .show();
    }

    private void saveContact(boolean closeAfterSave)
    {
        // A failed validation shows its message in a toast, replacing any earlier one, and starts
        // no task.
        CrmContactEdit.ValidationResult v = contactEdit.validate();
        if (! v.valid) {
            if (toast != null) toast.cancel();
            toast = ViewUtils.showCustomToast(getActivity(), v.messageId);
            return;
        }

        // closeAfterSave is true only when saving from the leave dialog.
        SaveContactEditTask task = new SaveContactEditTask(closeAfterSave);
        AsyncTaskExecutors.executeDefault(task, contactEdit);
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // An id of -1 makes both cases fall through and return null; for id 7, loader 41 queries
        // contentUri with 7 appended and loader 42 itemsUri with 7 appended.
        long contactId = args.getLong("contact_id", -1);
        switch (id) {
            case 41: {
                if (contactId != -1L) {
                    Uri requestUri = ContentUris.withAppendedId(ContactProvider.contentUri, contactId);
                    return new CursorLoader(getActivity(), requestUri, null, null, null, null);
                }
                break;
            }
            case 42: {
                if (contactId != -1L) {
                    Uri requestUri = ContentUris.withAppendedId(ContactProvider.itemsUri, contactId);
                    return new CursorLoader(getActivity(), requestUri, null, null, null, null);
                }
                break;
            }
        }

        return null;
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        Cursor c = data;

        switch (loader.getId()) {
            case 42: {
                this.bindCursor(c);
                break;
            }
            case 41: {
                // An empty cursor, such as one for a deleted row, leaves the contact and the view
                // unchanged.
                if (c.moveToFirst()) {
                    contact.loadFromCursor(c, "crm_contact");
                    contactEdit.loadFromCursor(c, "crm_contact");

                    // The loaded row can change the definition, so the adapter's fields are reset
                    // from it.
                    adapter.setFields(contact.getDefinition().fields);

                    if (!accountArgsApplied && getArguments() != null
                            && getArguments().getString("contact_crm_account_id", null) != null) {
                        accountArgsApplied = true;
                        contact.setAccountId(getArguments().getString("contact_crm_account_id", null));
                        contact.setAccountName(getArguments().getString("contact_crm_account_name", null));
                        contactEdit.setAccountId(getArguments().getString("contact_crm_account_id", null));
                        contactEdit.setAccountName(getArguments().getString("contact_crm_account_name", null));
                    }

                    // The row is now ready: setting the flag and passing null makes bindCursor use
                    // any items cursor that was parked earlier.
                    waitingForCursor = true;
                    this.bindCursor(null);
                }
                break;
            }
        }
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader)
    {
        // nothing to do
    }

    /**
     * Order of arrival: if 42 comes first, waitingForCursor is false and the cursor is parked, and
     * 41 later binds it through the null call; if 41 comes first, the null call finds nothing
     * pending and returns, and 42 then binds directly.
     */
    private synchronized void bindCursor (Cursor cursor)
    {
        if (waitingForCursor) {
            if (cursor == null) {
                if (pendingCursor != null) {
                    cursor = pendingCursor;
                } else {
                    // Returning here also skips the keyboard hiding below.
                    return;
                }
            }

            contact.loadFieldValues(cursor);
            contactEdit.loadFieldValues(cursor);

            // Only hosts that implement TextSink get the contact's title in their toolbar.
            if (getActivity() instanceof TextSink) {
                ((TextSink) getActivity()).setToolbarTitle(titleOf(contact));
            }

            populateContent();

            // Cleared so a later null call does not bind the same items cursor again.
            pendingCursor = null;
        } else if (cursor != null) {
            pendingCursor = cursor;
        }

        // Outside edit mode the keyboard is hidden, but only when some view in the activity has
        // focus.
        if (! editMode && getActivity() != null && getActivity().getWindow() != null) {
            if (getActivity().getCurrentFocus() == null)
                return;

            FragmentActivity host = getActivity();
            if (host != null) {
                View view = host.getWindow().getDecorView();
                IBinder token = view.getWindowToken();
                if (host != null && token != null) {
                    InputMethodManager imm = (InputMethodManager)host.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

        }
    }

    /** The contact's name, or its email when it has no name. */
    private static String titleOf(CrmContact contact)
    {
        // When the joined first and last name is empty, the email is used instead.
        String name = DisplayNames.join(contact.getFirstName(), contact.getLastName());
        return name.isEmpty() ? contact.getEmail() : name;
    }

    public final void closeScreen()
    {
        // Only edit mode with unsaved changes prompts; every other case finishes the activity at
        // once.
        if (editMode) {
            if (contactEdit.hasChanges()) {
                showLeaveDialog();
            } else {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Deletes the contact off the main thread and then closes the screen, or shows a failure toast
     * when the store reports false or throws.
     */
    final class DeleteContactTask extends AsyncTask<CrmContact, Void, Boolean>
    {
        @Override
        protected final Boolean doInBackground(CrmContact... params)
        {
            return deleteContact(params);
        }

        @Override
        protected final void onPostExecute (Boolean result)
        {
            if (result) {
                AppHelper.trackDeletedItems(3, 1);

                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                if (toast != null)
                    toast.cancel();
                toast = ViewUtils.showCustomToast(getActivity(), R.string.crm_contact_delete_failed);
            }
        }

        /**
         * An empty array or a null first element gives false; any exception is logged and also
         * gives false, and the store is closed in every case once it was opened.
         */
        private Boolean deleteContact (CrmContact... contacts)
        {
            FragmentManagerHost.Resource resource = null;
            try {
                if (contacts.length > 0 && contacts[0] != null) {
                    CrmContactStore store = new CrmContactStore(getActivity());
                    resource = store;
                    return store.deleteContact(contacts[0]);
                }
            } catch (Exception e) {
                Logger.error(getClass().getSimpleName(), e.getMessage(), e);
            } finally {
                if (resource != null)
                    resource.close();
            }
            return false;
        }
    }


    /**
     * Saves the working copy off the main thread, then on success leaves edit mode, updates the
     * title, schedules a sync and closes the screen when asked to.
     */
    final class SaveContactEditTask extends AsyncTask<CrmContactEdit, Void, Boolean>
    {
        private boolean closeAfterSave;
        SaveContactEditTask(boolean closeAfterSave)
        {
            this.closeAfterSave = closeAfterSave;
        }

        @Override
        protected final Boolean doInBackground(CrmContactEdit... params)
        {
            return saveEdit(params);
        }

        @Override
        protected final void onPostExecute (Boolean result)
        {
            View view = getView();
            // The keyboard is hidden whether the save succeeded or failed.
            hideSoftKeyboard(view);

            if (result) {
                // True only on the first save of a new contact: the viewed copy is still unsaved
                // while the working copy now reports saved.
                if (! contact.isSaved() && contactEdit.isSaved()) {
                    SpAnalytics.track("Created Contact");
                }
                // The viewed copy takes the saved values before the mode switch, so the rebuilt
                // views show them.
                contact.copyFieldsFrom(contactEdit);
                setEditMode(false, false);
                String title = titleOf(contact);
                if (getActivity() != null) {
                    getActivity().setTitle(title);
                }
                // A sync is scheduled after every successful save.
                SyncContactsJob.scheduler.scheduleSync();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.crm_contact_saved, Toast.LENGTH_SHORT).show();
                }
                if (closeAfterSave) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            } else if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.crm_contact_saved_fail, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Same contract as deleteContact: false for an empty or null argument or any exception,
         * and the store is always closed once opened.
         */
        private Boolean saveEdit (CrmContactEdit... edits)
        {
            FragmentManagerHost.Resource resource = null;
            try {
                if (edits.length > 0 && edits[0] != null) {
                    CrmContactStore store = new CrmContactStore(getActivity());
                    resource = store;
                    return store.saveContact(edits[0]);
                }
            } catch (Exception e) {
                Logger.error(getClass().getSimpleName(), e.getMessage(), e);
            } finally {
                if (resource != null)
                    resource.close();
            }
            return false;
        }
    }
}
