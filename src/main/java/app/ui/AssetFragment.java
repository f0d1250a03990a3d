/*
 * Shows one asset and provides the actions around it. It reads the asset, its viewing context and
 * its container from the fragment arguments, then builds an options menu with comments, like, open
 * with, print, share, and info or remove from collection. updateMenuItems keeps that menu in step
 * with the asset, and a loader on the activity fills in the comment count. onActivityResult sends
 * results from the page picker and the add-to-collection screen back into the share and collection
 * flows. A pending flag and a stored ToggleListener mark whether this fragment is attached;
 * resume, pause and view creation set or clear it depending on whether the fragment sits in a
 * slideshow or a multiple-assets pager.
 */
package app.ui;

import android.support.v4.app.FragmentActivity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.segment.analytics.Properties;
import com.evleno.analytics.TimespentTracker;
import com.evleno.content.asset.annotations.AssetAnnotation;
import com.evleno.content.asset.annotations.AssetAnnotations;
import com.evleno.content.asset.fragments.DownloadFileFragment;
import com.evleno.content.asset.fragments.MultipleAssetsFragment;
import com.evleno.content.asset.model.Asset;
import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.asset.model.AssetContext;
import com.evleno.content.asset.model.AssetPage;
import com.evleno.content.asset.model.AssetPages;
import com.evleno.content.asset.model.CollectionAssetContext;
import com.evleno.content.asset.model.MultipleAssetsContext;
import com.evleno.content.asset.model.SearchResultAssetContext;
import com.evleno.content.asset.model.SingleAssetContext;
import com.evleno.content.channelnodes.fragments.DownloadOriginalFileFragment;
import com.evleno.content.collections.activities.AddToCollectionActivity;
import com.evleno.content.collections.model.Collection;
import com.evleno.content.collections.model.CollectionItem;
import com.evleno.content.collections.model.CollectionItemGroup;
import com.evleno.content.picker.model.ContentPickerItem;
import com.evleno.content.slideshow.SlideshowActivity;
import com.evleno.exceptions.AssetCannotBeSplitException;
import com.evleno.exceptions.AssetExpiredException;
import com.evleno.exceptions.AssetLockedPagesIncompleteException;
import com.evleno.exceptions.AssetNotSharableException;
import com.evleno.exceptions.FolderNotSharableException;
import com.evleno.exceptions.UrlNotSharableException;
import com.evleno.search.InvalidateSearchResultsEvent;
import com.evleno.share.activities.ShareActivity;
import com.evleno.share.model.EvlenoShare;
import com.evleno.storage.PathManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the viewer itself and can override the non-final defaults here: isLocked and
 * shouldShowHeader return false, and onAssetChanged, onProgressChanged and onViewDestroyed do
 * nothing.
 */
public abstract class AssetFragment extends BaseAssetFragment implements ToggleListener, ProgressListener
{
    /**
     * True while this fragment holds the active callback. It is guarded by the synchronized
     * attach, detach and isPending methods, and notifyContentClicked reads it before letting the
     * activity slide.
     */
    private boolean pending = false;
    public boolean viewedFromLink;
    protected final View.OnClickListener clickListener = new BaseFragmentClickListener(this);
    /**
     * Receives toggles forwarded by onToggle. It is kept across detach so that onViewCreated and
     * onResume can re-attach the same listener.
     */
    protected ToggleListener callback;
    private Asset asset;
    /**
     * Never null after onCreate, because a missing argument is replaced by a SingleAssetContext
     * around the asset.
     */
    public AssetContext assetContext;
    /**
     * May be null; the share and collection code then falls back to the bare asset.
     */
    public AssetContainer assetContainer;
    /**
     * The menu item fields stay null until their menu is inflated, which is why updateMenuItems
     * checks each one before use.
     */
    private MenuItem likeMenuItem;
    private MenuItem commentMenuItem;
    protected MenuItem openWithMenuItem;
    private MenuItem shareMenuItem;
    private MenuItem printMenuItem;

    /**
     * Loader callbacks for the comment count. Only id 3 is handled; any other id yields no loader,
     * and results for other ids are ignored.
     */
    final class AssetLoaderCallbacks implements LoaderManager.LoaderCallbacks
    {
        private AssetFragment owner;

        private AssetLoaderCallbacks()
        {
            super();
            owner = AssetFragment.this;
        }

        @Override
        public final void onLoadFinished(Loader loader, Object data)
        {
            // The result arrives untyped and is cast to the Integer count produced by
            // CommentCountLoader.
            Integer count = (Integer)data;
            // loader id 3 loads the comment count
            if (loader.getId() == 3)
            {
                owner.getAsset().setCommentCount(count.intValue());
                // Refreshes the badge at once, so the new count shows without waiting for the next
                // menu preparation.
                owner.updateMenuItems();
            }
        }

        @Override
        public final Loader<Integer> onCreateLoader(int id,
                                                    Bundle bundle)
        {
            if (id == 3)
            {
                // The loader is keyed on the asset id, so onInitialize only starts it once that id
                // is known to be non-empty.
                return new CommentCountLoader(owner.getActivity(),
                                              owner.getAsset().getId());
            }
            return null;
        }

        @Override
        public final void onLoaderReset(Loader loader)
        {
        }

    }


    public AssetFragment()
    {
    }

