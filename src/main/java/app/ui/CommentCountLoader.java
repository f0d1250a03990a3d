/*
 * Loader that counts the comments stored for one asset in the local comments table. The count is
 * cached in commentCount, where -1 means there is no cached value, so onStartLoading either
 * redelivers it or starts a query.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class CommentCountLoader extends AsyncLoader<Integer> {
	private int commentCount;
	private String assetId;

	@Override
	protected final void onReset() {
		super.onReset();
		this.commentCount = -1;
	}

	@Override
	protected final void onStartLoading() {
		super.onStartLoading();

		// A count of 0 is a valid cached value and is redelivered; only -1 forces a query.
		if (this.commentCount != -1)
			deliverResult(this.commentCount);
		else
			forceLoad();
	}

	@Override
	protected final void onStopLoading() {
		super.onStopLoading();

		cancelLoad();
	}

	public CommentCountLoader(Context context, String assetId) {
		super(context);
		this.assetId = assetId;
		this.commentCount = -1;
	}

	@Override
	public final Integer loadInBackground() {
		return queryCommentCount();
	}

	private Integer queryCommentCount() {
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			database = DatabaseManager.getHelper(this.context).getReadableDatabase();
			cursor = database.query("comments", // from which table
					new String[] { "COUNT(*)" }, // get one specific column
					"comment_asset_id=?",
					new String[] { this.assetId }, // where column is equal to given asset id
					null, // group by
					null, // filter group by
					null // order by
			);

			// COUNT(*) without grouping yields one row, so the count comes from column 0 of that
			// row.
			if (cursor.moveToNext()) this.commentCount = cursor.getInt(0);
			else this.commentCount = -1;

		} finally {
			CursorUtils.closeQuietly(cursor);
			// The database is closed after every count and reopened on the next load.
			if (database != null) database.close();
		}

		return this.commentCount;
	}

}
