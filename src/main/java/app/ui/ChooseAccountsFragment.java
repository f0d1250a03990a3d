/*
 * Shows a dialog listing CRM accounts from the contact provider, filtered by a search box, with an
 * extra footer row for creating a lead. Every edit of the search text calls loadAccounts, which
 * restarts loader 44; its cursor is swapped into the adapter in onLoadFinished. What a tap does
 * depends on whether a contact id came in the arguments. With an id, ContactConversionTask
 * converts that contact in the background and opens its edit screen on success. Without one, the
 * contact detail activity is started for a new lead or for a new contact under the tapped account,
 * and the dialog closes.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleno.R;
import com.evleno.crm.model.CrmContact;

import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

public final class ChooseAccountsFragment extends AppDialogFragment implements LoaderManager.LoaderCallbacks<Cursor>,
                                                                                AdapterView.OnItemClickListener,
                                                                                TextWatcher {
    /**
     * Stays -1 when no contact was passed; any value above -1 switches onItemClick into conversion
     * mode.
     */
    private long                contactId;
    private ListView            accountList;
    private EditText            searchEdit;
    private AccountNameAdapter  accountAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset before reading the arguments, so a fragment with no arguments, or without the
        // "contact_id" key, stays in create mode.
        contactId = -1;
        if (getArguments() != null)
            contactId = getArguments().getLong("contact_id", -1);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.crm_choose_account);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crm_select_accounts, container, false);
        searchEdit = (EditText) view.findViewById(R.id.edittext_crm_accounts_search);
        searchEdit.addTextChangedListener(this);

        accountList = (ListView) view.findViewById(R.id.listview_accounts);
        accountList.setOnItemClickListener(this);
        // The footer carries a CreateLeadMarker as its data object and is selectable. Its clicks
        // reach onItemClick, where getItem returns the marker and the instanceof checks tell it
        // apart from account rows.
        TextView createMarker = (TextView) inflater.inflate(R.layout.listitem_simple, accountList, false);
        createMarker.setText(R.string.crm_create_lead);
        accountList.addFooterView(createMarker, new CreateLeadMarker(), true);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter and the first load come here rather than in onCreate because loadAccounts
        // reads searchEdit, which exists only after onCreateView.
        accountAdapter = new AccountNameAdapter(getActivity());
        accountList.setAdapter(accountAdapter);
        loadAccounts();
    }

    /**
     * restartLoader drops the previous query and builds a new loader from the current text; typing
     * "ab" therefore restarts the loader twice.
     */
    private void loadAccounts() {
        Bundle loaderBundle = new Bundle();
        loaderBundle.putString("query", searchEdit.getText().toString());
        getLoaderManager().restartLoader(44, loaderBundle, this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The item is read through the list's own adapter so the footer position yields the
        // marker; account rows are handled only when the item is a Cursor.
        final Object item = adapterView.getAdapter().getItem(position);
        final boolean isConvertingLead = contactId > -1;

        // Conversion path: the footer converts without an account (convert passes 3), an account
        // row converts into that account (convert passes 2). The dialog stays open until
        // onPostExecute.
        if (isConvertingLead) {
            ContactConversionTask convertTask;
            if (item instanceof CreateLeadMarker) {
                convertTask = new ContactConversionTask(contactId);
            }
            else if (item instanceof Cursor) {
                final Cursor cursor = ((Cursor) item);
                String accountId = CursorUtils.getString(cursor, "crm_account_id");
                String accountName = CursorUtils.getString(cursor, "crm_account_name");
                convertTask = new ContactConversionTask(contactId, accountId, accountName);
            }
            else {
                return; // unknown item
            }
            // No dismiss here; onPostExecute closes the dialog only after a successful conversion.
            AsyncTaskExecutors.executeDefault(convertTask);
            return;
        }

        // creating new contact
        Intent intent;
        // Create path: the footer opens detail type 3 titled as a new lead, and an account row
        // opens a new contact preset with that account's id and name.
        if (item instanceof CreateLeadMarker) {
            intent = ContactDetailActivity.createIntentForType(getActivity(), 3);
            ContactDetailActivity.withTitle(intent, getString(R.string.crm_create_lead));
        }
        else if (item instanceof Cursor) {
            final Cursor cursor = ((Cursor) item);
            String accountId = CursorUtils.getString(cursor, "crm_account_id");
            String accountName = CursorUtils.getString(cursor, "crm_account_name");
            intent = ContactDetailActivity.createCrmAccountIntent(getActivity(), accountId, accountName);
            ContactDetailActivity.withTitle(intent, getString(R.string.crm_contact_new_title));
        }
        else {
            return; // unknown item
        }
        startActivity(intent);
        dismiss();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // 44 is the id loadAccounts passes to restartLoader; any other id gets no loader.
        if (id == 44) {
            String where = null;
            // A missing or empty query leaves where null, so every account is listed.
            if (args != null && !TextUtils.isEmpty(args.getString("query"))) {
                // single quotes are doubled so the search text stays inside the SQL literal
                where = " crm_account_name LIKE '%" + args.getString("query").replace("'", "''") + "%'";
            }
            // The projection holds only what the adapter and onItemClick read: the row id plus the
            // account id and name.
            String[] projection = { "_id", "crm_account_id", "crm_account_name" };
            // The list is sorted by account name, ignoring case.
            return new CursorLoader(getActivity(), ContactProvider.accountsUri, projection,
                                    where, null, "crm_account_name COLLATE NOCASE");
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Cursor cursor = data;
        if (loader.getId() == 44) {
            accountAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == 44) {
            // Swapping in null lets the adapter drop its cursor before the loader closes it.
            accountAdapter.swapCursor(null);
        }
    }

    /********************/
    /* TextWatcher      */
    /******************/

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }
    @Override
    public void afterTextChanged(Editable s) {
        // Each change reloads at once, with no delay between keystrokes.
        loadAccounts();
    }

    /**
     * Looks up the contact off the main thread, converts it, and hands an edit intent, or null on
     * failure, to onPostExecute.
     */
    final class ContactConversionTask extends AsyncTask<Void, Void, Intent> {
        private long            contactId;
        private String          accountId;
        private String          accountName;
        /**
         * Chosen by the constructor used; convert turns it into conversion type 2 (with account)
         * or 3 (without).
         */
        private boolean         hasAccount = false;
        /** Taken when the task is made, as the fragment may be detached while it runs. */
        private final Context   context = getActivity();

        ContactConversionTask(long contactId) {
            this.contactId = contactId;
            hasAccount = false;
        }

        ContactConversionTask(long contactId, String accountId, String accountName) {
            this.contactId = contactId;
            this.accountId = accountId;
            this.accountName = accountName;
            hasAccount = true;
        }

        @Override
        protected Intent doInBackground(Void... args) {
            return convert();
        }

        @Override
        protected void onPostExecute(Intent intent) {
            // A null result keeps the dialog open and shows a toast. A dialog that was left
            // meanwhile gets neither.
            if (!isAdded()) {
                return;
            }
            if (intent != null) {
                startActivity(intent);
                dismiss();
            }
            else {
                Toast.makeText(getActivity(), "Something went wrong while converting a contact", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * The store is closed in the finally block even if getContact or convertContact throws. An
         * unknown contact id or a false result from convertContact leaves success false, so null
         * is returned and a toast is shown.
         */
        private Intent convert() {
            boolean success = false;
            CrmContactStore store = new CrmContactStore(context);
            try {
                CrmContact contact = store.getContact(contactId);
                if (contact != null)
                    success = store.convertContact(contact, hasAccount ? 2 : 3,
                                                   accountId, accountName);
            }
            finally {
                store.close();
            }

            if (success) {
                // The edit intent is for the same local contact id that was converted.
                return ContactDetailActivity.createEditIntent(context, contactId, true);
            }
            return null;
        }
    }

    /**
     * Empty type whose only use is as the footer's data object, recognised by instanceof in
     * onItemClick.
     */
    final class CreateLeadMarker {
    }
}
