/*
 * Replaces the whole recent_searches table with the given list inside a database transaction. Tags
 * and file types are encoded with the BrandingSettings codecs that the loader decodes with.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public final class RecentSearchesSaveTask extends DatabaseAsyncTask {
    private final List<RecentSearch> searches;

    public RecentSearchesSaveTask(Context context, List<RecentSearch> searches) {
        super(context);
        this.searches = searches;
    }

    @Override
    public final Object runInTransaction(SQLiteDatabase db, Object[] params) {
        if (searches != null) {
            // Because it deletes and then inserts, an empty list clears the table; a null list
            // does nothing.
            db.delete("recent_searches", null, null);
            for (RecentSearch value : searches) {
                ContentValues column = new ContentValues();
                column.put("search_query", value.query);
                column.put("search_tags", BrandingSettings.tagsToJson(value.tags));
                column.put("search_file_types", BrandingSettings.fileTypesToString(value.fileTypes));
                column.put("date", value.date);
                db.insert("recent_searches", null, column);
            }
            // Marking success commits the delete and the inserts together; without it, the
            // transaction rolls back when it ends.
            db.setTransactionSuccessful();
        }
        return null;
    }
}