    /**
     * Precondition: arguments must already be set, since getArguments is dereferenced for all
     * three keys. For example, a fragment created with only "asset" gets a SingleAssetContext
     * wrapping that asset and a null container.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        asset = (Asset)getArguments().getParcelable("asset");
        assetContext = (AssetContext)getArguments().getParcelable("asset_context");
        assetContainer = (AssetContainer)getArguments().getParcelable("asset_container");
        if (assetContext == null)
        {
            assetContext = new SingleAssetContext(asset);
        }
        // Inherited flag that enables the add-to-collection action for this fragment.
        canAddToCollections = true;
    }

    @Override
    public void onInitialize()
    {
        super.onInitialize();
        // Multiple-assets contexts and empty ids skip the count loader. The loader is registered
        // on the activity's LoaderManager under id 3, so its id space is shared with every other
        // loader of that activity.
        if (!(assetContext instanceof MultipleAssetsContext) && (getAsset() != null) && (!TextHelper.isEmpty(getAsset().getId())))
        {
            getActivity().getSupportLoaderManager().initLoader(3, null, new AssetLoaderCallbacks());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // Re-applies the state held before the view was rebuilt. A pending fragment re-attaches
        // its stored callback, which re-runs the header toggle; otherwise pending is cleared.
        if (pending)
        {
            attachCallback(callback);
            return;
        } else
        {
            detachCallback();
            return;
        }
    }

    /**
     * Marks this fragment pending and stores the listener, even a null one. When the header is
     * hidden, which is the default here, a non-null listener is sent onToggle(false) at once.
     */
    public synchronized void attachCallback(ToggleListener listener)
    {
        pending = true;
        callback = listener;
        // XOR with true is a negation, so the toggle fires only when shouldShowHeader returns
        // false.
        if ((callback != null) && (shouldShowHeader() ^ true))
        {
            callback.onToggle(false);
        }
    }

    /**
     * Only clears the flag; the callback reference is kept for a later attach.
     */
    public synchronized void detachCallback()
    {
        pending = false;
    }

    public final synchronized boolean isPending()
    {
        return pending;
    }

    public boolean isLocked()
    {
        return false;
    }

    /**
     * Stores the listener without marking the fragment pending or sending a toggle, unlike
     * attachCallback.
     */
    public final void setCallback(ToggleListener listener)
    {
        callback = listener;
    }

