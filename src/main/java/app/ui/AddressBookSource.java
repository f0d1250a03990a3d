package app.ui;

import android.content.Context;
import android.provider.ContactsContract;

/**
 * The device address book as a source of share recipients: the email rows read by
 * ShareContact.fromAddressBookCursor.
 */
public final class AddressBookSource {
    public static final String[] PROJECTION = new String[] {
            ContactsContract.CommonDataKinds.Email._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.DATA
    };

    public final Context context;

    public AddressBookSource(Context context) {
        this.context = context;
    }
}
