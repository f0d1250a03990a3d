/*
 * Reads every stored recent search from the local database, newest first. Each one is rebuilt with
 * the same codecs RecentSearchesSaveTask used to write it.
 */
package app.ui;

import com.evleno.volley.VolleyError;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.support.design.widget.CoordinatorLayout;

import java.util.ArrayList;
import java.util.List;

final class RecentSearchesLoader implements RecentSearchSource {
    private Context context;

    RecentSearchesLoader(Context context) {
        this.context = context;
    }

    @Override
    public final List<RecentSearch> load() throws VolleyError {
        List<RecentSearch> searches = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("recent_searches");
            // Selects all columns with no filter, ordered by date descending; the Columns wrapper
            // then resolves indexes for this cursor.
            cursor = queryBuilder.query(DatabaseManager.getHelper(context).getReadableDatabase(), null, null, null, null, null, "date DESC");
            RecentSearch.Columns columns = new RecentSearch.Columns(cursor);
            while (cursor.moveToNext()) {
                RecentSearch search = new RecentSearch();
                Resources resources = context.getResources();
                search.query = CursorUtils.getString(cursor, columns.queryIndex);
                // File types and tags are decoded from their stored text, so unparsable pieces
                // come back missing instead of failing the row.
                search.fileTypes = BrandingSettings.fileTypesFromString(resources, CursorUtils.getString(cursor, columns.fileTypesIndex));
                search.tags = BrandingSettings.tagsFromJson(CursorUtils.getString(cursor, columns.tagsIndex));
                search.date = CursorUtils.getLong(cursor, columns.dateIndex);
                searches.add(search);
            }
        } catch (Exception e) {
            Logger.warning("Search", e.getMessage(), e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return searches;
    }
}
