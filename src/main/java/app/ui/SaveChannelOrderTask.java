/*
 * Saves the order of a channel list by writing each channel's list index into profile_sortorder of
 * the profile row with the same id. The updates run in the transaction the base class provides,
 * and observers of the profile URI are notified once the task completes.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evleno.model.SPChannel;

import java.util.List;

public final class SaveChannelOrderTask extends DatabaseAsyncTask
{
	private final List<SPChannel> channels;

	public SaveChannelOrderTask(final Context ctx, final List<SPChannel> channels)
	{
		super(ctx);
		this.channels = channels;
	}

	@Override
	public Object runInTransaction(final SQLiteDatabase database, final Object... params)
	{
		// Indices start at 0 and follow list order: [a, b, c] gets 0, 1, 2. An id with no matching
		// row updates nothing.
		int order = 0;
		for (final SPChannel channel : channels)
		{
			final ContentValues cv = new ContentValues();
			cv.put("profile_sortorder", order++);
			database.update("profile", cv, "profile_id=?", new String[]{channel.getId()});
		}

		// Marking the transaction successful lets its end commit all the updates together rather
		// than roll them back.
		database.setTransactionSuccessful();
		return Boolean.TRUE;
	}

	@Override
	protected void onPostExecute(final Object value)
	{
		super.onPostExecute((Boolean) value);
		context.getContentResolver().notifyChange(ProfileProvider.ALL_URI, null);
	}
}