    public final ToggleListener getCallback()
    {
        return callback;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A standalone viewer always becomes pending on resume. Inside a slideshow or
        // multiple-assets pager, only a fragment whose direct parent is a pending
        // DownloadFileFragment re-attaches; in every other case the pending flag is left
        // unchanged.
        if (!isInSlideshowOrMultipleAssets())
        {
            attachCallback(callback);
            return;
        }
        Fragment fragment = getParentFragment();
        boolean underPendingParent;
        // Only the direct parent is checked here, whereas isInSlideshowOrMultipleAssets walks the
        // whole ancestor chain.
        if ((fragment != null) && ((fragment instanceof DownloadFileFragment)) && (((AssetFragment)fragment).isPending()))
        {
            underPendingParent = true;
        } else
        {
            underPendingParent = false;
        }
        if (underPendingParent)
        {
            attachCallback(callback);
            return;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Mirrors onResume: inside a slideshow or multiple-assets pager, pausing leaves the
        // pending flag as it is.
        if (!isInSlideshowOrMultipleAssets())
        {
            detachCallback();
        }
    }

    /**
     * True when the host activity is a SlideshowActivity, or when any ancestor fragment, not only
     * the direct parent, is a MultipleAssetsFragment.
     */
    private boolean isInSlideshowOrMultipleAssets()
    {
        if ((getActivity() instanceof SlideshowActivity))
        {
            return true;
        }
        for (Fragment fragment = getParentFragment(); fragment != null; fragment = fragment.getParentFragment())
        {
            if ((fragment instanceof MultipleAssetsFragment))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Also writes the new asset into the arguments, so a recreated fragment reads it in onCreate
     * instead of the first one.
     */
    public void setAsset(Asset newAsset)
    {
        asset = newAsset;
        getArguments().putParcelable("asset", newAsset);
    }

    public Asset getAsset()
    {
        return asset;
    }

    /**
     * Reports that the asset is being viewed. Null, empty and template assets are not tracked at
     * all.
     */
    public final void trackAssetView()
    {
        Asset currentAsset = getAsset();
        if ((currentAsset == null) || (currentAsset.isEmpty()) || (currentAsset.isTemplate()))
        {
            return;
        }

        boolean inSlideshow = getActivity() instanceof SlideshowActivity;
        String displayTitle = null;
        // Only a multiple-assets context supplies a display title; in any other context the page
        // view is sent with a null title.
        if (assetContext instanceof MultipleAssetsContext)
        {
            displayTitle = ((MultipleAssetsContext)assetContext).getDisplayTitle();
        }
        DeviceEventTracker tracker = DeviceEventTracker.getInstance();
        boolean viewRegistered;
        // When the asset is viewed as a collection item, the view is attributed to that item's
        // collection id, item id and page; otherwise it goes to the bare asset with
        // CollectionItem.NO_PAGE.
        if (assetContainer instanceof CollectionItem)
        {
            CollectionItem collectionitem = (CollectionItem)assetContainer;
            String evlenoId = collectionitem.getEvlenoId();
            tracker.trackCollectionPageView(currentAsset.getId(), collectionitem.getCollectionEvlenoId(), evlenoId, collectionitem.getPage());
            viewRegistered = true;
        } else
        {
            tracker.trackPageView(currentAsset.getId(), displayTitle, CollectionItem.NO_PAGE);
            viewRegistered = true;
        }
        // In a slideshow the view is still registered with DeviceEventTracker, but the "Started Viewing
        // File" event and timer are skipped. They also depend on the registration returning true.
        if (viewRegistered && !inSlideshow)
        {
            boolean fromLink = openedFromExternalLink;
            Properties properties = new Properties();
            properties.put("id", currentAsset.getId());
            properties.put("type", AppHelper.getFileTypeName(currentAsset.getType()));
            properties.put("extension", currentAsset.getExtension());
            properties.put("size", Integer.valueOf(currentAsset.getSize()));
            properties.put("isPersonalContent", Boolean.valueOf(currentAsset.isPersonal()));
            properties.put("isViewedFromLink", Boolean.valueOf(fromLink));
            SpAnalytics.track("Started Viewing File", properties);
            // The timer key is "segmentio-asset_" followed by the asset id, for example
            // "segmentio-asset_42" for id "42". A timer stopped elsewhere must use the same key to
            // match.
            TimespentTracker.getInstance().startTimer((new StringBuilder("segmentio-asset_")).append(currentAsset.getId()).toString());
        }
    }

    public boolean isTrackable()
    {
        return true;
    }


    /**
     * Adds the print item from menuRes. Nothing is added in a slideshow, nor in kiosk mode (a
     * non-empty kioskChannelId) when the asset's opener kind is 3 or the asset cannot be
     * downloaded.
     */
    protected final void inflatePrintMenu(Menu menu, MenuInflater menuinflater, int menuRes)
    {
        if (getActivity() instanceof SlideshowActivity)
        {
            return;
        }
        if (!TextUtils.isEmpty(KioskSettings.getInstance(getActivity()).kioskChannelId) && (AssetViewerSelector.chooseOpenerKind(asset) == 3 || !asset.canDownload()))
        {
            return;
        }
        // Inflation is limited to API 19 (KitKat) and above, where the Android printing framework
        // exists. On older devices printMenuItem stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            menuinflater.inflate(menuRes, menu);
            printMenuItem = menu.findItem(com.evleno.R.id.menu_action_print);
            updateMenuItems();
        }
    }

    /**
     * Builds the main action items. Nothing is added in a slideshow, for a null menu, in kiosk
     * mode, or while the inherited optionMenuSelectPages flag is set.
     */
    protected final void inflateAssetMenu(Menu menu, MenuInflater menuinflater)
    {
        if ((getActivity() instanceof SlideshowActivity) || menu == null)
        {
            return;
        }
        Asset currentAsset = getAsset();
        if (!TextUtils.isEmpty(KioskSettings.getInstance(getActivity()).kioskChannelId))
        {
            return;
        }
        // The comments item needs a non-personal asset and the user's fileCommentsEnabled flag,
        // while the like item needs only a non-personal asset. Collection contexts get a remove
        // item in place of the info item.
        if (!optionMenuSelectPages)
        {
            if (!currentAsset.isPersonal() && SessionManager.getInstance().getUserInfo().featureFlags.fileCommentsEnabled)
            {
                menuinflater.inflate(com.evleno.R.menu.channelnodes_comments, menu);
            }
            if (!currentAsset.isPersonal())
            {
                // Runs before inflation so the like item's first title and icon match the stored
                // rating.
                ensureLikeState();
                menuinflater.inflate(com.evleno.R.menu.channelnodes_liked, menu);
            }
            menuinflater.inflate(com.evleno.R.menu.channelnodes_actions_without_kiosk, menu);
            if (!(assetContext instanceof CollectionAssetContext))
            {
                menuinflater.inflate(com.evleno.R.menu.asset_info, menu);
            } else
            {
                menuinflater.inflate(com.evleno.R.menu.collection_remove_item, menu);
            }
            // findItem returns null for any item whose menu was not inflated above, which leaves
            // that field null for updateMenuItems to skip.
            likeMenuItem = menu.findItem(com.evleno.R.id.menu_action_liked);
            commentMenuItem = menu.findItem(com.evleno.R.id.menu_action_comment);
            openWithMenuItem = menu.findItem(com.evleno.R.id.menu_action_open_with);
            shareMenuItem = menu.findItem(com.evleno.R.id.menu_action_share);
            if (commentMenuItem != null)
            {
                Context context = getActivity();
                // The comment icon is replaced by a count badge so that updateMenuItems can set
                // the number on it later.
                CountBadgeDrawable badge = new CountBadgeDrawable(context.getResources(), -1, -1);
                commentMenuItem.setIcon(badge);
            }
            // The refresh is skipped for an empty asset; onPrepareOptionsMenu runs updateMenuItems
            // again whenever the menu is prepared.
            if (!currentAsset.isEmpty())
            {
                updateMenuItems();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Request codes: 2048 add to collection, 4096 pages picked for sharing, 4352 pages picked
        // from the select-pages item, 5120 pages picked for a collection. resultCode == -1 is
        // Activity.RESULT_OK.
        switch (requestCode)
        {
        case 2048:
            // Only the first returned item drives the analytics. For example, two items without
            // annotations report "Multiple Pages", and one annotated item that is a document
            // reports "Annotated Document". A collection whose status is "added" counts as "New".
            if (resultCode == -1 && intent != null)
            {
                Collection collection = (Collection)intent.getParcelableExtra("result_collection");
                List items = (ArrayList)intent.getSerializableExtra("result_collection_items");
                if (collection != null && items != null && !items.isEmpty())
                {
                    CollectionItem collectionitem = (CollectionItem)items.get(0);
                    if (collectionitem != null)
                    {
                        boolean hasAnnotations = collectionitem.hasAnnotations();
                        boolean document = collectionitem.isDocument();
                        boolean multiple = items.size() > 1;
                        String documentType;
                        if (hasAnnotations)
                        {
                            documentType = document ? "Annotated Document" : "Annotated Page";
                        } else
                        if (multiple)
                        {
                            documentType = "Multiple Pages";
                        } else
                        {
                            documentType = document ? "Entire Document" : "Single Page";
                        }
                        Properties properties = new Properties();
                        properties.put("Collection Type", "added".equals(collection.status) ? "New" : "Existing");
                        properties.put("Document Type", documentType);
                        properties.put("id", collectionitem.getAsset().getId());
                        properties.put("Content Type", AppHelper.getFileTypeName(collectionitem.getAsset().getType()));
                        properties.put("extension", collectionitem.getAsset().getExtension());
                        properties.put("size", Integer.valueOf(collectionitem.getAsset().getSize()));
                        properties.put("isPersonalContent", Boolean.valueOf(collectionitem.getAsset().isPersonal()));
                        SpAnalytics.track("Collections: Finished Adding File", properties);
                    }
                }
            }
            // This request code always reaches the superclass after tracking, whatever the result
            // was.
            super.onActivityResult(requestCode, resultCode, intent);
            return;

        case 4096:
            // Pages picked for sharing go to handleSelectedPages. A cancelled pick breaks out of
            // the switch below without reaching the superclass.
            if (resultCode == -1 && intent != null)
            {
                handleSelectedPages(intent);
                return;
            }
            break;

        case 4352:
            // The selection is passed up as this activity's own OK result and the activity closes,
            // so whoever started it receives the chosen pages.
            if (resultCode == -1 && intent != null && getActivity() != null)
            {
                getActivity().setResult(-1, intent);
                getActivity().finish();
                return;
            }
            break;

        case 5120:
            if (resultCode == -1 && intent != null)
            {
                AssetAnnotations annotations = null;
                // Annotations can only be copied when the viewed container is a collection item.
                if (assetContainer instanceof CollectionItem)
                {
                    annotations = ((CollectionItem)assetContainer).getAnnotations();
                }
                ArrayList<AssetPages> list = intent.getParcelableArrayListExtra("result_selected_asset_pages");
                if (list != null && !list.isEmpty())
                {
                    // all pages selected: add the whole asset
                    if (assetContainer != null && assetContainer.getAsset() != null
                            && list.size() == assetContainer.getAsset().getPageCount())
                    {
                        startAddToCollection();
                        return;
                    }
                    // Otherwise one collection item is built for each selected page number, across
                    // all entries. For example, entries holding pages {1,2} and {5} yield three
                    // items for pages 1, 2 and 5, each carrying only its own page's annotation
                    // when there is one.
                    ArrayList<CollectionItem> collectionItems = new ArrayList<>();
                    for (AssetPages assetpages : list)
                    {
                        Integer pageNumbers[] = assetpages.pages.toArray(new Integer[assetpages.pages.size()]);
                        for (Integer page : pageNumbers)
                        {
                            CollectionItem collectionitem = new CollectionItem();
                            collectionitem.setAsset(getAsset());
                            collectionitem.setPage(page.intValue());
                            if (annotations != null)
                            {
                                try
                                {
                                    // A failing annotation lookup is logged, and the page is still
                                    // added without annotations.
                                    AssetAnnotation assetannotation = annotations.getAssetAnnotation(page.intValue());
                                    if (assetannotation != null)
                                    {
                                        AssetAnnotations pageannotations = new AssetAnnotations();
                                        pageannotations.add(assetannotation);
                                        collectionitem.setAnnotations(pageannotations);
                                    }
                                }
                                catch (Exception exception)
                                {
                                    Logger.warning("AssetFragment", exception.getMessage(), exception);
                                }
                            }
                            collectionItems.add(collectionitem);
                        }
                    }
                    // Uses request code 2048 so the outcome comes back to the 2048 case above for
                    // the "Finished Adding File" tracking.
                    Intent addIntent = AddToCollectionActivity.createIntentForItems(getContext(), collectionItems);
                    addIntent.putExtra("ftue", ((BaseActivity)getActivity()).ftueEnabled);
                    Navigator navigator = new Navigator(this);
                    navigator.toolbarAbsent = true;
                    navigator.pendingIntent = addIntent;
                    navigator.requestCode = 2048;
                    navigator.navigate();
                }
                // An empty or missing selection returns without starting anything and without
                // forwarding to the superclass.
                return;
            }
            break;

        default:
            // Request codes not handled above, including 32 from the share screen, are passed on
            // unchanged.
            super.onActivityResult(requestCode, resultCode, intent);
            break;
        }
    }

    /**
     * Starts sharing for pages chosen in the page picker. The shared asset comes from the
     * container when it has one, otherwise from getAsset. Nothing happens without an asset or with
     * an empty selection.
     */
    private void handleSelectedPages(Intent intent)
    {
        ArrayList<AssetPages> selectedPages = intent.getParcelableArrayListExtra("result_selected_asset_pages");
        Asset sharedAsset = null;
        if (assetContainer != null && assetContainer.getAsset() != null)
        {
            sharedAsset = assetContainer.getAsset();
        } else
        if (getAsset() != null)
        {
            sharedAsset = getAsset();
        }
        if (sharedAsset == null || selectedPages == null || selectedPages.isEmpty())
        {
            return;
        }
        EvlenoShare share;
        // When the number of selected entries equals the asset's page count, the whole item is
        // shared and goes through resolveShareItem for validation and collection grouping. For
        // example, a 4-page asset with 4 entries shares the full item, while 3 entries take the
        // per-page branch.
        if (sharedAsset.getPageCount() == selectedPages.size())
        {
            ContentPickerItem contentpickeritem = resolveShareItem(assetContainer != null ? assetContainer.createContentPickerItem()
                    : new ContentPickerItem(getAsset()));
            share = new EvlenoShare();
            if (contentpickeritem != null)
            {
                share.items.add(contentpickeritem);
            }
        } else
        {
            // An AnnotatableContainer first reads the picker's result extras into itself, before
            // it creates picker items below.
            AssetContainer container = assetContainer;
            if (container != null && (container instanceof AnnotatableContainer))
            {
                ((AnnotatableContainer)container).readFromBundle(intent.getExtras());
            }
            share = new EvlenoShare();
            // Creates one picker item per entry, each limited to that entry's page numbers.
            // Entries with no pages are left out of the share.
            for (AssetPages assetpages : selectedPages)
            {
                ContentPickerItem contentpickeritem;
                if (container == null)
                {
                    contentpickeritem = new ContentPickerItem(sharedAsset);
                } else
                {
                    contentpickeritem = container.createContentPickerItem();
                }
                ArrayList<AssetPage> pageItems = new ArrayList<>();
                if (assetpages.pages.toArray(new Integer[assetpages.pages.size()]) != null && assetpages.pages.toArray(new Integer[assetpages.pages.size()]).length > 0)
                {
                    if (assetpages.pages.toArray(new Integer[assetpages.pages.size()]).length > 0)
                    {
                        Integer pageNumbers[] = assetpages.pages.toArray(new Integer[assetpages.pages.size()]);
                        int pageCount = pageNumbers.length;
                        for (int i = 0; i < pageCount; i++)
                        {
                            int pageNumber = pageNumbers[i].intValue();
                            pageItems.add(new AssetPage(pageNumber));
                        }

                    }
                    contentpickeritem.setPages(pageItems);
                    share.items.add(contentpickeritem);
                }
            }
        }
        // The share screen is started with request code 32, which has no case of its own in
        // onActivityResult.
        if (share.items != null && !share.items.isEmpty())
        {
            startActivityForResult(ShareActivity.createIntent(getActivity(), share), 32);
        }
    }

    /**
     * With a collection-item container, addLockedPages sets the page, the annotations and any
     * locked range. Otherwise the list holds a single item for the whole asset, with no page set.
     */
    private List buildCollectionItems()
    {
        List list = new ArrayList();
        CollectionItem collectionitem = new CollectionItem();
        collectionitem.setAsset(getAsset());
        if ((assetContainer instanceof CollectionItem))
        {
            addLockedPages(list, collectionitem);
        } else
        {
            list.add(collectionitem);
        }
        return list;
    }

    public void addToCollection()
    {
        startAddToCollection();
    }

    /**
     * While CollectionSyncController reports a sync in progress, this only logs to Crashlytics and
     * returns. The FTUE flag from the host BaseActivity is passed on, and it also decides which
     * start event is tracked.
     */
    private void startAddToCollection()
    {
        List list;
        if (CollectionSyncController.isSyncing())
        {
            Crashlytics.log("Trying to add to collection but was still syncing");
            return;
        }
        list = buildCollectionItems();
        Intent intent = AddToCollectionActivity.createIntentForItems(getContext(), list);
        intent.putExtra("ftue", ((BaseActivity)getActivity()).ftueEnabled);
        if (((BaseActivity)getActivity()).ftueEnabled) {
            SpAnalytics.track("Collections FTUE: Started Adding File");
        } else {
            Properties properties = new Properties();
            properties.put("Document Type", "Entire Document");
            properties.put("Content Type", AppHelper.getFileTypeName(getAsset().getType()));
            SpAnalytics.track("Collections: Started Adding File", properties);
        }

        // The result returns to onActivityResult under request code 2048.
        Navigator navigator = new Navigator(this);
        navigator.toolbarAbsent = true;
        navigator.pendingIntent = intent;
        navigator.requestCode = 2048;
        navigator.navigate();

    }

    /**
     * Copies the viewed item's page and annotations onto collectionitem, and a whole-document item
     * is added alone. For a single page, the loop treats the locked range as one-based and
     * inclusive, and item pages as zero-based. Viewing page 4 asks for range 5; a range of 3..6
     * then yields pages 2, 3, 4 and 5 in order, with the annotated item at 4 and new plain items
     * elsewhere. Without a range, only the item itself is added.
     */
    private void addLockedPages(List list, CollectionItem collectionitem)
    {
        CollectionItem viewedItem = (CollectionItem)assetContainer;
        collectionitem.setPage(viewedItem.getPage());
        collectionitem.setAnnotations(viewedItem.getAnnotations());
        if (!viewedItem.isDocument())
        {
            // a page inside a locked range brings the whole range along
            LockedPageRange range = viewedItem.getAsset().getLockedPagesRange(viewedItem.getPage() + 1);
            if (range != null)
            {
                for (int i = range.startPage - 1; i < range.endPage; i++)
                {
                    if (i == viewedItem.getPage())
                    {
                        list.add(collectionitem);
                    } else
                    {
                        CollectionItem rangeItem = new CollectionItem();
                        rangeItem.setAsset(getAsset());
                        rangeItem.setPage(i);
                        list.add(rangeItem);
                    }
                }
                return;
            }
            list.add(collectionitem);
            return;
        }
        list.add(collectionitem);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Refreshes item state each time the menu is about to show. This keeps visibility and the
        // like icon current even when inflation skipped the refresh.
        super.onPrepareOptionsMenu(menu);
        updateMenuItems();
    }

    /** Reads the stored rating so the like item shows the asset's current state. */
    private void ensureLikeState()
    {
        Asset currentAsset = getAsset();
        RatingEntry entry = new AssetRatingRepository(getContext()).getItem(currentAsset.getId());
        // Only an entry whose assetId equals this asset's id changes the flag. A rating above zero
        // counts as liked; zero or below counts as not liked.
        if (currentAsset.getId().equals(entry.assetId))
        {
            currentAsset.setLiked(entry.rating > 0);
        }
    }

    /**
     * Recomputes each inflated item from the current asset and skips null fields. Visibility
     * changes go through the host activity cast to BaseActivity.
     */
    public final void updateMenuItems()
    {
        if (asset == null)
        {
            return;
        }
        if (openWithMenuItem != null)
        {
            MenuItem menuitem = openWithMenuItem;
            if (!asset.canDownload())
            {
                ((BaseActivity)getActivity()).hideMenuItem(menuitem);
            } else
            {
                ((BaseActivity)getActivity()).showMenuItem(menuitem);
            }
        }
        if (printMenuItem != null)
        {
            MenuItem printItem = printMenuItem;
            boolean printable;
            // Same rule as canDownload: the asset is printable only with an opener kind other than
            // 3 and download permission.
            if (AssetViewerSelector.chooseOpenerKind(asset) != 3 && asset.canDownload())
            {
                printable = true;
            } else
            {
                printable = false;
            }
            if (!printable)
            {
                ((BaseActivity)getActivity()).hideMenuItem(printItem);
            } else
            {
                ((BaseActivity)getActivity()).showMenuItem(printItem);
            }
        }
        if (commentMenuItem != null)
        {
            Drawable drawable = commentMenuItem.getIcon();
            // Only a badge set up by inflateAssetMenu is updated; any other icon is left alone.
            if (drawable != null && (drawable instanceof CountBadgeDrawable))
            {
                ((CountBadgeDrawable)drawable).setCount(asset.getCommentCount());
            }
        }
        if (likeMenuItem != null)
        {
            likeMenuItem.setTitle(asset.isLiked() ? com.evleno.R.string.unlike_file : com.evleno.R.string.like_file);
            likeMenuItem.setIcon(asset.isLiked() ? com.evleno.R.drawable.ic_thumb_up_white_24dp : com.evleno.R.drawable.ic_like_outline);
            // The icon was just replaced, so the theme tint is applied again.
            ThemeTinter.tintMenuItem(likeMenuItem, getActivity());
        }
        if (shareMenuItem != null)
        {
            MenuItem shareItem = shareMenuItem;
            boolean shareable;
            // Same rule as canShare. An expiresAt of zero or below means no expiry; for example,
            // expiresAt 1000 with the clock at 1500 hides the item, and at 900 shows it.
            if (asset.canShare() && (asset.getExpiresAt() <= 0L || System.currentTimeMillis() <= asset.getExpiresAt()))
            {
                shareable = true;
            } else
            {
                shareable = false;
            }
            if (!shareable)
            {
                ((BaseActivity)getActivity()).hideMenuItem(shareItem);
            } else
            {
                ((BaseActivity)getActivity()).showMenuItem(shareItem);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        Asset currentAsset = getAsset();
        switch (menuitem.getItemId())
        {
        // Comments open with the list URI only in a multiple-assets context, and do not open at
        // all for an empty asset.
        case com.evleno.R.id.menu_action_comment:
            if (!currentAsset.isEmpty())
            {
                openComments(asset.getId(), assetContext instanceof MultipleAssetsContext ? ((MultipleAssetsContext)assetContext).buildUri() : null);
            }
            return true;

        case com.evleno.R.id.menu_action_liked:
        {
            // The new state is the opposite of the current one.
            boolean liked = asset.isLiked() ^ true;
            // Listeners are notified and the menu refreshed only when updateRating reports
            // success. A multiple-assets list is told through its content URI, and search results
            // through an InvalidateSearchResultsEvent on EventBus.
            if (AssetHelper.updateRating(getContext(), asset, liked))
            {
                if (assetContext instanceof MultipleAssetsContext)
                {
                    Uri uri = ((MultipleAssetsContext)assetContext).buildUri();
                    getContext().getContentResolver().notifyChange(uri, null);
                } else
                if (assetContext instanceof SearchResultAssetContext)
                {
                    EventBus.getDefault().post(new InvalidateSearchResultsEvent());
                }
                updateMenuItems();
            }
            return true;
        }

        case com.evleno.R.id.menu_action_open_with:
            // Checks run in this order: download permission (snackbar if denied), then a non-empty
            // asset (an empty one is ignored silently), then an app that handles the view intent
            // (snackbar if none).
            if (asset.canDownload())
            {
                if (!asset.isEmpty())
                {
                    if (AssetActions.isHandledByOtherApp(this, AssetActions.createViewIntent(asset)))
                    {
                        PathManager pathmanager = SessionManager.getInstance().getPathManager();
                        Asset viewedAsset = asset;
                        String id = viewedAsset.getId();
                        String name = viewedAsset.getName();
                        boolean personal = viewedAsset.isPersonal();
                        // The local copy's path is built from the id, the name, the name's
                        // extension and the personal flag. A missing or zero-length file counts as
                        // not downloaded.
                        File file = new File(pathmanager.buildPath(id, name, FileInfo.getFileExtension(name), personal));
                        if (file.exists() && file.length() > 0L)
                        {
                            AssetActions.openInOtherApp(this, asset);
                        } else
                        {
                            // the original file still has to be downloaded first
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("asset", asset);
                            DownloadOriginalFileFragment downloadfragment = new DownloadOriginalFileFragment();
                            downloadfragment.setArguments(bundle);
                            // The download dialog is shown under the tag "download_original_file".
                            downloadfragment.show(getFragmentManager(), "download_original_file");
                        }
                    } else
                    {
                        SnackbarHelper.showSnackbar(getActivity(), getView(), getString(com.evleno.R.string.notsupported_noapps));
                    }
                }
            } else
            {
                SnackbarHelper.showSnackbar(getActivity(), getView(), getString(com.evleno.R.string.asset_download_disabled));
            }
            return true;

        case com.evleno.R.id.menu_action_print:
            // Same checks as canDownload. The print request is built from the asset as read at the
            // start of this method.
            if (AssetViewerSelector.chooseOpenerKind(asset) != 3 && asset.canDownload())
            {
                PrintRequest printRequest = new PrintRequest(currentAsset);
                AssetActions.printAsset(getContext(), printRequest);
            } else
            {
                SnackbarHelper.showSnackbar(getActivity(), getView(), getString(com.evleno.R.string.asset_download_disabled));
            }
            return true;

        case com.evleno.R.id.menu_action_select_pages:
            if (getActivity() != null)
            {
                // The pick comes back under 4352, where it becomes this activity's own result.
                Intent intent = SelectPagesActivity.createIntentForPage(getActivity(), assetContainer, -1);
                intent.putExtra("ftue", ((BaseActivity)getActivity()).ftueEnabled);
                startActivityForResult(intent, 4352);
            }
            return true;

        case com.evleno.R.id.menu_action_share:
            shareAsset();
            return true;

        case com.evleno.R.id.menu_add_to_collection:
            addToCollection();
            return true;

        case com.evleno.R.id.menu_collection_remove:
            // Removal is offered only for a collection item in a collection context. The dialog's
            // message replaces {name} with the item's display name, and its listener receives the
            // item's internal collection id.
            if (assetContext instanceof CollectionAssetContext)
            {
                AssetContainer assetcontainer = assetContainer;
                if (assetcontainer instanceof CollectionItem)
                {
                    CollectionItem collectionitem = (CollectionItem)assetcontainer;
                    long collectionId = collectionitem.getInternalCollectionId();
                    String message = getString(com.evleno.R.string.collection_item_remove_confirm).replace("{name}", collectionitem.getAssetDisplayName());
                    DialogConfig dialogconfig = new DialogConfig(getActivity());
                    Activity activity = dialogconfig.activity;
                    int theme = dialogconfig.themeRes;
                    new ConfirmDialog(activity, theme).setTitleText(getString(com.evleno.R.string.collection_item_remove_title))
                            .setButtonText(com.evleno.R.string.delete).setButtonType(DialogInterface.BUTTON_POSITIVE).setMessageText(message)
                            .setListener(new DeleteCollectionItemListener(this, collectionId, collectionitem)).create();
                }
            }
            return true;

        case com.evleno.R.id.menu_nav_info:
            showInfoDialog(currentAsset.getDescription());
            return true;

        default:
            return super.onOptionsItemSelected(menuitem);
        }
    }

    /**
     * Entry point for the share item. When sharing is not allowed, a snackbar with a
     * navigation-bar margin is shown; otherwise shareByEmail runs.
     */
    public void shareAsset()
    {
        if (!canShare())
        {
            FragmentActivity fragmenthost = getActivity();
            CollectionSnackbar snackbar = CollectionSnackbar.make(getView(), getString(com.evleno.R.string.asset_sharing_disabled), 0);
            SnackbarHelper.addNavigationBarMargin(fragmenthost, snackbar);
            snackbar.show();
            return;
        } else
        {
            shareByEmail();
            return;
        }
    }

    /**
     * Repeats the canShare check, answering with a warning dialog instead of a snackbar. "Share:
     * Started Sharing" is tracked before validation, so the event is sent even when
     * resolveShareItem then rejects the item.
     */
    protected final void shareByEmail()
    {
        if (!canShare())
        {
            DialogConfig dialogconfig = new DialogConfig(getActivity());
            Activity activity = dialogconfig.activity;
            int theme = dialogconfig.themeRes;
            ((WarningDialog)new WarningDialog(activity, theme).setTitleId(com.evleno.R.string.asset_not_sharable_title))
                    .setMessageId(com.evleno.R.string.asset_not_sharable_message).create();
            return;
        }
        String containerType = AppHelper.getContainerType(assetContainer);
        Properties properties = new Properties();
        properties.put("Context", containerType);
        properties.put("shareType", "Email");
        SpAnalytics.track("Share: Started Sharing", properties);
        ContentPickerItem contentpickeritem = resolveShareItem(assetContainer != null ? assetContainer.createContentPickerItem() : new ContentPickerItem(getAsset()));
        EvlenoShare share = new EvlenoShare();
        // A null item means validation failed and its dialog was already shown; no share screen is
        // started.
        if (contentpickeritem != null)
        {
            share.items.add(contentpickeritem);
            startActivityForResult(ShareActivity.createIntent(getActivity(), share), 32);
            return;
        }
    }

    /**
     * Returns the item to share, or null after validation fails. For a single-page collection item
     * in a collection context, it looks for the nearest MultipleAssetsFragment, starting with this
     * fragment itself, and gathers the collection items in that fragment's pager.
     */
    private ContentPickerItem resolveShareItem(ContentPickerItem contentpickeritem)
    {
        ContentPickerItem shareItem = contentpickeritem;
        try
        {
            if (assetContainer instanceof CollectionItem && assetContext instanceof CollectionAssetContext)
            {
                CollectionItem collectionitem = (CollectionItem)assetContainer;
                if (!collectionitem.isDocument())
                {
                    Fragment fragment;
                    for (fragment = this; !(fragment instanceof MultipleAssetsFragment) && fragment != null; fragment = fragment.getParentFragment()) { }
                    MultipleAssetsFragment multipleassetsfragment;
                    if (fragment != null)
                    {
                        multipleassetsfragment = (MultipleAssetsFragment)fragment;
                    } else
                    {
                        multipleassetsfragment = null;
                    }
                    if (multipleassetsfragment != null)
                    {
                        List<AssetContainer> list;
                        if (multipleassetsfragment.pagerAdapter != null)
                        {
                            list = multipleassetsfragment.pagerAdapter.containers;
                        } else
                        {
                            list = null;
                        }
                        ArrayList<CollectionItem> arraylist = new ArrayList<>();
                        if (list != null && !list.isEmpty())
                        {
                            for (AssetContainer assetcontainer : list)
                            {
                                if (assetcontainer instanceof CollectionItem)
                                {
                                    arraylist.add((CollectionItem)assetcontainer);
                                }
                            }
                        }
                        // Only a group reported complete replaces the single page. With no pager,
                        // no collection items or no matching group, the original item is kept.
                        if (!arraylist.isEmpty())
                        {
                            // share the whole group of pages the item belongs to
                            CollectionItemGroup group = CollectionItemGroup.findGroupContaining(CollectionItemGroup.groupItems(arraylist), collectionitem);
                            if (group != null && group.isComplete())
                            {
                                shareItem = group.createContentPickerItem();
                            }
                        }
                    }
                }
            }
            // validate reports each problem by throwing. Each exception below maps to its own
            // warning dialog and a null result.
            shareItem.validate();
            return shareItem;
        }
        catch (AssetExpiredException assetexpiredexception)
        {
            DialogConfig dialogconfig = new DialogConfig(getActivity());
            Activity activity = dialogconfig.activity;
            int theme = dialogconfig.themeRes;
            ((WarningDialog)new WarningDialog(activity, theme).setTitleId(com.evleno.R.string.asset_expired_title))
                    .setMessageId(com.evleno.R.string.asset_expired_message_share).create();
        }
        catch (AssetNotSharableException assetnotsharableexception)
        {
            DialogConfig dialogconfig = new DialogConfig(getActivity());
            Activity activity = dialogconfig.activity;
            int theme = dialogconfig.themeRes;
            ((WarningDialog)new WarningDialog(activity, theme).setTitleId(com.evleno.R.string.asset_not_sharable_title))
                    .setMessageId(com.evleno.R.string.asset_not_sharable_message).create();
        }
        catch (AssetCannotBeSplitException assetcannotbesplitexception)
        {
            DialogConfig dialogconfig = new DialogConfig(getActivity());
            Activity activity = dialogconfig.activity;
            int theme = dialogconfig.themeRes;
            ((WarningDialog)new WarningDialog(activity, theme).setTitleId(com.evleno.R.string.asset_cannot_split_title))
                    .setMessageId(com.evleno.R.string.asset_cannot_split_messsage).create();
        }
        catch (AssetLockedPagesIncompleteException assetlockedpagesincompleteexception)
        {
            // The locked range's start and end pages fill the {start} and {end} placeholders.
            String message = getString(com.evleno.R.string.asset_not_sharable_invalid_lockedpages_message)
                    .replace("{start}", String.valueOf(assetlockedpagesincompleteexception.getRange().startPage))
                    .replace("{end}", String.valueOf(assetlockedpagesincompleteexception.getRange().endPage));
            DialogConfig dialogconfig = new DialogConfig(getActivity());
            Activity activity = dialogconfig.activity;
            int theme = dialogconfig.themeRes;
            ((WarningDialog)new WarningDialog(activity, theme)
                    .setTitleId(com.evleno.R.string.asset_not_sharable_invalid_lockedpages_title)).setMessageText(message).create();
        }
        catch (UrlNotSharableException | FolderNotSharableException exception) { }
        // URL and folder share exceptions also end here, without any dialog.
        return null;
    }

    /**
     * Allows sharing only when the asset permits it and has not expired; a non-positive expiresAt
     * means no expiry.
     */
    protected final boolean canShare()
    {
        return asset.canShare() && (asset.getExpiresAt() <= 0L || System.currentTimeMillis() <= asset.getExpiresAt());
    }

    /**
     * Downloadable means an opener kind other than 3 plus download permission on the asset; the
     * print item uses the same rule.
     */
    protected final boolean canDownload()
    {
        return AssetViewerSelector.chooseOpenerKind(asset) != 3 && asset.canDownload();
    }

    /**
     * The default of false makes attachCallback send onToggle(false) to any non-null callback it
     * attaches.
     */
    public boolean shouldShowHeader()
    {
        return false;
    }

    public void onAssetChanged()
    {
    }

    @Override
    public void onProgressChanged(int progress, int total)
    {
    }

    /**
     * Forwards the toggle to the stored callback, and does nothing when none is set.
     */
    @Override
    public final void onToggle(boolean enabled)
    {
        if (callback != null)
        {
            callback.onToggle(enabled);
        }
    }

    public void onViewDestroyed()
    {
    }

    /**
     * Lets the host BaseActivity slide only when this fragment is pending.
     */
    static void notifyContentClicked(AssetFragment assetfragment)
    {
        if (assetfragment.isPending() && (BaseActivity)assetfragment.getActivity() != null)
        {
            ((BaseActivity)assetfragment.getActivity()).canSlide();
        }
    }

}
