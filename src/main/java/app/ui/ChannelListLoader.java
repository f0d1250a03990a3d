/*
 * Fills the loader's list from the profile provider, one SPChannel per cursor row.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;

import com.evleno.model.SPChannel;

import java.util.List;

/**
 * Loads the user's channels in their sort order, and loads them again when the channels change.
 */
public final class ChannelListLoader extends ListLoader<SPChannel> {

    public ChannelListLoader(Context context) {
        super(context);
        // notifyForDescendants is true, so a change to any URI below ALL_URI also fires the
        // inherited observer.
        this.context.getContentResolver().registerContentObserver(ProfileProvider.ALL_URI, true, observer);
    }

    @Override
    public void loadItems(Context context, List<SPChannel> channels) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ProfileProvider.ALL_URI, null, null, null, null);
            // A null cursor leaves the list empty instead of failing.
            while (cursor != null && cursor.moveToNext()) {
                SPChannel channel = new SPChannel();
                channel.fromCursor(cursor);
                channels.add(channel);
            }
        } finally {
            // Runs in finally, so the cursor is closed even if a row fails to parse.
            CursorUtils.closeQuietly(cursor);
        }
    }
}
