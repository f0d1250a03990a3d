/*
 * Resolves a background drawable, off the UI thread, for the id passed as the first execute
 * parameter, and hands it with its position and that id to a weakly held listener. loadBackground
 * tries sources in order: the decoded image of the profile's background asset, a solid colour from
 * the profile's theme JSON, then the organisation's default background image. Decoded bitmaps go
 * into an app-wide memory cache keyed by path and sample size. assetId and backgroundPosition are
 * set during the background work and read back in onPostExecute.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evleno.content.asset.model.Asset;

import java.io.File;
import java.lang.ref.WeakReference;

public final class LoadBackgroundTask extends AsyncTask<String, Integer, Drawable>
{
	/**
	 * Target dimension for the sampled decode; the two-argument constructor uses the largest
	 * screen dimension.
	 */
	private final int requestedSize;
	private final WeakReference<LoadListener> listener;
	private final Context context;
	private final ImageCache memoryCache;

	private String assetId;
	private int backgroundPosition;

	public interface LoadListener
	{
		void onBackgroundLoaded(int position, Drawable drawable, String assetId);
	}

	public LoadBackgroundTask(final LoadListener listener, final Context context)
	{
		this(listener, context, AppState.getInstance().getMaxScreenDimension());
	}

	/**
	 * The first task to run creates the shared cache with capacity 3500000, in units ImageCache
	 * defines; later tasks reuse that instance whatever their requestedSize.
	 */
	public LoadBackgroundTask(final LoadListener listener, final Context context, final int requestedSize)
	{
		final AppState appState = AppState.getInstance();
		if (appState.bitmapCache == null)
		{
			appState.bitmapCache = new ImageCache(3500000);
		}
		memoryCache = appState.bitmapCache;
		this.listener = new WeakReference<>(listener);
		this.context = context;
		this.requestedSize = requestedSize;
	}

	@Override
	protected Drawable doInBackground(final String... params)
	{
		return loadBackground(params);
	}

	/**
	 * Returns null for empty input, a missing or empty fixedBackgroundColor, or any parse failure
	 * (which is logged), so the caller falls through to the next source.
	 */
	private static Drawable parseColorDrawable(final String paletteJson)
	{
		if(TextUtils.isEmpty(paletteJson))
		{
			return null;
		}
		try
		{
			final JsonObject jsonPalette = new JsonParser().parse(paletteJson).getAsJsonObject();
			final String color = JsonFields.getString(jsonPalette, "fixedBackgroundColor");
			if(TextUtils.isEmpty(color) == false)
			{
				return new ColorDrawable(ColorParser.parseColor(color));
			}
		}
		catch (Exception e)
		{
			Logger.warning("LoadBackgroundTask", e.getMessage(), e);
		}
		return null;
	}

	private Drawable loadBackground(final String... assetIds)
	{
		if (assetIds.length > 0)
		{
			assetId = assetIds[0];
			final Uri uri = Uri.withAppendedPath(ProfileProvider.BACKGROUND_URI, assetId);
			Cursor backgroundCursor = null;
			Cursor assetCursor = null;
			try
			{
				backgroundCursor = context.getContentResolver().query(uri, null, null, null, null);
				if (backgroundCursor != null && backgroundCursor.moveToFirst())
				{
					final String backgroundAssetId = CursorUtils.getString(backgroundCursor, "profile_background");
					final String backgroundName = CursorUtils.getString(backgroundCursor, "asset_name");
					final String extension = FileInfo.getFileExtension(backgroundName);
					final SessionSource session = SessionManager.getSession();
					// The position comes from the profile row, and is replaced below only if the
					// organisation fallback is used.
					backgroundPosition = PositionUtils.parsePosition(
							CursorUtils.getString(backgroundCursor, "profile_background_position"));
					String imagePath = null;
					Drawable resultDrawable = null;

					// For zip backgrounds the image is the asset's preview file, used only if it
					// exists and is non-empty; otherwise imagePath stays null.
					if (StringUtils.contentEquals(extension, "zip"))
					{
						final Asset asset = new AppSettings(context).findAsset(backgroundAssetId);
						final String zipPath = ThumbnailIcons.previewFileName(session.getPathManager().getAssetPath(asset));
						final File zipFile = new File(zipPath);
						if (zipFile.exists() && zipFile.length() > 0)
						{
							imagePath = zipPath;
						}
					}
					else
					{
						imagePath = session.getPathManager().buildPath(backgroundAssetId, backgroundName,
								FileInfo.getFileExtension(backgroundName), false);
					}
					// The image is decoded only when the row names both an asset id and a file
					// name.
					if (TextUtils.isEmpty(backgroundAssetId) == false && TextUtils.isEmpty(backgroundName) == false)
					{
						resultDrawable = decodeBitmapDrawable(imagePath);
					}

					if (resultDrawable == null)
					{
						final String palette = CursorUtils.getString(backgroundCursor, "profile_theme");
						if (TextUtils.isEmpty(palette) == false)
						{
							resultDrawable = parseColorDrawable(palette);
						}
					}

					// The organisation fallback also replaces the position with the organisation's
					// own, so the listener gets the position that matches the chosen image.
					if (resultDrawable == null && TextUtils.isEmpty(session.getOrganisation().background) == false)
					{
						// get default value
						final String orgBackgroundAssetId = session.getOrganisation().background;
						backgroundPosition = session.getOrganisation().backgroundPosition;
						assetCursor = context.getContentResolver().query(AssetProvider.buildAssetUri(orgBackgroundAssetId),
								new String[]{"asset_name"}, null, null, null);
						if (assetCursor != null && assetCursor.moveToFirst())
						{
							final String fileName = CursorUtils.getString(assetCursor, "asset_name");
							imagePath = session.getPathManager().buildPath(orgBackgroundAssetId, fileName,
									FileInfo.getFileExtension(fileName), false);
							resultDrawable = decodeBitmapDrawable(imagePath);
						}
					}
					// May be null when every source fails; the listener still receives it with the
					// position and id.
					return resultDrawable;
				}
			}
			catch (Exception e)
			{
				// Any failure here ends in a null result; the finally block closes whichever
				// cursors were opened.
				e.printStackTrace();
			}
			finally
			{
				if (backgroundCursor != null)
				{
					backgroundCursor.close();
				}
				if (assetCursor != null)
				{
					assetCursor.close();
				}
			}
		}
		// Reached when no id was given or the background query returned no row.
		return null;
	}

	/**
	 * Two-pass decode. The bounds-only pass reads the image size without allocating pixels, so
	 * calculateInSampleSize can choose a sample for requestedSize. The key records that sample,
	 * e.g. "/a/bg.jpg-[SampleSize=2]", so decodes of one file at different sizes are cached
	 * separately.
	 */
	private Drawable decodeBitmapDrawable(String imagePath)
	{
		final int requestedSize = this.requestedSize;
		// get image dimensions
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		int sampleSize = ImageDecoder.calculateInSampleSize(opts, requestedSize);
		// cache key includes the sample size
		String key = imagePath + "-[SampleSize=" + sampleSize + "]";

		Bitmap bitmap = null;
		if (memoryCache != null)
		{
			if (memoryCache.lruCache != null)
			{
				bitmap = memoryCache.lruCache.get(key);
			}
			else
			{
				bitmap = null;
			}
		}
		if (bitmap != null)
		{
			return new BitmapDrawable(context.getResources(), bitmap);
		}

		BitmapFactory.Options noSampleOpts = new BitmapFactory.Options();
		noSampleOpts.inJustDecodeBounds = false;
		noSampleOpts.inSampleSize = sampleSize;
		// RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, halving the memory per
		// cached background.
		noSampleOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmap = BitmapFactory.decodeFile(imagePath, noSampleOpts);
		if (bitmap != null)
		{
			// A bitmap that does not fit is still returned, just not cached.
			if (BitmapCacheCheck.fitsInCache(bitmap, memoryCache))
			{
				memoryCache.putBitmap(key, bitmap);
			}
			return new BitmapDrawable(context.getResources(), bitmap);
		}
		return null;
	}

	@Override
	protected void onPostExecute(final Drawable drawable)
	{
		// If the listener has been collected, the result is dropped.
		final LoadListener loadHandler = listener.get();
		if (loadHandler != null)
		{
			loadHandler.onBackgroundLoaded(backgroundPosition, drawable, assetId);
		}
	}

}
