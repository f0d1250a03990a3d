/*
 * Model of one recent search, with a nested wrapper that resolves the recent_searches column
 * indexes used to read rows.
 */
package app.ui;

import android.database.Cursor;

import com.evleno.search.models.FileType;
import com.evleno.search.models.Tag;

import java.util.ArrayList;
import java.util.List;

public final class RecentSearch {
    public List<FileType> fileTypes;
    public long date;
    public List<Tag> tags;
    public String query;

    /**
     * getColumnIndexOrThrow fails with IllegalArgumentException when any of the five columns is
     * absent, so the cursor must include all of them.
     */
    public static final class Columns extends AbstractCursorWrapper {
        public int tagsIndex;
        public int queryIndex;
        private int idIndex;
        public int fileTypesIndex;
        public int dateIndex;

        public Columns(Cursor cursor) {
            super(cursor);
        }

        @Override
        protected final void bindColumns(Cursor cursor) {
            idIndex = cursor.getColumnIndexOrThrow("_id");
            queryIndex = cursor.getColumnIndexOrThrow("search_query");
            tagsIndex = cursor.getColumnIndexOrThrow("search_tags");
            fileTypesIndex = cursor.getColumnIndexOrThrow("search_file_types");
            dateIndex = cursor.getColumnIndexOrThrow("date");
        }
    }

    /**
     * Defaults give an empty query with no filters, stamped with the current time in epoch
     * milliseconds.
     */
    public RecentSearch() {
        fileTypes = new ArrayList<>();
        tags = new ArrayList<>();
        query = "";
        date = System.currentTimeMillis();
    }
}
