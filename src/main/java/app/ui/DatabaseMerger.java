package app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.evleno.R;
import com.evleno.exceptions.EvlenoException;

/**
 * This class merges the data from a temporary database on the disk into the app's main database on the disk. The Ding!
 * is that it does not use any intermediate java data storage but directly copies the data via SQL.
 */
public final class DatabaseMerger {

  /**
   * Alias under which the temporary database is attached. It must match attachedName in
   * mergeDatabases, because every read from the temporary tables goes through this prefix.
   */
  private static final String ATTACHED_PREFIX = "sptemp.";

  private AppDatabaseHelper mainHelper;
  private AppDatabaseHelper tempHelper;

  public DatabaseMerger() {
  };

  /**
   * Enabled toggling of filter sidebar (aka drawer filter wrapper) for any tabs
   * @param root root of tab view
   *
   */
  public static final void  bindFilterToggle(View root) {

    // The toggle button and the overlay share one listener, so either one flips the filter wrapper
    // between VISIBLE and GONE. A view missing from the layout is skipped.
    final View filterWrapper = root.findViewById(R.id.wrapper_filter);

    View.OnClickListener listener = new View.OnClickListener() {

      @Override
      public final void onClick(View v) {
        if(filterWrapper != null) {
          if (filterWrapper.getVisibility() == View.VISIBLE) {
            filterWrapper.setVisibility(View.GONE);
          } else {
            filterWrapper.setVisibility(View.VISIBLE);
          }
        }
      }
    };
    View toggleButton = root.findViewById(R.id.button_toggle_filter);
    if (toggleButton != null)
      toggleButton.setOnClickListener(listener);

    View overlay = root.findViewById(R.id.overlay);
    if (overlay != null)
      overlay.setOnClickListener(listener);
  }

  public DatabaseMerger(AppDatabaseHelper databaseHelper, AppDatabaseHelper tempDatabaseHelper) {
    this.mainHelper = databaseHelper;
    this.tempHelper = tempDatabaseHelper;
  }

  /**
   * Replaces the assets, tags, assettags, profile and structure tables of the main database with
   * the contents of the temporary database, in one transaction. Any failure rolls the transaction
   * back and is rethrown as EvlenoException.
   */
  public final void mergeDatabases() throws EvlenoException {

    SQLiteDatabase mainDB = mainHelper.getWritableDatabase();

    boolean attached = false;
    boolean transactionOpen = false;
    String attachedName = "sptemp";

    SQLiteDatabase tempDb = tempHelper.getReadableDatabase();
    String path = tempDb.getPath();

    try {

      /* attach temp db to db and let sqlite handle merging */
      mainDB.execSQL("ATTACH DATABASE '" + path + "' AS '" + attachedName + "'");
      // Each flag is set right after its step succeeds, so the finally block only ends or detaches
      // what was actually opened.
      attached = true;

      // The transaction starts after ATTACH because SQLite refuses ATTACH and DETACH while a
      // transaction is open. For the same reason, finally ends the transaction before detaching.
      mainDB.beginTransaction();
      transactionOpen = true;

      final String tagTable = "assets";
      String columnsString = StringUtils.join(AssetsTable.columns, ",");
      // Every table is emptied and then refilled completely. No rows are merged row by row.
      mainDB.execSQL("DELETE FROM main." + tagTable);
      String copyTagTableSql = buildInsertSql(tagTable, columnsString);
      mainDB.execSQL(copyTagTableSql);

      // Clear old tags and copy them
      final String tagsTable = "tags";
      columnsString = StringUtils.join(TagsTable.columns, ",");
      mainDB.execSQL("DELETE FROM main." + tagsTable);
      String copyTagsTableSql = buildInsertSql(tagsTable, columnsString);
      mainDB.execSQL(copyTagsTableSql);

      final String assetTagsTable = "assettags";
      columnsString = StringUtils.join(AssetTagsMigration.columns, ",");
      mainDB.execSQL("DELETE FROM main." + assetTagsTable);
      String copyAssetTagsTableSql = buildInsertSql(assetTagsTable, columnsString);
      mainDB.execSQL(copyAssetTagsTableSql);

      final String profileTable = "profile";
      columnsString = StringUtils.join(ProfileTable.columns, ",");
      // The base sort order is the larger of main's highest profile_sortorder and the temporary
      // profile count. For example, a main maximum of 3 and 5 temporary rows give 5. If main has
      // no profiles, the inner MAX is NULL and SQLite's multi-argument MAX then returns NULL as
      // well.
      int sortIndex = 0;

      /* Determine the sort order given to profiles that are not in the main database yet */
      Cursor count = mainDB.rawQuery("SELECT MAX( " +
        " ( SELECT MAX(profile_sortorder) FROM main." + profileTable + ") , " +
        " ( SELECT COUNT(*) FROM " + ATTACHED_PREFIX + profileTable + ") " +
        " ) AS maximum", null);
      try {
        if (count.moveToNext()){
          sortIndex = count.getInt(0);
        }
      } finally {
        count.close();
      }

      // Both updates write to the attached temporary table. First every profile gets sortIndex.
      // The next update then restores main's value for ids that already exist there, so only new
      // profiles keep sortIndex.
      String setSortIndexSql = "UPDATE " + ATTACHED_PREFIX + profileTable + " SET profile_sortorder=" + String.valueOf(sortIndex);
      mainDB.execSQL(setSortIndexSql);

      /* Existing profiles keep their sort order */
      String updateProfileOrderness = "UPDATE " + ATTACHED_PREFIX + profileTable
        + " SET profile_sortorder= COALESCE( ( "
        + " SELECT profile_sortorder FROM main." + profileTable
        + " WHERE main." + profileTable + ".profile_id = " + ATTACHED_PREFIX + profileTable + ".profile_id ), " + sortIndex + ") ";

      mainDB.execSQL(updateProfileOrderness);

      /* now replace profile table */

      mainDB.execSQL("DELETE FROM main." + profileTable);
      String copyProfileTableSql = buildInsertSql(profileTable, columnsString);
      mainDB.execSQL(copyProfileTableSql);

      // Clear old structure and copy it
      final String structureTable = "structure";
      columnsString = StringUtils.join(StructureTable.columns, ",");
      mainDB.execSQL("DELETE FROM main." + structureTable);
      String copyStructureTableSql = buildInsertSql(structureTable, columnsString);
      mainDB.execSQL(copyStructureTableSql);
      // endTransaction in finally commits only if this line was reached. Otherwise it rolls back
      // every DELETE and INSERT above.
      mainDB.setTransactionSuccessful();


    } catch (Exception e){
      throw new EvlenoException(e);
    } finally {
      if (transactionOpen){
          mainDB.endTransaction();
      }

      if (attached) {
        mainDB.execSQL("DETACH DATABASE '" + attachedName + "'");
      }
      // Runs on success and on failure alike.
      tempHelper.close();
    }
  }

  /**
   * The same column list is used on both sides, so columns map by position. For example, ("tags",
   * "a,b") gives INSERT INTO main.tags(a,b) SELECT a,b FROM sptemp.tags.
   */
  private static String buildInsertSql(String table, String columnsString) {
    return "INSERT INTO main." + table + "(" + columnsString + ")"
      + " SELECT " + columnsString
      + " FROM " + ATTACHED_PREFIX + table;
  }
}
