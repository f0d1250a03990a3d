/*
 * Lists CRM contacts from a content provider through a loader, filtered by the text in a search
 * field and the status picked in a spinner. Each edit of the field and each spinner selection
 * calls reloadContacts, which writes both values into queryBundle and restarts loader 40.
 * onCreateLoader turns them into a ContactSelection and a CursorLoader, and onLoadFinished swaps
 * the cursor into the contacts adapter. The status list comes from the session's CRM definition
 * and is shared by the spinner, the tag chooser dialog and the contacts adapter; without it the
 * screen offers a content update instead. Views are bound in onCreateView and adapters in
 * onActivityCreated, so the filter and reload methods need both to have run.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.segment.analytics.Properties;
import com.evleno.R;
import com.evleno.crm.model.CrmStatus;
import com.evleno.dialogs.EvlenoDialogTinter;

/**
 * Shows a list of contacts from the configured CRM.
 */
public class CrmContactsFragment extends CrmContactsBaseFragment implements AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, TextWatcher, AdapterView.OnItemSelectedListener, CrmContactsAdapter.FilterChangeListener {

    private EditText searchEditText;
    private Spinner statusSpinner;
    private CrmStatusAdapter statusAdapter;
    /**
     * Lists the statuses in the tag chooser dialog, while statusAdapter drives the spinner; both
     * get the same status array.
     */
    private CrmStatusAdapter filterAdapter;
    private Bundle queryBundle;
    private int lastOrientation;

    /**
     * True when the search text is non-empty or the spinner's selected id, narrowed to int,
     * differs from the NONE status id; an empty field with NONE selected gives false.
     */
    private boolean hasActiveFilter() {
        return searchEditText.getText().length() > 0
                || (int) statusSpinner.getSelectedItemId() != CrmStatus.NONE.getId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment and reused by every reloadContacts call, which overwrites both
        // keys before each restart.
        queryBundle = new Bundle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View currentView = inflater.inflate(R.layout.fragment_crm_contacts_evleno, container, false);
        searchEditText = (EditText) currentView.findViewById(R.id.edittext_crm_search);
        searchEditText.setOnEditorActionListener(this);
        searchEditText.addTextChangedListener(this);
        DatabaseMerger.bindFilterToggle(currentView);
        statusSpinner = (Spinner) currentView.findViewById(R.id.spinner_crm_status);
        statusSpinner.setOnItemSelectedListener(this);
        scrollIndicator = currentView.findViewById(R.id.view_shadow);
        listView = (InfiniteScrollListView) currentView.findViewById(R.id.listview_crm_contacts);
        View emptyView = currentView.findViewById(R.id.emptyview_crm_contacts);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        // Kept so onConfigurationChanged can tell an orientation change from other configuration
        // changes.
        lastOrientation = getResources().getConfiguration().orientation;
        return currentView;
    }

