/*
 * Shows one thumbnail for a file, folder, album, link or search hit: the setters pick a
 * placeholder icon, a custom icon, or a preview image that is read from disk or generated in the
 * background, and the image loader hands results back through one of three ImageTarget callbacks.
 * Every path ends in applyDrawable, which swaps the single currentDrawable, while onMeasure sizes
 * the view from sizeMode and fitDrawable centres and scales the drawable inside it. currentUri and
 * assetId record what is shown, so the event bus handlers only react to previews and downloads for
 * the bound item; registration follows window attach and detach. onDraw paints, in order, a white
 * area inside the background padding, the drawable at internalAlpha, and an optional cloud badge
 * for assets that are not on disk.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evleno.R;
import com.evleno.content.asset.model.Asset;
import com.evleno.enums.SPChannelNodeType;
import com.evleno.icons.PreviewCreatedEvent;
import com.evleno.model.SPAlbumChannelNode;
import com.evleno.model.SPChannelNode;
import com.evleno.search.models.SearchResult;
import com.evleno.storage.PathManager;
import com.evleno.sync.download.DownloadFinishedEvent;

import de.greenrobot.event.EventBusException;

import java.io.File;

public class FileThumbnailView extends TopDrawableView implements Drawable.Callback {
    /**
     * Used in the default size mode to get height from width, the inverse of 0.75: a width of 300
     * gives a height of 400.
     */
    private final static double FOUR_THIRD = 4.0 / 3.0;
    // size modes deciding how onMeasure sizes the view
    private static final int SIZE_PREVIEW = 1;
    /**
     * Landscape mode: the full width, with a height of three quarters of it.
     */
    private static final int SIZE_FLAT = 2;
    /**
     * Square mode, using the smaller of the two parent sizes.
     */
    private static final int SIZE_MIN = 3;
    /**
     * Takes the parent's width and height unchanged. SIZE_PREVIEW has no case of its own, so it
     * uses the switch's default portrait branch.
     */
    private static final int SIZE_FIT = 4;
    /**
     * Padding insets of the placeholder background, cached by updateBackground and empty when
     * there is no background. They bound the white fill, the crop clip and the badge position.
     */
    private final Rect padding = new Rect();
    private final RectF scratchRect = new RectF();
    /**
     * Reused on every draw so that onDraw allocates no rectangle for the badge.
     */
    private final RectF iconBounds = new RectF();
    private final Rect iconRect = new Rect();
    private final float density;
    /**
     * Keeps bus registration and unregistration paired across repeated attach and detach calls.
     */
    private boolean isRegistered = false;
    private final Paint overlayPaint;
    private Drawable availabilityIcon;
    /**
     * Resource id of the applied placeholder, or 0. The preview targets reset it to 0, so the next
     * placeholder request is not skipped as a duplicate.
     */
    private int placeholderResourceId;
    /**
     * The one drawable this view paints. This view is its callback while it is current.
     */
    private Drawable currentDrawable;
    /**
     * 0 to 255, applied to currentDrawable on every draw. loadPreview sets 120 to dim missing or
     * expired assets and 255 otherwise.
     */
    private int internalAlpha;
    /**
     * True while the container background is installed. It enables the white fill, the crop clip
     * and fill scaling in fitDrawable.
     */
    private boolean hasPaddingBackground;
    /**
     * Set only by the preview targets, and only has an effect while hasPaddingBackground is also
     * true.
     */
    private boolean cropToFill;
    /**
     * Either one of the SIZE_ constants or a view type from ThumbnailIcons passed through
     * setFilePlaceholderResourceId. Any value other than 2, 3 or 4 measures as the default
     * portrait shape.
     */
    private int sizeMode;
    /**
     * Identity of the bound item. It lets repeated binds of the same item return early, and it
     * filters PreviewCreatedEvent.
     */
    private String currentUri;
    /** canDownload of the last loadPreview; a change redraws the same item. */
    private boolean currentCanDownload;
    /**
     * Asset whose download state the badge reflects. Null for non-asset thumbnails, which hides
     * the badge and makes DownloadFinishedEvent a no-op.
     */
    private String assetId;
    private boolean canDrawAvailabilityIcon;
    private boolean fileIsAvailable;

    /**
     * Create a FileThumbnailView with the supplied attributes (more likely from XML layout) and an extra theme resourceId.
     *
     * @param context  which holds the layout that calls into the constructor.
     * @param attrs    which the context resolved from further down.
     * @param defStyle the theme resourceId.
     */
    public FileThumbnailView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Makes sure onDraw is called, since the badge, fill and drawable are all painted there.
        setWillNotDraw(false);

        cropToFill = false;
        internalAlpha = 255;
        density = getResources().getDisplayMetrics().density;
        // hasPaddingBackground starts false, so passing true really installs the background and
        // reads its padding.
        updateBackground(true);
        sizeMode = 1;  // DEFAULT

        setPlaceholderDrawable(0);
        setCanDrawAvailabilityIcon(true);
        setFileIsAvailable(false);

        // Shared by the white fill and the badge backdrop. onDraw sets its colour again before
        // each use.
        overlayPaint = new Paint();
        overlayPaint.setColor(Color.WHITE);
        overlayPaint.setAntiAlias(true);

        // Cloud badge, tinted once and then drawn in the bottom-right corner whenever the asset is
        // not available locally.
        availabilityIcon = ThemeTinter.getTintedDrawable(getContext(), R.drawable.ic_cloud_white_24dp, DrawableLoader.resolveColor(context, R.color.icon_color_griditem));
    }

    /**
     * Create a FileThumbnailView with the supplied attributes (more likely from XML layout) and default theme resources.
     *
     * @param context which holds the layout that calls into the constructor.
     * @param attrs   which the context resolved from further down.
     */
    public FileThumbnailView(final Context context, final AttributeSet attrs) {
        // Delegates with defStyle 0, so all setup happens in the three-argument constructor.
        this(context, attrs, 0);
    }

    /**
     * Create a FileThumbnailView with default style resources.
     *
     * @param context the context for the view.
     */
    public FileThumbnailView(final Context context) {
        // Delegates with null attributes.
        this(context, null);
    }

    /**
     * Background installed by updateBackground(true). Subclasses override it with their own frame.
     */
    protected int getPlaceholderDrawableId() {
        return R.drawable.container_thumbnail_grid;
    }

    /**
     * Passed to ThumbnailIcons to choose the icon set. ListThumbnailView returns 1.
     */
    protected int getPlaceholderType() {
        return 0;
    }

    /**
     * Multiplies the 24dp badge size, for example 0.75 gives 18dp.
     */
    protected float getIconScale() {
        return 1.0f;
    }

    /**
     * Skipped in the layout editor. Bus errors are only logged, so attaching never fails because
     * of registration.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isRegistered && !isInEditMode()) {
            isRegistered = true;
            try {
                EventBus.getDefault().register(this, true);
            } catch (final EventBusException e) {
                Logger.info("Bus", e.getMessage(), e);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only unregisters what onAttachedToWindow registered.
        if (isRegistered) {
            isRegistered = false;
            try {
                EventBus.getDefault().unregister(this);
            } catch (final EventBusException e) {
                Logger.info("Bus", e.getMessage(), e);
            }
        }
    }

    /**
     * The first matching branch wins: an asset preview when downloadable and visible, then a
     * custom icon from modifiedDate, a link placeholder when author is set, a folder icon for the
     * collection type name, an item placeholder from the type name, and a collection placeholder
     * from the location. If no branch matches, the previous content stays. Only the first branch
     * can return early on a repeated id.
     */
    public void setSearchResult(final SearchResult searchResult) {
        // Needs a download when the unused flag is set or the result carries a non-empty asset.
        final boolean needToDownload = searchResult.unused || (searchResult.asset != null && !searchResult.asset.isEmpty());
        if (needToDownload && searchResult.visible) {
            final String uid = searchResult.getAsset().getId();
            final Asset asset = searchResult.getAsset();
            final String assetPath = SessionManager.getInstance().getPathManager().getAssetViewPath(asset);
            // The preview path is the asset path with its extension replaced: "/a/photo.png"
            // becomes "/a/photo-preview.jpg", and a path without a dot just gets the suffix
            // appended.
            final int extensionIndex = assetPath.lastIndexOf(".");
            final TrimmedPreview preview = new TrimmedPreview(uid, asset,
                    (extensionIndex >= 0 ? assetPath.substring(0, extensionIndex) : assetPath) + "-preview.jpg");
            loadPreview(preview, true, true, false, false);
        } else if (!TextHelper.isEmpty(searchResult.modifiedDate)) {
            currentUri = searchResult.location;
            final PathManager pathManager = SessionManager.getInstance().getPathManager();
            // modifiedDate is resolved as a path relative to basePath.
            final String assetPath = pathManager.basePath + File.separatorChar + searchResult.modifiedDate;
            setCustomIcon(assetPath);
            // Clears any play or expired overlay left from an earlier bind.
            setTopDrawable(0);
            setFileIsAvailable(false);
            assetId = null;
        } else if (!TextHelper.isEmpty(searchResult.author)) {
            currentUri = searchResult.location;
            final SPChannelNodeType type = SPChannelNodeType.uri;
            final int variation = 30;
            final int viewType = ThumbnailIcons.viewType(type, variation, null);
            final int placeholderResourceId = ThumbnailIcons.thumbnailResource(type, variation, null, getPlaceholderType());
            setFilePlaceholderResourceId(placeholderResourceId, viewType);
            setFileIsAvailable(false);
            assetId = null;
        } else if (SPChannelNodeType.collection.name().equals(searchResult.typeName)) {
            currentUri = searchResult.location;
            // Without a location the result id serves as the profile id; otherwise the id is
            // parsed out of the location URI.
            final String profileId = searchResult.location == null
                    ? searchResult.id
                    : ContentRouter.getProfileId(Uri.parse(searchResult.location));
            final int iconResource = ThumbnailIcons.folderIconResource(profileId, getPlaceholderType());
            setCustomIcon(iconResource);
            setTopDrawable(0);
            setFileIsAvailable(false);
            assetId = null;
        } else if (!TextHelper.isEmpty(searchResult.typeName)) {
            final SPChannelNodeType type = SPChannelNodeType.item;
            final String assetName = searchResult.typeName;

            // This branch keys on the result id instead of the location.
            currentUri = searchResult.id;
            // The variation comes from the type name, so different type names can get different
            // placeholder icons.
            final int variation = WeakIterableMap.BaseEntryIterator.categoryId(assetName);
            final int viewType = ThumbnailIcons.viewType(type, variation, null);
            final int placeholderResourceId = ThumbnailIcons.thumbnailResource(type, variation, null, getPlaceholderType());
            setFilePlaceholderResourceId(placeholderResourceId, viewType);

            setFileIsAvailable(false);
            assetId = null;
        } else if (!TextHelper.isEmpty(searchResult.location)) {
            currentUri = searchResult.location;
            final SPChannelNodeType type = SPChannelNodeType.collection;
            final int variation = 30;
            final int viewType = ThumbnailIcons.viewType(type, variation, null);
            final int placeholderResourceId = ThumbnailIcons.thumbnailResource(type, variation, null, getPlaceholderType());
            setFilePlaceholderResourceId(placeholderResourceId, viewType);

            setFileIsAvailable(false);
            assetId = null;
        }
    }

    /**
     * Returns early only when a non-null URI and canDownload both match the last bind.
     * currentCanDownload only changes in loadPreview, so for non-asset nodes the comparison uses
     * the value from the last preview load.
     */
    public final void setChannelNode(final SPChannelNode channelNode, final boolean canDownload) {
        final String channelUri = channelNode.getUri();
        if (channelUri != null && channelUri.equals(currentUri) && canDownload == currentCanDownload) {
            return;
        }

        // The badge and the asset link are reset before branching. Only the final else re-enables
        // the badge, through loadPreview.
        final SPChannelNodeType type = SPChannelNodeType.create(channelNode.getType());
        setFileIsAvailable(false);
        canDrawAvailabilityIcon = false;
        assetId = null;

        // A custom icon overrides every node type.
        if (!TextUtils.isEmpty(channelNode.getCustomIcon())) {
            currentUri = channelUri;
            final PathManager pathManager = SessionManager.getInstance().getPathManager();
            final String assetPath = pathManager.basePath + File.separatorChar + channelNode.getCustomIcon();
            setCustomIcon(assetPath);
            setTopDrawable(0);
            setFileIsAvailable(false);
            assetId = null;
        } else if (type == SPChannelNodeType.collection) {
            currentUri = channelUri;
            setCustomIcon(ThumbnailIcons.folderIconResource(channelNode.getChannelId(), getPlaceholderType()));
            setTopDrawable(0);
            setFileIsAvailable(false);
            assetId = null;
        } else if (type == SPChannelNodeType.album && channelNode instanceof SPAlbumChannelNode) {
            final SPAlbumChannelNode album = (SPAlbumChannelNode) channelNode;

            currentUri = channelUri;
            final int viewType = ThumbnailIcons.viewType(type, 30, null);
            final int thumbnailResource = ThumbnailIcons.thumbnailResource(type, 30, null, getPlaceholderType());
            setFilePlaceholderResourceId(thumbnailResource, viewType);

            final PathManager pathManager = SessionManager.getInstance().getPathManager();

            // The composite's file name encodes each member as "p-" or "n-" plus its asset id.
            // Personal 7 followed by non-personal 9 gives "album_preview_p-7n-9-preview.jpg", so a
            // different set or order of items uses a different file.
            StringBuilder buffer = new StringBuilder("album_preview_");
            for (SPChannelNode item : album.getItems()) {
                buffer.append(item.getAsset().isPersonal() ? "p-" : "n-").append(item.getAsset().getId());
            }
            final String albumFilename = buffer.append("-preview.jpg").toString();

            // Composite album previews are written under tempPath, not next to the assets.
            final String previewPath = pathManager.tempPath + File.separatorChar + albumFilename;
            final CollectionPreview collectionPreview = new CollectionPreview(album.getUri(), 1, previewPath);

            // Each member adds its own preview path, derived the same way as for single assets.
            for (SPChannelNode item : album.getItems()) {
                final Asset asset = item.getAsset();
                final String assetPath = pathManager.getAssetViewPath(asset);
                final int extensionIndex = assetPath.lastIndexOf(".");
                collectionPreview.previews.add(new TrimmedPreview(item.getUri(), asset,
                        (extensionIndex >= 0 ? assetPath.substring(0, extensionIndex) : assetPath) + "-preview.jpg"));
            }

            // album is the same object as channelNode, so the composite's id equals currentUri and
            // its PreviewCreatedEvent passes the filter.
            ensurePreviewFile(collectionPreview);
            setFileIsAvailable(false);
            assetId = null;
        } else if (type == SPChannelNodeType.uri) {
            currentUri = channelUri;
            final int viewType = ThumbnailIcons.viewType(type, 30, null);
            final int thumbnailResource = ThumbnailIcons.thumbnailResource(type, 30, null, getPlaceholderType());
            setFilePlaceholderResourceId(thumbnailResource, viewType);
            setFileIsAvailable(false);
            assetId = null;
        } else {
            // Items and every other type fall back to the asset's own preview, with the
            // availability badge allowed.
            final Asset asset = channelNode.getAsset();
            final String assetPath = SessionManager.getInstance().getPathManager().getAssetViewPath(asset);
            final int extensionIndex = assetPath.lastIndexOf(".");
            final TrimmedPreview preview = new TrimmedPreview(channelUri, asset,
                    (extensionIndex >= 0 ? assetPath.substring(0, extensionIndex) : assetPath) + "-preview.jpg");
            loadPreview(preview, canDownload, true, false, false);
        }
    }

    /**
     * Always downloadable, with the badge allowed. clientId becomes currentUri for event matching.
     */
    public final void setAssetPreview(final String clientId, final Asset asset) {
        final PathManager pathManager = SessionManager.getInstance().getPathManager();

        final String assetPath = pathManager.getAssetViewPath(asset);
        final int extensionIndex = assetPath.lastIndexOf(".");
        final TrimmedPreview preview = new TrimmedPreview(clientId, asset,
                (extensionIndex >= 0 ? assetPath.substring(0, extensionIndex) : assetPath) + "-preview.jpg");
        loadPreview(preview, true, true, false, false);
    }

    /**
     * isAvailable only decides whether the badge may be shown. Whether the file is present is
     * still checked on disk in loadPreview.
     */
    public final void setAssetPreviewWithAvailability(final String clientId, final Asset asset, final boolean isAvailable) {
        final PathManager pathManager = SessionManager.getInstance().getPathManager();

        final String assetPath = pathManager.getAssetViewPath(asset);
        final int extensionIndex = assetPath.lastIndexOf(".");
        final TrimmedPreview preview = new TrimmedPreview(clientId, asset,
                (extensionIndex >= 0 ? assetPath.substring(0, extensionIndex) : assetPath) + "-preview.jpg");
        loadPreview(preview, true, isAvailable, false, false);
    }

    /**
     * Returns early for the same id and canDownload unless forceDropShadow is set. It then applies
     * the placeholder and overlay, checks the local file to set availability and dimming, starts
     * or shows the preview, and finally applies the expiry overlay and alpha. preview.asset must
     * not be null.
     */
    public final void loadPreview(final TrimmedPreview preview, final boolean canDownload, final boolean canShowAvailability, final boolean adminContext, final boolean forceDropShadow) {
        if (preview.id != null && preview.id.equals(currentUri) && canDownload == currentCanDownload && !forceDropShadow) {
            return;
        }
        currentUri = preview.id;
        currentCanDownload = canDownload;
        assetId = preview.asset.getId();
        canDrawAvailabilityIcon = canShowAvailability;

        final String typeName = preview.asset.getExtension();
        final int variation = preview.asset.getType();
        final SPChannelNodeType type = SPChannelNodeType.item;
        // The view type doubles as the size mode for onMeasure.
        final int viewType = ThumbnailIcons.viewType(type, variation, typeName);

        setFilePlaceholderResourceId(ThumbnailIcons.thumbnailResource(type, variation, typeName, getPlaceholderType()), viewType);

        // Assets of type 2 get the play icon on top. Every other type clears the top drawable.
        if (variation == 2) {
            setTopDrawable(R.drawable.icon_play_large);
        } else {
            setTopDrawable(0);
        }

        // -1 means nothing has requested dimming, and it becomes 255 at the end.
        int overrideAlpha = -1;
        if (!preview.asset.isEmpty()) {
            final PathManager pathManager = SessionManager.getInstance().getPathManager();
            final String existingAssetPath = pathManager.getExistingAssetPath(preview.asset);
            final File existingAsset = new File(existingAssetPath);
            // An empty file counts as missing, the same rule ensurePreviewFile and the download
            // handler use.
            final boolean isAvailable = existingAsset.exists() && existingAsset.length() > 0;

            // Dimmed only when the file is missing and cannot be downloaded.
            if (!isAvailable && !canDownload) {
                overrideAlpha = 120;
            }
            setFileIsAvailable(isAvailable);
            ensurePreviewFile(preview);
        } else {
            // An empty asset has no preview. The empty id keeps the next bind with the same id
            // from being skipped.
            currentUri = "";
        }

        // forceDropShadow and adminContext always show the expired state. Otherwise an expiresAt
        // of 0 or less means the asset never expires.
        boolean isExpired = forceDropShadow || adminContext;
        if (!isExpired) {
            long expiresAt = preview.asset.getExpiresAt();
            isExpired = expiresAt > 0 && System.currentTimeMillis() > expiresAt;
        }
        if (isExpired) {
            setTopDrawable(R.drawable.ic_expired);
            overrideAlpha = 120;
        } else if (topDrawableId == R.drawable.ic_expired) {
            setTopDrawable(0);
        }

        if (overrideAlpha < 0) {
            overrideAlpha = 255;
        }
        setInternalAlpha(overrideAlpha);
    }

    /**
     * A recycled view ignores previews produced for its earlier item. Matching previews fade in.
     */
    public void onEventMainThread(final PreviewCreatedEvent event) {
        // only accept previews that we asked for.
        if (event.uniqueIdentifier.equals(currentUri)) {
            setPreviewPath(event.previewPath, true);
        }
    }

    public void onEventMainThread(final DownloadFinishedEvent event) {
        // The badge state is recomputed from the downloaded file itself, and invalidate repaints
        // it straight away.
        if (canDrawAvailabilityIcon && event.uniqueIdentifier.equals(assetId)) {
            final File file = new File(event.destinationPath);
            setFileIsAvailable(file.exists() && file.length() > 0);
            invalidate();
        }
    }

    public boolean canDrawAvailabilityIcon() {
        return canDrawAvailabilityIcon;
    }

    /**
     * Does not redraw; callers invalidate or rely on the next draw.
     */
    public void setFileIsAvailable(final boolean isAvailable) {
        fileIsAvailable = isAvailable;
    }

    public void setCanDrawAvailabilityIcon(final boolean isDrawable) {
        canDrawAvailabilityIcon = isDrawable;
    }

    /**
     * onDraw reads the stored value on the next draw. Nothing is invalidated here.
     */
    public void setInternalAlpha(final int alpha) {
        internalAlpha = alpha;
        overlayPaint.setAlpha(alpha);
    }

    /**
     * An existing non-empty preview is shown at once without a fade. Otherwise a PreviewTask is
     * queued on the creator's executor and this call returns without waiting.
     */
    private void ensurePreviewFile(final ImageRequest preview) {
        final File local = new File(preview.path);
        if (local.exists() && local.length() > 0) {
            setPreviewPath(preview.path, false);
            return;
        }

        final PreviewCreator creator = PreviewCreator.getInstance(SessionManager.getInstance());
        final PreviewTask task = new PreviewTask(creator.callback, creator.context, preview, creator);
        creator.executor.execute(task);
    }

    /**
     * Removes the background, which empties the padding, and fills the parent. Clearing the
     * placeholder first keeps the old image off screen until customIconTarget receives the loaded
     * icon.
     */
    public void setCustomIcon(final String assetPath) {
        updateBackground(false);
        sizeMode = SIZE_FIT;

        setPlaceholderDrawable(0);
        AppState.getInstance().getImageLoader().display(assetPath, customIconTarget);
    }

    /**
     * The resource is applied straight away as the placeholder, and requestLayout re-measures
     * because the size mode changed.
     */
    public void setCustomIcon(final int resourceId) {
        updateBackground(false);
        sizeMode = SIZE_FIT;

        // fallback drawable
        setPlaceholderDrawable(resourceId);
        requestLayout();
    }

    /**
     * Newly created previews fade in. Files already on disk are shown directly.
     */
    public void setPreviewPath(final String previewPath, boolean animateClass) {
        AppState.getInstance().getImageLoader().display(previewPath, animateClass ? fadeTarget : plainTarget);
    }

    /**
     * sizeMode receives the view type from ThumbnailIcons. A placeholder never uses crop scaling.
     */
    public void setFilePlaceholderResourceId(final int placeholderResourceId, int sizeMode) {
        updateBackground(true);
        cropToFill = false;
        this.sizeMode = sizeMode;

        setPlaceholderDrawable(placeholderResourceId);
        requestLayout();
    }

    /**
     * The old drawable is detached and unscheduled so that a running fade cannot keep invalidating
     * this view. Before layout the size is 0 and fitDrawable returns, and onMeasure or onLayout
     * fits it later. Callers request the layout.
     */
    private void applyDrawable(final Drawable newDrawable) {
        if (currentDrawable != null) {
            currentDrawable.setCallback(null);
            unscheduleDrawable(currentDrawable);
        }
        currentDrawable = newDrawable;
        if (currentDrawable != null) {
            currentDrawable.setCallback(this);
            // fit size to container
            fitDrawable(getWidth(), getHeight());
        }
    }

    @Override
    protected boolean verifyDrawable(final Drawable who) {
        // Without this, invalidation and animation callbacks from currentDrawable, such as the
        // fade transition, would not redraw the view.
        return super.verifyDrawable(who) || who == currentDrawable;
    }

    private void updateBackground(final boolean hasBackground) {
        // Only acts on a change, so repeated calls neither reload the background nor read the
        // padding again.
        if (hasPaddingBackground != hasBackground) {
            hasPaddingBackground = hasBackground;
            if (hasPaddingBackground) {
                setBackgroundResource(getPlaceholderDrawableId());
                if (getBackground() != null) {
                    getBackground().getPadding(padding);
                } else {
                    padding.setEmpty();
                }
            } else {
                setBackgroundResource(0);
                padding.setEmpty();
            }
        }
    }

    private void setPlaceholderDrawable(final int placeholderId) {
        // Loads only on a new id. When the id stays 0 but a drawable is shown, for example a
        // preview after the targets reset the id, the else branch clears it.
        if (placeholderResourceId != placeholderId) {
            placeholderResourceId = placeholderId;
            if (placeholderResourceId == 0) {
                applyDrawable(null);
            } else {
                applyDrawable(DrawableLoader.getDrawable(getContext(), placeholderResourceId));
            }
        } else if (placeholderId == 0 && currentDrawable != null) {
            applyDrawable(null);
        }
    }

    /**
     * Determine the size this view should occupy.
     *
     * @param widthSpec  horizontal space requirements as imposed by the parent.
     * @param heightSpec vertical space requirements as imposed by the parent.
     */
    @Override
    protected void onMeasure(final int widthSpec, final int heightSpec) {
        // let replacement be governed by width (and maybe height) and try to keep ratio.
        final int widthSize = MeasureSpec.getSize(widthSpec);
        // Only the sizes are read. The spec modes are ignored and the result is forced to an exact
        // size.
        final int heightSize = MeasureSpec.getSize(heightSpec);

        int valueWidth;
        int valueHeight;

        switch (sizeMode) {
            case SIZE_MIN:
                // 200 by 300 available gives 200 by 200.
                int minimalSize = Math.min(widthSize, heightSize);

                // constrain to square
                valueWidth = minimalSize;
                valueHeight = minimalSize;
                break;
            case SIZE_FLAT:
                int labelSize = widthSize;
                // A width of 400 gives a height of 300.
                int thumbnailSize = (int) (labelSize * 0.75);

                valueWidth = widthSize;
                valueHeight = thumbnailSize;
                break;
            case SIZE_FIT:
                valueWidth = widthSize;
                valueHeight = heightSize;
                break;
            default:
                // Portrait 3:4 limited by height; if that is too wide, it is limited by width
                // instead. 300 by 600 available: 450 exceeds 300, so the result is 300 by 400. 300
                // by 360 gives 270 by 360.
                valueWidth = (int) (heightSize * 0.75);
                valueHeight = heightSize;
                if (valueWidth > widthSize) {
                    valueWidth = widthSize;
                    valueHeight = (int) (widthSize * FOUR_THIRD);
                }
        }

        super.onMeasure(MeasureSpec.makeMeasureSpec(valueWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(valueHeight, MeasureSpec.EXACTLY));
        // Fits at once with the measured size, because the real width and height are only known
        // after layout.
        fitDrawable(valueWidth, valueHeight);
    }

    @Override
    protected void onLayout(final boolean changed, int l, int t, int r, int b) {
        // Refits after the final bounds are known, so a size that differs from the measured one is
        // still centred.
        fitDrawable(getWidth(), getHeight());
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Fills the area inside the frame white, behind the drawable.
        if (hasPaddingBackground) {
            overlayPaint.setColor(Color.WHITE);
            canvas.drawRect(padding.left, padding.top, getWidth() - padding.right, getHeight() - padding.bottom, overlayPaint);
        }

        if (currentDrawable != null) {
            int restoreCount = 0;
            boolean hasClip = false;
            // Only a fill-scaled crop can overflow, so the clip to the padded area is applied only
            // then, and the padding is read again from the current background.
            if (hasPaddingBackground && cropToFill && getBackground() != null) {
                getBackground().getPadding(padding);
                restoreCount = canvas.save();
                canvas.clipRect(padding.left, padding.top, getWidth() - padding.right, getHeight() - padding.bottom);
                hasClip = true;
            }

            // Applied on every draw, so the alpha set in loadPreview also covers drawables swapped
            // in later.
            currentDrawable.setAlpha(internalAlpha);
            currentDrawable.draw(canvas);

            // restore canvas
            if (hasClip) {
                canvas.restoreToCount(restoreCount);
            }
        }

        // The overridable check lets subclasses turn the badge off. An empty assetId means nothing
        // to download.
        if (canDrawAvailabilityIcon() && !fileIsAvailable && !TextUtils.isEmpty(assetId)) {
            overlayPaint.setColor(0xd2ffffff);
            // 24dp times the scale: at density 2 that is 48px, or 36px with the list scale.
            final float iconsize = (density * 24.0f) * getIconScale();
            final float iconmargin = 1.0f * density;

            // The backdrop is anchored bottom-right with a 1dp margin and grows by the padding, so
            // it also covers the frame.
            iconBounds.right = getWidth() - iconmargin;
            iconBounds.bottom = getHeight() - iconmargin;
            iconBounds.left = iconBounds.right - padding.right - iconsize;
            iconBounds.top = iconBounds.bottom - padding.bottom - iconsize;

            canvas.drawRoundRect(iconBounds, 2f * density, 2f * density, overlayPaint);

            // Pulls the right and bottom edges back to the inner padding edge before insetting by
            // 4dp. With width 200, density 2 and right padding 4: the backdrop spans 146 to 198,
            // and the icon ends up at 154 to 188.
            iconBounds.right -= padding.right - iconmargin;
            iconBounds.bottom -= padding.bottom - iconmargin;
            iconBounds.inset(4.0f * density, 4.0f * density);

            // Drawable bounds need whole pixels.
            iconBounds.round(iconRect);
            availabilityIcon.setBounds(iconRect);

            availabilityIcon.draw(canvas);
        }
    }

    /**
     * A custom icon is applied as loaded, without changing the size mode or crop. It relayouts
     * because the intrinsic size may differ from the placeholder's.
     */
    private final ImageTarget customIconTarget = new ImageTarget() {
        @SuppressWarnings("deprecation")
        @Override
        public final void setImageDrawable(final Drawable drawable) {
            applyDrawable(drawable);
            requestLayout();
        }

        @Override
        public final void setImageBitmap(final Bitmap bitmap) {
            setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        }

        @Override
        public final Drawable getDrawable() {
            return currentDrawable;
        }
    };

    /**
     * Used for previews that already exist. Resetting placeholderResourceId keeps the next
     * placeholder request from being skipped. A wider image switches to SIZE_FLAT, a taller one to
     * SIZE_PREVIEW, and a square one keeps the current mode.
     */
    private final ImageTarget plainTarget = new ImageTarget() {
        @Override
        public final void setImageDrawable(final Drawable drawable) {
            // view what we have got
            placeholderResourceId = 0;

            // prefer cropToFill on preview
            cropToFill = true;
            final int width = drawable.getIntrinsicWidth();
            final int height = drawable.getIntrinsicHeight();
            if (width != height) {
                sizeMode = width > height ? SIZE_FLAT : SIZE_PREVIEW;
            }

            applyDrawable(drawable);
            requestLayout();
        }

        @Override
        public final void setImageBitmap(final Bitmap bitmap) {
            setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        }

        @Override
        public final Drawable getDrawable() {
            return currentDrawable;
        }
    };

    private final ImageTarget fadeTarget = new ImageTarget() {
        @Override
        public final void setImageDrawable(final Drawable drawable) {
            // view what we have got
            placeholderResourceId = 0;

            // prefer cropToFill on preview
            cropToFill = true;
            final int width = drawable.getIntrinsicWidth();
            final int height = drawable.getIntrinsicHeight();
            if (width != height) {
                sizeMode = width > height ? SIZE_FLAT : SIZE_PREVIEW;
            }

            // Only a plain BitmapDrawable fades. ImageLoader.AsyncDrawable instances and other
            // drawable types are applied directly.
            if (drawable instanceof ImageLoader.AsyncDrawable || !(drawable instanceof BitmapDrawable)) {
                applyDrawable(drawable);
            } else {
                final Drawable[] layers = new Drawable[2];
                // fade in from a transparent layer
                layers[0] = new ColorDrawable(Color.TRANSPARENT);
                layers[1] = drawable;
                final TransitionDrawable transitionDrawable = new TransitionDrawable(layers);

                applyDrawable(transitionDrawable);
                // Cross-fades from transparent over 200 ms. The frames reach the screen through
                // the callback that verifyDrawable accepts.
                transitionDrawable.startTransition(200);
            }

            requestLayout();
        }

        @Override
        public final void setImageBitmap(final Bitmap bitmap) {
            setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        }

        @Override
        public final Drawable getDrawable() {
            return currentDrawable;
        }
    };

    /**
     * Returns until both sizes and a drawable exist. In crop mode it scales up or down to cover
     * the target. Otherwise it only shrinks to fit: target 300 by 400 with a 600 by 400 image
     * gives 600 by 400 at left -150 when cropping, or 300 by 200 at top 100 when fitting. A 100 by
     * 100 icon stays 100 by 100 at (100, 150).
     */
    private synchronized void fitDrawable(final int targetWidth, final int targetHeight) {
        if (targetWidth == 0 || targetHeight == 0 || currentDrawable == null) {
            return;
        }

        final int drawablewidth = currentDrawable.getIntrinsicWidth();
        final int drawableheight = currentDrawable.getIntrinsicHeight();
        final float fx = ((float) targetWidth / (float) drawablewidth);
        final float fy = ((float) targetHeight / (float) drawableheight);
        final int modiwidth;
        final int modiheight;

        if (hasPaddingBackground && cropToFill) {
            // fill bounds
            final float factor = Math.max(fx, fy);
            modiwidth = (int) (drawablewidth * factor);
            modiheight = (int) (drawableheight * factor);
        } else {
            // fit inside bounds, only scaling down
            float factor = Math.min(fx, fy);
            if (factor < 1.0f) {
                modiwidth = (int) (drawablewidth * factor);
                modiheight = (int) (drawableheight * factor);
            } else {
                modiwidth = drawablewidth;
                modiheight = drawableheight;
            }
        }

        // Integer halves centre the drawable. A negative offset is the overflow that the onDraw
        // clip trims.
        final int targetLeft = (targetWidth / 2) - (modiwidth / 2);
        final int targetTop = (targetHeight / 2) - (modiheight / 2);
        currentDrawable.setBounds(targetLeft, targetTop, targetLeft + modiwidth, targetTop + modiheight);
    }
}
