/*
 * Lists local CRM contacts and leads through loader 40, driven by a search field, a grouping
 * switch, a lead/contact filter spinner and an infinite-scroll list. A change in any of these
 * calls reloadContacts, which fills queryArgs and restarts the loader. Server fetches go through
 * SalesforceController. They start when the fragment is created with a stale refresh time, from
 * the refresh menu (code 82), at the end of the list (code 83), and 750 ms after typing more than
 * three characters (through ContactsHandler). The onEvent methods react to finished fetches by
 * re-enabling refresh or by hiding the loading footer and the empty-view spinner.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.evleno.R;
import com.evleno.crm.salesforce.SalesforceController;
import com.evleno.lib.volley.events.RequestFinishedEvent;

import java.lang.ref.WeakReference;


public class ContactsFragment extends CrmContactsBaseFragment implements
        TextView.OnEditorActionListener,
        TextWatcher,
        AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemSelectedListener,
        InfiniteScrollListView.OnEndOfListReachedListener {

    private     EditText        searchEdit;
    private     Switch          groupSwitch;

    private Spinner             leadsContactsSpinner;
    /**
     * Starts at 0, which onCreateLoader treats like any key other than 2 or 3: both leads and
     * contacts are shown.
     */
    private int                 leadFilter;
    /**
     * Indexed by spinner position in onItemSelected, so the array must have an entry for every
     * spinner row.
     */
    private int []              leadFilterKeys;


    /**
     * The handler queues the delayed server search; see ContactsHandler for why it holds the
     * fragment weakly.
     */
    private final Handler       handler = new ContactsHandler(this);
    /**
     * A single Bundle is reused, and every reload overwrites all three keys, so no stale value
     * survives.
     */
    private Bundle              queryArgs;
    private MenuItem            refreshItem;
    private LoadMoreView        footerView;
    private LoadMoreView        emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        leadFilterKeys = getResources().getIntArray(R.array.crm_lead_filter_keys);
        queryArgs = new Bundle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crm_contacts_salesforce, container, false);
        searchEdit = (EditText) view.findViewById(R.id.edittext_crm_search);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.addTextChangedListener(this);

        // The footer doubles as a "searching server" indicator. It is shown at the end of the list
        // and during debounced searches, and hidden when those fetches finish.
        footerView = new LoadMoreView(view.getContext());
        DatabaseMerger.bindFilterToggle(view);

        emptyView = (LoadMoreView) view.findViewById(R.id.emptyview_crm_contacts);
        emptyView.setCanUpdateVisibility(false);
        // The empty view's spinner starts hidden; ContactsHandler shows it while a server search
        // runs, and the code-80 branch of onEvent hides it again.
        View emptyProgress = emptyView.progressBar;
        if (emptyProgress != null && emptyProgress.getVisibility() != View.GONE) {
            emptyProgress.setVisibility(View.GONE);
        }

        scrollIndicator = view.findViewById(R.id.view_shadow);
        listView = (InfiniteScrollListView) view.findViewById(R.id.listview_crm_contacts);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(emptyView);
        listView.setOnEndOfListReachedListener(this);
        // The footer is added with no data and is not selectable, so taps on it never reach
        // onItemClick.
        listView.addFooterView(footerView, null, false);
        footerView.messageView.setText(R.string.crm_search_server);
        footerView.updateVisibility(false);


        groupSwitch = (Switch) view.findViewById(R.id.switch_organisation);
        groupSwitch.setOnCheckedChangeListener(this);
        
        leadsContactsSpinner = (Spinner) view.findViewById(R.id.spinner_leads_contacts);
        leadsContactsSpinner.setOnItemSelectedListener(this);
        
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final SalesforceContactAdapter salesforceAdapter = (SalesforceContactAdapter) adapter;
        // The adapter's flag is copied from the switch before the first load so rows match the
        // current grouping state.
        salesforceAdapter.showOrganisation = groupSwitch.isChecked();
        salesforceAdapter.notifyDataSetChanged();

        final long lastFetch = SalesforceController.Instances.instance.announcementCall.getLastSalesforceContactsRefresh();
        // A missing or non-positive timestamp always fetches. Otherwise, for example, a refresh 6
        // minutes ago gives 360000 ms, which is more than 300000 ms, so it fetches again.
        final boolean needsFetch = lastFetch <= 0 || (System.currentTimeMillis() - lastFetch > DateUtils.MINUTE_IN_MILLIS * 5);
        if (needsFetch) {
            SalesforceController.Instances.instance.fetchContactsAndLeads(82);
            // The menu item may not exist yet; then it stays enabled.
            if (refreshItem != null) { refreshItem.setEnabled(false); }
        }
    }

    @Override
    public CrmContactCursorAdapter createAdapter(Context context) {
        return new SalesforceContactAdapter(context);
    }

    // options menu

    @Override
    public void addOptionsMenuItems(Menu menu, MenuInflater inflater) {
        super.addOptionsMenuItems(menu, inflater);
        inflater.inflate(R.menu.refresh, menu);
        // Kept so the code-82 fetch event can re-enable the item after a refresh started from the
        // menu or from onActivityCreated.
        refreshItem = menu.findItem(R.id.menu_refresh);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.menu_refresh) {
            SalesforceController.Instances.instance.fetchContactsAndLeads(82);
            item.setEnabled(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*****************/
    /* Fetch Finish  */
    /*****************/

    public void onEvent(SalesforceController.FetchSalesforceContactsAndLeadsFinishedEvent evt) {
        // 82 marks a full refresh and 83 an end-of-list fetch; other codes are ignored.
        switch (evt.requestCode) {
            case 82: {
                if (refreshItem != null) { refreshItem.setEnabled(true); }
                break;
            }
            case 83: {
                footerView.updateVisibility(false);
                // Pairs with onEndOfListReached: hides the footer it showed and calls
                // setEnableLoadMore on the list.
                listView.setEnableLoadMore();
                break;
            }
        }
    }

    public void onEvent(RequestFinishedEvent evt) {
        // Only request code 80 is handled: it resets the empty view to "no contacts", reversing
        // what ContactsHandler set during a server search.
        switch (evt.request.requestCode) {
            case 80: {
                footerView.updateVisibility(false);
                emptyView.messageView.setText(R.string.crm_no_contacts);
                View progressView = emptyView.progressBar;
                if (progressView != null && progressView.getVisibility() != View.GONE) {
                    progressView.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /********************/
    /* LoaderCallbacks  */
    /******************/

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Null args or another id yield no loader.
        if (id == 40 && args != null) {
            boolean showOrganisation = args.getBoolean("group", false);
            int[] filter;
            // A key of 2 or 3 narrows the list to that type; any other value, including the
            // initial 0 or a missing key (read as 1), selects both.
            switch (args.getInt("leadfilter", 1)) {
                case 2: filter = new int[] { 2 };
                    break;
                case 3: filter = new int[] { 3 };
                    break;
                default: filter = new int[] { 2, 3 };
            }
            ContactSelection where = new ContactSelection(0, args.getString("query", ""), false, true, filter);
            return new CursorLoader(getActivity(), ContactProvider.contentUri, ContactViewBuilder.columns,
                            where.selection, where.args, ContactViewBuilder.orderByClause(showOrganisation));
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == 40) {
            adapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == 40) {
            adapter.swapCursor(null);
        }
    }

    /********************/
    /* InfiniteScrollListView */
    /******************/

    @Override
    public void onEndOfListReached() {
        // Fetches with code 83; the matching onEvent branch hides the footer again.
        SalesforceController.Instances.instance.fetchContactsAndLeads(83);
        footerView.updateVisibility(true);
    }

    /********************/
    /* ContactsFragment */
    /******************/

    @Override
    public void reloadContacts() {
        final String query = searchEdit.getText().toString();
        queryArgs.putString("query", query);
        queryArgs.putBoolean("group", groupSwitch.isChecked());
        queryArgs.putInt("leadfilter", leadFilter);
        getLoaderManager().restartLoader(40, queryArgs, this);
    }

    /********************/
    /* AdapterView.OnItemSelectedListener      */
    /******************/

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Picking the key already in use does nothing, so the spinner's first selection reloads
        // only if its key differs from the current filter.
        int filterKey = leadFilterKeys[position];
        if (filterKey != leadFilter) {
            leadFilter = filterKey;
            reloadContacts();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    @Override
    public void openNewContact() {
        // The chooser gets no arguments, so its contact id stays -1 and it creates a new contact
        // or lead instead of converting one.
        new ChooseAccountsFragment().show(getFragmentManager(), "choose_accounts");
    }

    /********************/
    /* CompoundButton.OnCheckedChangeListener      */
    /******************/

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
        // The adapter redraws with the new flag at once, and the reload then re-sorts the rows by
        // the matching order clause.
        SalesforceContactAdapter salesforceAdapter = (SalesforceContactAdapter) adapter;
        salesforceAdapter.showOrganisation = isOn;
        salesforceAdapter.notifyDataSetChanged();
        reloadContacts();
    }

    /********************/
    /* AdapterView.OnItemClickListener      */
    /******************/

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openContactAt(position);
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

        // The local filter updates on every change, while the server search below is debounced.
        reloadContacts();

        // Any pending search is cancelled first, so only text left alone for 750 ms reaches the
        // server. Typing "acme" quickly queues nothing for "acm" (length 3) and sends "acme"
        // (length 4); text of three characters or fewer never triggers a server search.
        synchronized (this) {
            handler.removeMessages(1);

            String query = s.toString();
            if (query.length() > 3) {
                Message message = Message.obtain(handler, 1, query);
                handler.sendMessageDelayed(message, 750);
            }
        }
    }

    /********************/
    /* OnEditorActionListener      */
    /******************/

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search key only hides the keyboard, since afterTextChanged has already applied the
        // query; returning true consumes the action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (v != null) {
                Context context = v.getContext();
                IBinder token = v.getWindowToken();
                if (context != null && token != null) {
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            return true;
        }
        return false;
    }

    /********************/
    /* Handler          */
    /******************/

    static final class ContactsHandler extends Handler {

        /**
         * A weak reference keeps a delayed message from holding a destroyed fragment in memory;
         * handleMessage drops the message once the fragment is gone.
         */
        private final WeakReference<ContactsFragment> ownerRef;

        public ContactsHandler(ContactsFragment owner) {
            ownerRef = new WeakReference<ContactsFragment>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            final ContactsFragment owner = ownerRef.get();
            if (owner == null) return;

            switch (msg.what) {
                case 1: {
                    if (msg.obj instanceof String) { // safety first
                        String queryString = (String) msg.obj;
                        // The UI changes only when fetchContactsAndLeadsIfStale returns true: the
                        // footer and the empty-view spinner appear with the server-search text.
                        // The code-80 branch of onEvent reverses these changes.
                        if (SalesforceController.Instances.instance.fetchContactsAndLeadsIfStale(queryString)) {
                            owner.footerView.updateVisibility(true);
                            LoadMoreView emptyView = owner.emptyView;
                            emptyView.messageView.setText(R.string.crm_search_server);
                            View progressView = emptyView.progressBar;
                            if (progressView != null && progressView.getVisibility() != View.VISIBLE) {
                                progressView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }


}