    @Override
    public void onConfigurationChanged(Configuration currentConfiguration) {
        super.onConfigurationChanged(currentConfiguration);
        // On large screens, reset the width of the search field after an orientation change
        if (currentConfiguration.orientation != lastOrientation) {
            // lastOrientation is only updated here, on screens whose smallest width is at least
            // 600dp; on smaller screens it keeps the value from onCreateView.
            if (getActivity().getResources().getConfiguration().smallestScreenWidthDp >= 600) {
                lastOrientation = currentConfiguration.orientation;
                // Replaces any width the field had with the fixed dimension from resources.
                searchEditText.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.width_crm_search_text);
            }
        }
    }

    @Override
    public final CrmContactCursorAdapter createAdapter(Context context) {
        // Passes this fragment as the adapter's FilterChangeListener; onActivityCreated casts the
        // result back to CrmContactsAdapter.
        return new CrmContactsAdapter(getActivity(), this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity();
        // Both status adapters start empty and are filled only when the session has a CRM
        // definition with statuses.
        statusAdapter = new CrmStatusAdapter();
        statusSpinner.setAdapter(statusAdapter);
        getActivity();
        filterAdapter = new CrmStatusAdapter();
        if (SessionManager.getSession().getDialogTinter() != null
                && SessionManager.getSession().getDialogTinter().crmDefinition != null
                && SessionManager.getSession().getDialogTinter().crmDefinition.statuses != null) {
            // The same SparseArray instance goes to both status adapters and to the contacts
            // adapter, so all three show one status set.
            SparseArray<CrmStatus> crmStatuses = SessionManager.getSession().getDialogTinter().crmDefinition.statuses;
            statusAdapter.statuses = crmStatuses != null ? crmStatuses : new SparseArray<CrmStatus>();
            statusAdapter.notifyDataSetChanged();
            filterAdapter.statuses = crmStatuses != null ? crmStatuses : new SparseArray<CrmStatus>();
            filterAdapter.notifyDataSetChanged();
            // The cast holds because createAdapter returns a CrmContactsAdapter; the base class's
            // adapter field must already be set here.
            final CrmContactsAdapter currentContactsAdapter = (CrmContactsAdapter) adapter;
            currentContactsAdapter.statuses = crmStatuses;
        } else {
            final BaseActivity host = (BaseActivity) getActivity();
            final DialogConfig dialogContext = new DialogConfig(host);
            final CrmContactsFragment fragment = this;
            new ConfirmDialog(dialogContext.activity, dialogContext.themeRes)
                    .setTitleId(R.string.collection_outdated_files_update_content_required_title)
                    .setMessageId(R.string.collection_outdated_files_update_content_required_message)
                    .setPositiveButton(R.string.update_content)
                    .setListener(new ThumbnailIcons() {
                        @Override
                        public final boolean onPositiveClick(DialogInterface dialog) {
                            // Starts the update screen and then finishes the host activity, so the
                            // user leaves this list.
                            UpdateActivity.start((BaseActivity) fragment.getActivity());
                            ((BaseActivity) fragment.getActivity()).finish();
                            return true;
                        }
                    }).show();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id){
        // Any spinner selection restarts the contact query with the new status.
        reloadContacts();
    }
    @Override public void onNothingSelected(AdapterView<?> parent){}

    @Override public void afterTextChanged(Editable s){
        // Runs on every edit, so the query restarts per keystroke; restartLoader drops the
        // previous load.
        reloadContacts();
    }
    @Override public void onTextChanged(CharSequence s, int start, int before, int count){}
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after){}

    /**
     * The search already follows the text watcher, so the Search key only hides the soft keyboard;
     * returning true consumes that action, and other actions return false so default handling
     * runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
        // check if user clicked "search" button on keyboard
        if (actionId == EditorInfo.IME_ACTION_SEARCH){
            // hide keyboard
            if (v != null) {
                Context context = v.getContext();
                IBinder windowToken = v.getWindowToken();
                // hideSoftInputFromWindow needs the window token, and a detached view has none, so
                // the keyboard is then left alone.
                if (context != null && windowToken != null) {
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id){
        // Ignore click events when you're not clicking an item
        if (itemView != null && itemView.getTag() != null) {
            // Rows without a ContactRow tag are ignored; a contact click with an active filter is
            // also reported through trackSearchTerm.
            if (itemView.getTag() instanceof CrmContactsAdapter.ContactRow) {
                openContactAt(position);
                if (hasActiveFilter()) AppHelper.trackSearchTerm(
                        2, searchEditText.getText().toString(), null);
            }
        }
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args){
        // Only loader id 40 is served; other ids, and id 40 without args, yield null.
        if (id == 40) {
            if (args != null) {
                // Missing keys fall back to an empty query and the NONE status.
                String queryText = args.getString("query", "");
                final int status = args.getInt("status", CrmStatus.NONE.getId());
                final ContactSelection filter = new ContactSelection(status, queryText, false, true, 1);
                // The selection string and its arguments come from ContactSelection; projection
                // and ordering come from ContactViewBuilder.
                return new CursorLoader(getActivity(),
                        ContactProvider.contentUri,
                        ContactViewBuilder.columns,
                        filter.selection,
                        filter.args,
                        ContactViewBuilder.orderByClause(false));
            }
            return null;
        }
        return null;
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor data){
        final Cursor cursor = data;
        if (loader.getId() == 40) {
            // Shows the new result; a filtered load that comes back empty is reported as a search
            // term.
            adapter.swapCursor(cursor);
            if (adapter.isEmpty() && hasActiveFilter()) {
                AppHelper.trackSearchTerm(
                        2, searchEditText.getText().toString(), null);
            }
        }
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader){
        // Drops the adapter's reference to the cursor before the loader releases it, as the
        // LoaderManager contract requires.
        if (loader.getId() == 40) adapter.swapCursor(null);
    }

    @Override
    public final void addOptionsMenuItems(Menu menu, MenuInflater inflater){
        super.addOptionsMenuItems(menu, inflater);
        // Only offer the export when the feature is enabled
        if (SessionManager.getSession().getUserInfo().featureFlags.contactExportEnabled) {
            inflater.inflate(R.menu.crm_export, menu);
        }
    }

    @Override
    public final void refresh(){
        // The helper is created lazily from the activity on first use and then shared through its
        // static field.
        if (NetworkHelper.instance == null) {
            NetworkHelper.instance = new NetworkHelper(getActivity());
        }
        if (NetworkHelper.instance.isOnline()) {
            final SyncContactsJob.Scheduler scheduler = SyncContactsJob.scheduler;
            // While a sync job is running the list is left as is; otherwise the adapter is told to
            // redraw.
            if (!SyncContactsJob.isRunning()) adapter.notifyDataSetChanged();
        } else {
            final DialogConfig dialogContext = new DialogConfig(getActivity());
            // Offline, a warning is shown, but the sync below is still scheduled.
            new WarningDialog(dialogContext.activity, dialogContext.themeRes)
                    .setTitleId(R.string.crm_sync_failed)
                    .setMessageId(R.string.error_no_connection)
                    .show();
        }
        final SyncContactsJob.Scheduler scheduler = SyncContactsJob.scheduler;
        // Runs after both branches, so every refresh schedules a contact sync.
        SyncContactsJob.Scheduler.scheduleSync();
    }


    @Override
    public final void showTagChooser(long clickedObjectId, int currentStatusId) {
        AlertDialog.Builder builder;
        // Contact id 17, for example, gives the provider's content URI with /17 appended, so the
        // update below touches that single row.
        final Uri uri = ContentUris.withAppendedId(ContactProvider.contentUri, clickedObjectId);
        final DialogConfig dialogContext = new DialogConfig(getActivity());
        final CrmContactsFragment fragment = this;
        // Build the dialog with the dialog theme
        builder = new AlertDialog.Builder(new ContextThemeWrapper(dialogContext.activity, dialogContext.themeRes));
        // Stays -1 when the current status id is not in filterAdapter, so the dialog opens with
        // nothing checked; the loop stops at the first match.
        int checkedPosition = -1;
        for (int i = 0; i < filterAdapter.getCount(); i++) {
            if (filterAdapter.getItemId(i) == currentStatusId) {
                checkedPosition = i;
                break;
            }
        }
        builder.setSingleChoiceItems(filterAdapter, checkedPosition, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                // Dismiss the dialog of the status filter
                dialog.dismiss();

                // Update status
                final int newStatus = (int) fragment.filterAdapter.getItemId(id);
                // The chosen position was mapped to a status id through the same adapter the
                // dialog lists; the row gets that status and synced set to 0, then refresh
                // schedules a sync.
                ContentValues cv = new ContentValues();
                cv.put("status", newStatus);
                cv.put("synced", 0);
                fragment.getActivity().getContentResolver().update(uri, cv, null, null);
                fragment.refresh();
            }
        });

        builder.setCancelable(true);
        builder.setTitle(R.string.crm_choose_tag);
        Dialog tagsDialog = builder.show();
        // Tinting runs after builder.show has created the dialog.
        EvlenoDialogTinter.tintDialog(tagsDialog, 0);

        // A touch outside the dialog closes it without changing the status.
        tagsDialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public final void reloadContacts(){
        String queryText = searchEditText.getText().toString();
        // The spinner id is narrowed to int, matching hasActiveFilter and the status key read in
        // onCreateLoader.
        int status = (int) statusSpinner.getSelectedItemId();
        queryBundle.putString("query", queryText);
        queryBundle.putInt("status", status);
        // Restarting loader 40 with the new bundle delivers the result to this fragment's loader
        // callbacks.
        getLoaderManager().restartLoader(40, queryBundle, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() == R.id.menu_crm_export) {
            // The activity is passed as the task's only Context.
            AsyncTaskExecutors.executeDefault(new CrmExportTask(), new Context[]{getActivity()});
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Success shares the exported file, status 1 is silent, and any other failure shows a toast.
     */
    public void onEvent(CrmExportTask.ExportResult result) {
        if (result.success) {
            // Encode the export file name into a uri of the provider,
            // so the exported file can be shared with a chooser
            String base64path = Base64.encodeToString("Contacts.csv".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            // The fixed file name is encoded as URL-safe Base64 without line breaks so it fits in
            // one path segment of AssetProvider.tempUri.
            Uri asset = Uri.withAppendedPath(AssetProvider.tempUri, base64path);
            Properties p = new Properties();
            p.put("format", "csv");
            SpAnalytics.track("Exported Contacts", p);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, asset);
            if (ExternalLaunchState.instance == null) {
                ExternalLaunchState.instance = new ExternalLaunchState();
            }
            // Set before the handler check, so it is true even when no app can take the file and
            // only the toast appears.
            ExternalLaunchState.instance.launchedExternally = true;
            // The chooser opens only when some app handles ACTION_SEND for this intent; otherwise
            // the code falls through to the toast.
            if (IntentUtils.hasHandler(this, intent)) {
                startActivity(Intent.createChooser(intent, getString(R.string.action_open_external)));
                return;
            }
            Toast.makeText(getActivity(), R.string.notsupported_noapps, Toast.LENGTH_LONG).show();
        } else {
            switch (result.status) {
                case 1:
                    // Do nothing we don't need to show an error to the user
                    break;
                default:
                    Toast.makeText(getActivity(), R.string.crm_export_failed, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
