/*
 * Loads a logo in the background for an asset key and delivers it as a drawable to a weakly held
 * listener on the main thread. The profile logo row from ProfileProvider is read first. If that
 * row names both a profile id and an asset name, that file is decoded; otherwise the
 * organisation's logo asset is looked up through AssetProvider, but only when the organisation has
 * a logo. Decoding first reads only the image bounds to pick a sample size, then checks the shared
 * AppState ImageCache before doing a full decode.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

/**
 * Loads the profile logo, falling back to the organisation logo.
 */
public final class ProfileLogoLoader extends AsyncTask<String, Void, Drawable> {
    /**
     * Target size passed to calculateInSampleSize; the two-argument constructor uses the app's
     * maximum screen dimension.
     */
    final private int requestedSize;
    private String assetKey;
    private final Context context;
    @Nullable
    private final ImageCache cache;
    /**
     * Held weakly so a pending load does not keep the listener alive; if it has been collected by
     * the time loading ends, the result is dropped.
     */
    @NonNull
    private final WeakReference<LogoListener> targetRef;
    /**
     * Written on the background thread during loadLogo and read in onPostExecute, together with
     * assetKey.
     */
    private int logoPosition;

    public ProfileLogoLoader(@NonNull LogoListener receiever, Context context) {
        this(receiever, context, AppState.getInstance().getMaxScreenDimension());
    }

    public ProfileLogoLoader(@NonNull LogoListener receiver, Context context, int requestedSize) {
        super();

        this.targetRef = new WeakReference<>(receiver);
        this.context = context;
        this.requestedSize = requestedSize;

        AppState appState = AppState.getInstance();
        // The first loader creates the cache; every later loader shares the same AppState
        // instance.
        if (appState.bitmapCache == null) {
            appState.bitmapCache = new ImageCache(3500000);
        }

        this.cache = appState.bitmapCache;
    }

    @Nullable
    @Override
    protected Drawable doInBackground(String[] params) {
        return loadLogo(params);
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        // A null drawable is still delivered when loading failed, as long as the listener is
        // alive.
        if (this.targetRef.get() != null) {
            this.targetRef.get().onLogoLoaded(this.logoPosition, drawable, this.assetKey);
        }
    }

    @Nullable
    private Drawable loadLogo(final String[] params) {
        // Only the first parameter is used, as the asset key.
        if (params.length <= 0) {
            return null;
        }
        assetKey = params[0];
        Uri logoUri = Uri.withAppendedPath(ProfileProvider.LOGO_URI, assetKey);

        Cursor profileAssetCursor = null;
        Cursor organisationCursor = null;
        try {
            profileAssetCursor = context.getContentResolver().query(logoUri, null, null, null, null);
            // A missing profile row returns null straight away; the organisation fallback is tried
            // only when the row exists but lacks a profile id or asset name.
            if (profileAssetCursor == null || !profileAssetCursor.moveToFirst()) {
                return null;
            }
            Drawable result;

            String profileId = CursorUtils.getString(profileAssetCursor, "profile_logo");
            String assetName = CursorUtils.getString(profileAssetCursor, "asset_name");
            String logoPositionString = CursorUtils.getString(profileAssetCursor, "profile_logo_position");
            // This position is replaced by the organisation's logoPosition if the fallback branch
            // runs.
            this.logoPosition = PositionUtils.parsePosition(logoPositionString);
            SessionSource session = SessionManager.getSession();
            if (!TextUtils.isEmpty(profileId) && !TextUtils.isEmpty(assetName)) {
                // use the profile logo
                String path = session.getPathManager().buildPath(profileId, assetName, FileInfo.getFileExtension(assetName), false);
                result = decodeScaled(path);
            } else {
                // otherwise, attempt to use the organisation logo
                boolean shouldShowOrganisationLogo = !StringUtils.isEmpty(session.getOrganisation().logo);
                if (!shouldShowOrganisationLogo) {
                    return null;
                }
                profileId = session.getOrganisation().id;
                logoPosition = session.getOrganisation().logoPosition;
                // The organisation id is used as the asset id, and only its asset_name column is
                // requested.
                organisationCursor = context.getContentResolver()
                        .query(AssetProvider.buildAssetUri(profileId), new String[]{"asset_name"},
                                null, null, null);
                if (organisationCursor == null || !organisationCursor.moveToFirst()) {
                    return null;
                }
                assetName = CursorUtils.getString(organisationCursor, "asset_name");
                String path = session.getPathManager().buildPath(profileId, assetName, FileInfo.getFileExtension(assetName), false);
                result = decodeScaled(path);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both cursors are closed here, whichever branch returned or threw.
            if (profileAssetCursor != null) {
                profileAssetCursor.close();
            }
            if (organisationCursor != null) {
                organisationCursor.close();
            }
        }
    }

    @Nullable
    private Drawable decodeScaled(String path) {
        int minSize = requestedSize;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills in the image dimensions without allocating pixels; the sample
        // size must be known before the cache lookup because it is part of the key.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int desiredScale = ImageDecoder.calculateInSampleSize(options, minSize);

        // For example, path "/x/logo.png" with sample size 4 gives "/x/logo.png-[SampleSize=4]",
        // so the same file at different scales is cached separately.
        final String cacheKey = path + "-[SampleSize=" + desiredScale + "]";

        Bitmap bitmap = null;
        if (cache != null && cache.lruCache != null) {
            bitmap = cache.lruCache.get(cacheKey);
        }

        if (bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }

        // The same options object is reused, so bounds-only mode has to be switched off before the
        // real decode.
        options.inJustDecodeBounds = false;
        options.inSampleSize = desiredScale;

        bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            // The bitmap is returned whether or not BitmapCacheCheck lets it into the cache.
            if (BitmapCacheCheck.fitsInCache(bitmap, cache)) {
                cache.putBitmap(cacheKey, bitmap);
            }
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        return null;
    }

    public interface LogoListener {
        /**
         * onPostExecute passes the asset key as the third argument.
         */
        void onLogoLoaded(int logoPosition, Drawable logoDrawable, String error);
    }
}
