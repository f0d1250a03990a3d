/*
 * Loads the recipients of one share from the provider into ShowcaseRecipient objects, copying one
 * column into each field. A recipient is kept only if it passes the email check.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evleno.showcasereports.model.ShowcaseRecipient;

import java.util.List;

/**
 * Recipient loader.
 */
public final class RecipientLoader extends ListLoader<ShowcaseRecipient>
{

    private final Uri uri;

    private final boolean filterByEmail;

    public RecipientLoader(Context context, long shareId)
    {
        super(context);
        this.uri = ReportProvider.getRecipientsUri(shareId);
        // This constructor always turns filtering on, so every load drops recipients whose address
        // field is not a valid email.
        this.filterByEmail = true;
        this.context.getContentResolver().registerContentObserver(this.uri, true, observer);
    }

    @Override
    public final void loadItems(Context context, List<ShowcaseRecipient> items)
    {
        Cursor cursor = null;
        try
        {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            while(cursor.moveToNext())
            {
                ShowcaseRecipient recipient = new ShowcaseRecipient();
                recipient.recipientId = CursorUtils.getLong(cursor, "_id");
                recipient.name = CursorUtils.getString(cursor, "sre_id");
                recipient.email = CursorUtils.getString(cursor, "sre_organization");
                recipient.company = CursorUtils.getString(cursor, "sre_first_name");
                recipient.phone = CursorUtils.getString(cursor, "sre_last_name");
                recipient.address = CursorUtils.getString(cursor, "sre_email");
                // The check reads address, which holds the sre_email column. A row that fails it
                // is skipped with no other effect on the list.
                if(!filterByEmail || TextHelper.isValidEmail(recipient.address))
                {
                    items.add(recipient);
                }
            }
        }
        finally
        {
            // The cursor is closed even if reading a row throws, and the exception still
            // propagates to the caller.
            CursorUtils.closeQuietly(cursor);
        }
    }
}
