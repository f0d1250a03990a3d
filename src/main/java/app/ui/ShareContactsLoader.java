/*
 * Loads, on a background thread through the loader framework, the contacts offered for sharing
 * that match a search query. A load may first ask the Salesforce controller to refresh its
 * contacts and leads. It then reads matching contacts from the app's own contact provider and
 * appends address book email matches whose email is not already present. The last delivered list
 * is cached in the contacts field: each delivery replaces it and clears the previous list,
 * onStartLoading redelivers it and reloads when there is none or content changed, and onReset
 * cancels work and drops it.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.evleno.crm.salesforce.SalesforceController;
import com.evleno.login.model.SalesforceAuthInfo;
import com.evleno.share.contacts.ShareContact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class ShareContactsLoader extends AsyncLoader<List<ShareContact>>
{
	private final String query;
	private final boolean salesforceRefresh;
	/**
	 * Last delivered result; null before the first delivery and after a reset.
	 */
	private List<ShareContact> contacts;
	private AddressBookSource addressBookSource;

	public ShareContactsLoader(final Context context, final String query, final boolean salesforceRefresh)
	{
		super(context);

		this.query = query;
		this.salesforceRefresh = salesforceRefresh;
        this.addressBookSource = new AddressBookSource(context);
	}

	private synchronized List<ShareContact> loadContacts() {
		SalesforceAuthInfo salesforceAuthInfo = SessionManager.getInstance().getUserInfo().salesforceAuthInfo;
		// The refresh runs only when the caller asked for it and the user has complete Salesforce
		// credentials.
		if (salesforceRefresh && salesforceAuthInfo != null && !salesforceAuthInfo.isIncomplete()) {
			SalesforceController.Instances.instance.fetchContactsAndLeadsIfStale(query);
		}
		
		final List<ShareContact> contacts = new ArrayList<ShareContact>();
		// Emails from the internal source, used to drop address book entries that repeat them.
		final HashSet<String> emails = new HashSet<String>();

		Cursor contactsCursor = null;
		try {
			CrmConfig crmConfig = CrmConfig.SingletonHolder.INSTANCE;
			CrmConfig crmConfigForSelection = CrmConfig.SingletonHolder.INSTANCE;
			ContactSelection selection = new ContactSelection(0, query, true, false,
                    CrmConfig.isCrmAvailable() ? new int[] { 2, 3 } : new int[] { 1 });
			contactsCursor = context.getContentResolver().query(ContactProvider.contentUri, ContactViewBuilder.columns,
					selection.selection, selection.args, "contact_email");

			// If the query throws partway, contacts already read are kept, the exception is
			// ignored and the address book step still runs.
			while (contactsCursor.moveToNext()) {
				final ShareContact contact = ShareContact.fromInternalCursor(contactsCursor);
				emails.add(contact.getEmail());
				contacts.add(contact);
			}
		} catch (Exception e) {
		} finally {
			CursorUtils.closeQuietly(contactsCursor);
		}

		addAddressBookContacts(contacts, emails);
		return contacts;
	}

	/**
	 * Queries the system email filter with the URL-encoded query, ordered by display name and then
	 * address. The emails set is not extended here, so only emails from the internal source are
	 * filtered out, and two address book rows with the same email are both added.
	 */
	private void addAddressBookContacts(final List<ShareContact> contacts, final HashSet<String> emails)
	{
		Cursor addressBookCursor = null;
		try {
			AddressBookSource source = addressBookSource;
			String filter = Uri.encode(query);
			addressBookCursor = source.context.getContentResolver().query(
					Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, filter),
					AddressBookSource.PROJECTION, null, null,
					"display_name COLLATE LOCALIZED ASC, data1 COLLATE LOCALIZED ASC ");
			while (addressBookCursor.moveToNext()) {
				ShareContact contact = ShareContact.fromAddressBookCursor(addressBookCursor);
				if (!emails.contains(contact.getEmail())) {
					contacts.add(contact);
				}
			}
		}
		catch (Exception e) {}
		finally {
            CursorUtils.closeQuietly(addressBookCursor);
		}
	}

	private void deliverContacts(final List<ShareContact> contacts)
	{
		// A result that arrives after the loader was abandoned is cleared and is never cached or
		// delivered.
		if (isAbandoned() && contacts != null) {
			contacts.clear();
			return;
		}
		final List<ShareContact> oldContacts = this.contacts;
		this.contacts = contacts;

		if (isStarted()) {
			super.deliverResult(contacts);
		}

		// Clears the replaced list because it is no longer the cached result; redelivering the
		// same list object leaves it intact.
		if (oldContacts != null && oldContacts != this.contacts && oldContacts != null) {
			oldContacts.clear();
		}
	}

	@Override
	public final List<ShareContact> loadInBackground()
	{
		return loadContacts();
	}

	@Override
	public final void deliverResult(final List<ShareContact> contacts)
	{
		deliverContacts(contacts);
	}

	@Override
	protected final void onStartLoading()
	{
		// Shows the cached result at once, while a fresh load may still be started below.
		if (contacts != null) {
			deliverContacts(contacts);
		}

		final boolean contentChanged = takeContentChanged();

		// A new load runs only when observed content changed or nothing has been cached yet.
		if (contentChanged || contacts == null) {
			forceLoad();
		}
	}

	/**
	 * Handles a request to stop the Loader.
	 */
	@Override
	protected final void onStopLoading()
	{
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	/**
	 * Handles a request to completely reset the Loader.
	 */
	@Override
	protected final void onReset()
	{
		super.onReset();

		// Any running load is cancelled before the cached list is emptied and released.
		cancelLoad();

		if (contacts != null) {
			contacts.clear();
			contacts = null;
		}
	}
}
