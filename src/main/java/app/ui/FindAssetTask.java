/*
 * Picks one asset from the local database on a background thread, then on the UI thread opens the
 * asset detail screen for it, or shows a "no assets found" toast. The activity is held weakly, so
 * the task neither keeps it alive nor acts on an activity that is gone or finishing.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.widget.Toast;

import com.evleno.content.asset.activities.AssetActivity;
import com.evleno.content.asset.model.Asset;

import java.lang.ref.WeakReference;

public final class FindAssetTask extends AsyncTask<Void, Void, Asset>
{
	private WeakReference<Activity> activity;

	public FindAssetTask(final Activity activity)
	{
		this.activity = new WeakReference<>(activity);
	}

	@Override
	protected Asset doInBackground(final Void... voids)
	{
		return queryPreferredAsset();
	}

	private Asset queryPreferredAsset()
	{
		final Activity ctx = activity.get();
		// A finishing activity stays finishing, and a cleared reference stays cleared, so
		// onPostExecute's repeat of this check also returns early and no toast appears.
		if (ctx == null || ctx.isFinishing())
		{
			return null;
		}

		final SQLiteDatabase database = DatabaseManager.getHelper(ctx).getReadableDatabase();
		Cursor cursor = null;
		try
		{
			// Each asset is left-joined to its showcase uses and grouped, so usages is 0 when it
			// has none, because count skips NULLs. Preference 0 is a multi-page asset used more
			// than once, 1 is any other multi-page asset, and 2 is everything else. For example, a
			// two-page asset in three showcases (0) ranks ahead of one in a single showcase (1).
			// Only the five listed types count, and only when unexpired, where an expiry of 0
			// means none.
			cursor = database.rawQuery(" SELECT *, count(sa_asset_id) as usages"
					+ " ,  CASE "
					+ " WHEN asset_page_count > 1 AND count(sa_asset_id) > 1 THEN 0 "
					+ " WHEN asset_page_count > 1 THEN 1 "
					+ " ELSE 2 "
					+ " END as preference"
					+ " FROM assets LEFT JOIN showcase_assets ON (asset_id = sa_asset_id) "
					+ " WHERE asset_type IN ("
					+ "'" + WeakIterableMap.BaseEntryIterator.categoryName(3) + "',"
					+ "'" + WeakIterableMap.BaseEntryIterator.categoryName(5) + "',"
					+ "'" + WeakIterableMap.BaseEntryIterator.categoryName(1) + "',"
					+ "'" + WeakIterableMap.BaseEntryIterator.categoryName(2) + "',"
					+ "'" + WeakIterableMap.BaseEntryIterator.categoryName(7) + "')"
					+ "  AND ( asset_expire_at = 0 OR asset_expire_at > " + System.currentTimeMillis() + " ) "
					+ " GROUP BY asset_id"
					+ " ORDER BY preference, usages DESC", null);

			// Only the first, best-ranked row is bound; the finally block closes the cursor
			// whether or not a row was found.
			if (cursor != null && cursor.moveToFirst())
			{
				final Asset firstAssetFound = new Asset();
				AssetCursorBinder.bind(firstAssetFound, cursor, new AssetCursor(cursor));
				return firstAssetFound;
			}
		}
		finally
		{
			CursorUtils.closeQuietly(cursor);
		}
		return null;
	}

	@Override
	protected void onPostExecute(final Asset asset)
	{
		final Activity ctx = activity.get();
		if (ctx == null || ctx.isFinishing())
		{
			return;
		}

		if (asset != null)
		{
			final Intent assetDetailIntent = new Intent(ctx, AssetActivity.class);
			assetDetailIntent.putExtra("title", asset.getDisplayName());
			assetDetailIntent.putExtra("asset", (Parcelable) asset);
			assetDetailIntent.putExtra("ftue", true);
			PermissionCompat.startActivity(ctx, assetDetailIntent, null);

		}
		else
		{
			Toast.makeText(ctx, com.evleno.R.string.no_assets_found, Toast.LENGTH_SHORT).show();
		}
	}
}
