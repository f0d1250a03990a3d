/*
 * Loads one announcement by id into a toolbar-style view, and separately plans which synced asset
 * files to download or refresh. The presenter takes the id and an optional asset name from a
 * Bundle in onArguments. onViewReady or refresh then clears the view and runs
 * GetAnnouncementUseCase through the UseCaseHandler, with the presenter itself as callback, so
 * onSuccess or onError update the view. The nested DownloadPlan compares a local and an optional
 * remote UpdateSnapshot and fills downloads, toRefresh and unknownFiles. It checks the shared
 * CancelFlag between steps so that a cancel stops the work with SyncCanceledException.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.announcements.model.Announcement;
import com.evleno.sync.updater.SyncCanceledException;
import com.evleno.sync.updater.SyncStrategy;
import com.evleno.updater.model.SPUpdateAssets;
import com.evleno.volley.NoConnectionError;
import com.evleno.volley.VolleyError;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

public final class AnnouncementPresenter implements DrawableView.Presenter, UseCase.Callback {
    /**
     * Stays null until onArguments finds a non-empty ANNOUNCEMENT_ID; onViewReady and refresh
     * check it before fetching.
     */
    private String announcementId;
    /**
     * Last announcement delivered to onSuccess; showEmpty does nothing while it is null.
     */
    private Announcement announcement;
    /**
     * Starts as the empty string in the four-argument constructor so onSuccess can test its
     * length; it is replaced only when the Bundle carries a non-empty ANNOUNCEMENT_ASSET_ID.
     */
    private String assetFileName;
    private GetAnnouncementUseCase getAnnouncementUseCase;
    private UseCaseHandler useCaseHandler;
    private DrawableView.ToolbarView view;
    private TimestampPrefs timeSettings;

    /**
     * Leaves every field null; only the four-argument constructor sets the collaborators and the
     * empty asset name that onSuccess reads.
     */
    public AnnouncementPresenter() {
    }

    /**
     * Clears the view before starting the use case, then passes this presenter as the callback so
     * the result arrives in onSuccess or onError.
     */
    private void executeFetch(String id) {
        this.view.dismiss();
        this.useCaseHandler.execute((UseCase) this.getAnnouncementUseCase, (UseCase.RequestValues) new GetAnnouncementUseCase.RequestValue(id), (UseCase.Callback) this);
    }

    /**
     * Starts the first fetch once the view exists, relying on onArguments having stored an id.
     */
    public final void onViewReady() {
        String id = this.announcementId;
        if (id == null) {
            Preconditions.throwUninitializedPropertyAccessException("mAnnouncementId");
        }
        executeFetch(id);
    }

    public final void onArguments(Bundle bundle) {
        // A missing Bundle, a missing key or an empty id hides the subtitle and returns, leaving
        // both stored ids unchanged.
        if (bundle == null || !bundle.containsKey("ANNOUNCEMENT_ID") || StringUtils.isEmpty(bundle.getString("ANNOUNCEMENT_ID"))) {
            this.view.hideSubtitle();
            return;
        }
        String id = bundle.getString("ANNOUNCEMENT_ID");
        Preconditions.checkExpressionValueIsNotNull(id, "extras.getString(Announc…ment.KEY_ANNOUNCEMENT_ID)");
        this.announcementId = id;
        // The XOR with true negates containsKey, so the asset name is stored only when the key
        // exists and its value is non-empty; otherwise assetFileName keeps its previous value.
        if (!((bundle.containsKey("ANNOUNCEMENT_ASSET_ID") ^ true) || StringUtils.isEmpty(bundle.getString("ANNOUNCEMENT_ASSET_ID")))) {
            String assetId = bundle.getString("ANNOUNCEMENT_ASSET_ID");
            Preconditions.checkExpressionValueIsNotNull(assetId, "extras.getString(Announc…EY_ANNOUNCEMENT_ASSET_ID)");
            this.assetFileName = assetId;
        }
    }

    public final void showEmpty() {
        Announcement current = this.announcement;
        if (current != null) {
            this.view.setText("evleno://profile/" + current.channelName);
        }
    }

    public final void showError() {
        this.view.showDivider();
    }

    public final void showContent() {
        this.view.hideSubtitle();
    }

    /**
     * Repeats the fetch for the same stored id, so the view is cleared and then refilled by the
     * callbacks.
     */
    public final void refresh() {
        String id = this.announcementId;
        if (id == null) {
            Preconditions.throwUninitializedPropertyAccessException("mAnnouncementId");
        }
        executeFetch(id);
    }

    public final void hideLoading() {
        this.view.hideSubtitle();
    }

    public final void showLoading() {
        this.view.hideSubtitle();
    }

    public final void onIntent(Intent intent) {
        Preconditions.checkParameterIsNotNull(intent, "data");
        Preconditions.checkParameterIsNotNull(intent, "data");
        Preconditions.checkParameterIsNotNull(intent, "data");
    }

    /**
     * Stores the announcement before checking the context, so showEmpty works even when the view
     * has no context; the texts are filled only when a context exists.
     */
    public final void onSuccess(Object result) {
        GetAnnouncementUseCase.ResponseValue responseValue = (GetAnnouncementUseCase.ResponseValue) result;
        Preconditions.checkParameterIsNotNull(responseValue, "response");
        this.view.focus();
        Announcement loaded = responseValue.announcement;
        this.announcement = loaded;
        if (this.view.getContext() != null) {
            CharSequence title = AnnouncementText.getTitle(this.view.getContext(), loaded);
            CharSequence message = AnnouncementText.getMessage(this.view.getContext(), loaded);
            // Types 2, 3 and 4 show a subtitle and use the channel name as the URL; every other
            // type shows the action area instead.
            switch (loaded.type) {
                case 2:
                case 3:
                case 4:
                    this.view.showSubtitle();
                    this.view.setUrl(loaded.channelName);
                    break;
                default:
                    this.view.showActions();
                    break;
            }
            Preconditions.checkExpressionValueIsNotNull(title, "title");
            // The same title fills both the message and the hint, and the message text becomes the
            // button label.
            this.view.setMessage(title);
            this.view.setHint(title);
            Preconditions.checkExpressionValueIsNotNull(message, "message");
            this.view.setButtonLabel(message);
            CharSequence senderAndTime = AnnouncementText.getSenderAndTime(this.view.getContext(), loaded);
            Preconditions.checkExpressionValueIsNotNull(senderAndTime, "AnnouncementUtils.genera….context(), announcement)");
            this.view.setTitle2(senderAndTime);
            // Enabled only when the announcement asks for a content update and is newer than the
            // last recorded one: createdAt 500 against a last update of 400 enables it, while 400
            // or less disables it.
            if (!loaded.shouldUpdateContent || loaded.createdAt <= this.timeSettings.getLastContentUpdate()) {
                this.view.setEnabled(false);
            } else {
                this.view.setEnabled(true);
            }
            if (this.assetFileName.length() > 0) {
                this.view.setText("evleno://file/" + this.assetFileName);
            }
        }
    }

    /**
     * Focuses the view, then picks one state by error type in this order; a throwable that matches
     * none of the three only gets the focus.
     */
    public final void onError(Throwable error) {
        this.view.focus();
        if (error instanceof NoConnectionError) {
            this.view.clear();
        } else if (error instanceof GetAnnouncementApiCall.AnnouncementArchivedException) {
            this.view.showIcon();
        } else if (error instanceof VolleyError) {
            this.view.hideIcon();
        }
    }

    public AnnouncementPresenter(UseCaseHandler useCaseHandler, DrawableView.ToolbarView viewTranslator, GetAnnouncementUseCase getAnnouncementUseCase, TimestampPrefs timeSettings) {
        Preconditions.checkParameterIsNotNull(useCaseHandler, "useCaseHandler");
        Preconditions.checkParameterIsNotNull(viewTranslator, "viewTranslator");
        Preconditions.checkParameterIsNotNull(getAnnouncementUseCase, "getAnnouncementUseCase");
        Preconditions.checkParameterIsNotNull(timeSettings, "timeSettings");
        this.useCaseHandler = useCaseHandler;
        this.view = viewTranslator;
        this.getAnnouncementUseCase = getAnnouncementUseCase;
        this.timeSettings = timeSettings;
        this.assetFileName = "";
    }

    /**
     * Builds the sync work list for one session. It serves as its own FileFilter, accepting
     * directories only, and as a Comparator that orders assets by size.
     */
    public static final class DownloadPlan implements FileFilter, Comparator {
        /**
         * Assets to fetch, in the order planDownloads meets them in the local index.
         */
        public LinkedList<Asset> downloads;
        private CancelFlag listener;
        private UpdateSnapshot localIndex;
        private UpdateSnapshot remoteIndex;
        public SessionSource session;
        /**
         * Not set by the constructor. If it is still null, no asset counts as downloadAll and only
         * AssetHelper.shouldShow decides.
         */
        public SyncStrategy strategy;
        public ArrayList<Asset> toRefresh;
        public ArrayList<String> unknownFiles;

        public DownloadPlan(SessionSource session, UpdateSnapshot localIndex, UpdateSnapshot remoteIndex, CancelFlag listener) {
            this.session = session;
            this.localIndex = localIndex;
            this.remoteIndex = remoteIndex;
            this.listener = listener;
            this.downloads = new LinkedList<>();
            this.toRefresh = new ArrayList<>();
            this.unknownFiles = new ArrayList<>();
        }

        /**
         * Collects the names of top-level directories under the session base dir that the local
         * index does not list, except collection-icons. A null listing, which File.listFiles
         * returns for a missing or unreadable dir, leaves the list untouched.
         */
        public final void findUnknownFiles() throws SyncCanceledException {
            this.listener.throwIfCancelled();
            File[] files = this.session.getPathManager().baseDir.listFiles(this);
            if (files == null) {
                return;
            }
            SPUpdateAssets localAssets = this.localIndex.assets;
            for (File file : files) {
                this.listener.throwIfCancelled();
                String name = file.getName();
                if (!localAssets.containsKey(name) && !"collection-icons".equals(name)) {
                    this.unknownFiles.add(name);
                }
            }
        }

        /**
         * Walks every local asset once and decides on download and refresh; returns true if at
         * least one asset was queued in either list. Without a remote index every local asset
         * takes the not-in-remote branch.
         */
        public final boolean planDownloads() throws SyncCanceledException {
            Asset relatedAsset;
            SPUpdateAssets remoteAssets;
            SPUpdateAssets localAssets = this.localIndex.assets;
            if (this.remoteIndex != null) {
                remoteAssets = this.remoteIndex.assets;
            } else {
                remoteAssets = new SPUpdateAssets();
            }
            boolean changed = false;
            this.listener.throwIfCancelled();
            for (Asset asset : localAssets.values()) {
                this.listener.throwIfCancelled();
                boolean needsRefresh = false;
                boolean needsDownload = false;
                if (remoteAssets.containsKey(asset.getId())) {
                    Asset remoteAsset = remoteAssets.get(asset.getId());
                    File file = new File(this.session.getPathManager().getAssetPath(asset));
                    // An asset that exists remotely is downloaded when its file is missing or
                    // empty, or when the remote size differs; a present file of equal size is
                    // kept. Each case still needs downloadAll or shouldShow.
                    if (!file.exists() || file.length() <= 0) {
                        needsDownload = this.strategy == SyncStrategy.downloadAll
                                || AssetHelper.shouldShow(this.localIndex.assetIds, asset, false);
                    } else if (remoteAsset.getSize() != asset.getSize()) {
                        needsDownload = this.strategy == SyncStrategy.downloadAll
                                || AssetHelper.shouldShow(this.localIndex.assetIds, asset, false);
                    }
                } else {
                    needsDownload = this.strategy == SyncStrategy.downloadAll
                            || AssetHelper.shouldShow(this.localIndex.assetIds, asset, false);
                    // A new type 6 asset invalidates the preview of the asset it belongs to
                    if (asset.getType() == 6) {
                        // The related asset is found by the second dash-separated part of the id,
                        // so id p-42-x gives 42. An id with no dash is matched against the poster
                        // image of the local assets, and the first hit wins.
                        String[] parts = asset.getId().split("-");
                        if (parts.length < 2) {
                            Iterator<Asset> iterator = localAssets.values().iterator();
                            while (true) {
                                if (!iterator.hasNext()) {
                                    relatedAsset = null;
                                    break;
                                }
                                Asset candidate = iterator.next();
                                if (TextUtils.equals(candidate.getPosterImage(), asset.getId())) {
                                    relatedAsset = candidate;
                                    break;
                                }
                            }
                        } else {
                            relatedAsset = localAssets.get(parts[1]);
                        }
                        if (relatedAsset != null) {
                            // Deletes the related asset's preview file; when no related asset is
                            // found nothing is deleted.
                            FileUtils.deleteFile(ThumbnailIcons.previewFileName(this.session.getPathManager().getAssetPath(relatedAsset)));
                        }
                    }
                }
                // A null handler means the asset never goes into toRefresh.
                ItemHandler handler = ItemHandlerFactory.create(this.session, asset);
                if (needsDownload) {
                    this.downloads.add(asset);
                    changed = true;
                    if (handler != null) {
                        needsRefresh = true;
                    }
                } else if (handler != null) {
                    File assetFile = new File(this.session.getPathManager().getAssetPath(asset));
                    if (assetFile.exists() && assetFile.length() > 0 && handler.canHandle(this.session)) {
                        needsRefresh = true;
                    }
                }
                if (needsRefresh && handler != null) {
                    this.toRefresh.add(asset);
                    changed = true;
                }
            }
            return changed;
        }

        public final boolean accept(File file) {
            return file.isDirectory();
        }

        // Larger assets first
        public final int compare(Object first, Object second) {
            // For an asset a of size 10 and b of size 20, compare(a, b) returns Long 20 compareTo
            // 10, which is positive, so b sorts before a.
            return Long.valueOf(((Asset) second).getSize()).compareTo(Long.valueOf(((Asset) first).getSize()));
        }

        private DownloadPlan() {
        }
    }
}
