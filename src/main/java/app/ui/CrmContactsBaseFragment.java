/*
 * Base fragment for the contact list screens; subclasses supply the adapter, assign listView
 * before onActivityCreated runs, and implement reloadContacts. On activity creation it attaches
 * the adapter, keeps fast scroll always visible, and installs a scroll listener that shows
 * scrollIndicator when the list is not at its top. Each resume reloads the contacts. The add menu
 * item opens a new-contact screen, and tapping a row hands that contact to the parent fragment
 * when the parent implements ContactSelectionListener.
 */
package app.ui;

import android.support.v4.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.evleno.R;
import com.evleno.crm.model.CrmSimpleContact;

/**
 * Handles all required event listeners and logic necessary to enable the use of contacts within the app
 *
 */
public abstract class CrmContactsBaseFragment extends BaseEventFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    protected CrmContactCursorAdapter adapter;
    /**
     * Must be assigned by the subclass before onActivityCreated, which calls setAdapter on it.
     */
    protected InfiniteScrollListView listView;
    /**
     * Optional: when null, the scroll listener does nothing.
     */
    protected View scrollIndicator;

    public CrmContactsBaseFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.adapter = createAdapter(getActivity());
        this.listView.setAdapter(this.adapter);
        this.listView.setFastScrollEnabled(true);
        this.listView.setFastScrollAlwaysVisible(true);
        this.listView.setOnScrollListener(new ScrollIndicatorListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list is refreshed after returning from the contact detail
        // screen as well as on first display.
        reloadContacts();
    }

    /**
     * Convenience method for reloading the contact views. Called on onResume.
     */
    public abstract void reloadContacts();

    @Override
    public void addOptionsMenuItems(Menu menu, MenuInflater menuInflater) {
        super.addOptionsMenuItems(menu, menuInflater);

        // The add-contact menu appears only when the user may fill in contact forms.
        if (SessionManager.getInstance().getUserInfo().featureFlags.contactFormEnabled) {
            // The add-contact menu item is inflated only when the feature flag is set, so
            // onOptionsItemSelected cannot receive it otherwise.
            menuInflater.inflate(R.menu.crm_contacts, menu);
        }
    }

    public abstract CrmContactCursorAdapter createAdapter(final Context context);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_crm_add) {
            openNewContact();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void openNewContact() {
        // The type passed to createIntentForType depends only on whether isCrmAvailable() returns
        // true at the moment the menu item is tapped.
        int status = CrmConfig.isCrmAvailable() ? 3 : 1;
        final Intent intent = ContactDetailActivity.createIntentForType(getActivity(), status);
        ContactDetailActivity.withTitle(intent, getString(R.string.crm_contact_new_title));
        getActivity().startActivity(intent);
    }

    protected final void openContactAt(final int position) {
        final Cursor cursor = this.adapter.getCursorAt(position);
        final long id = CursorUtils.getLong(cursor, "_id");
        // Uses the same cache-or-row lookup as bindView, so the selected contact matches the one
        // shown in the row.
        CrmSimpleContact contact = this.adapter.getContact(id, cursor);
        // hand the contact to the embedding listener
        if (getParentFragment() instanceof ContactSelectionListener) {
            ((ContactSelectionListener) getParentFragment()).onContactSelected(contact);
        }
    }

    final class ScrollIndicatorListener implements AbsListView.OnScrollListener {
        private CrmContactsBaseFragment owner;

        private ScrollIndicatorListener() {
            super();
            this.owner = CrmContactsBaseFragment.this;
        }

        @Override
        public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
            // not needed
        }

        @Override
        public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            if (this.owner.scrollIndicator != null) {
                // canScrollUp is false when there are no children. Otherwise it is true if the
                // first visible row is not position 0 or if its top sits above the top padding.
                // With padding 8 and the first row's top at 8, it is false.
                final boolean canScrollUp = view.getChildCount() > 0
                        && (view.getFirstVisiblePosition() != 0
                        || view.getChildAt(0).getTop() < view.getPaddingTop());
                // INVISIBLE rather than GONE keeps the indicator's layout space, so the layout
                // does not shift while scrolling.
                this.owner.scrollIndicator.setVisibility(canScrollUp ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }
}
