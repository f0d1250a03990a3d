/*
 * Shows a PDF asset as a swipeable pager of page fragments and handles the menus around it.
 * onCreate starts a background PdfOpenTask on the asset's path, and its onDocumentOpened callback
 * stores the PdfDocument, hands it to page fragments already added and wires a new
 * PdfSearchFragment. The view and the document can become ready in either order, so both
 * onCreateView and onDocumentOpened call showRequestedPage and apply the saved pendingPage, and
 * each acts only once both the pager and the document exist. Menu, tool and selection calls are
 * passed on to the pager adapter's currentFragment or to every added PdfPageFragment child.
 */
package com.evleno.content.asset.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Action;
import com.pdftron.pdf.Destination;
import com.segment.analytics.Properties;
import com.evleno.R;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.content.asset.annotations.AssetAnnotations;
import com.evleno.content.asset.model.Asset;
import com.evleno.content.picker.model.ContentPickerItem;
import com.evleno.content.slideshow.SlideshowActivity;
import com.evleno.pdf.fragments.PdfSearchFragment;

import java.util.ArrayList;
import java.util.List;

import app.ui.AnnotatableContainer;
import app.ui.AppHelper;
import app.ui.AssetActions;
import app.ui.AssetFragment;
import app.ui.AsyncTaskExecutors;
import app.ui.BaseActivity;
import app.ui.CollectionSnackbar;
import app.ui.CollectionSyncController;
import app.ui.DialogBuilder;
import app.ui.DialogConfig;
import android.support.v4.app.FragmentTransaction;
import app.ui.GeneralPreferences;
import app.ui.ImageCache;
import app.ui.ImageLoader;
import app.ui.KioskSettings;
import app.ui.Logger;
import app.ui.MenuPopupBuilder;
import app.ui.PageSetter;
import app.ui.PageState;
import app.ui.PdfDocument;
import app.ui.PdfIconCreator;
import app.ui.PdfMenuItemListener;
import app.ui.PdfOpenTask;
import app.ui.PdfPagerAdapter;
import app.ui.ScrollingControl;
import app.ui.ScrubberView;
import app.ui.SelectPagesActivity;
import app.ui.SessionManager;
import app.ui.SimpleImageLoader;
import app.ui.SlideshowPager;
import app.ui.SnackbarHelper;
import app.ui.SpAnalytics;
import app.ui.StatusProvider;
import app.ui.ToggleListener;
import app.ui.ToolActionListener;
import app.ui.TransitionFactory;
import app.ui.WarningDialog;

/**
 * Implements several callback interfaces so the open task, the pager, the search fragment and the
 * host activity can all call back into this one object.
 */
public class PdfDocumentFragment extends AssetFragment implements PdfOpenTask.OnDocumentOpenedListener, PageSetter, ViewPager.OnPageChangeListener, ScrollingControl, ToolActionListener, StatusProvider {

    @BindView(R.id.viewpager)
    public SlideshowPager viewPager;
    /**
     * Created in onCreate before any view exists; its pageCount and annotations are only filled in
     * by showRequestedPage once the document is open.
     */
    public PdfPagerAdapter pagerAdapter;
    /**
     * Null until onDocumentOpened runs, so print, share and add-to-collection logic checks it
     * before using the page count.
     */
    PdfDocument document;
    /**
     * Stays null unless assetContainer is an AnnotatableContainer; the null value is still passed
     * to the adapter.
     */
    AssetAnnotations annotations;
    /**
     * Built lazily by getImageLoader or onDocumentOpened, whichever runs first, and nulled in
     * onDestroy.
     */
    private ImageLoader imageCache;
    /**
     * Null until a document opens, so the search menu item does nothing before then.
     */
    private PdfSearchFragment searchFragment;
    /**
     * -1 means no page to restore; otherwise it holds the pager position saved by
     * onSaveInstanceState.
     */
    private int pendingPage;

    /**
     * Final and built in the constructor so addToCollection can hand the same listener to each
     * popup it builds.
     */
    private final PopupMenu.OnMenuItemClickListener menuListener;

    public PdfDocumentFragment() {
        // Handles the two entries of the add-to-collection popup that addToCollection shows for
        // multi-page documents.
        menuListener = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_add_to_collection_document) {
                    Properties properties = new Properties();
                    properties.put("Document Type", "Entire Document");
                    properties.put("Content Type", AppHelper.getFileTypeName(getAsset().getType()));

                    // The analytics event name depends on the host's ftueEnabled flag; the cast
                    // requires the host activity to be a BaseActivity.
                    if (((BaseActivity) getActivity()).ftueEnabled) {
                        SpAnalytics.track("Collections FTUE: Selected page options", properties);
                    } else {
                        SpAnalytics.track("Collections: Started Adding File", properties);
                    }
                    // Calls AssetFragment's version directly, because this class's own
                    // addToCollection override would show this popup again.
                    PdfDocumentFragment.super.addToCollection();
                } else if (item.getItemId() == R.id.menu_add_to_collection_page) {

                    Properties properties = new Properties();
                    properties.put("Document Type", "Pages");
                    properties.put("Content Type", AppHelper.getFileTypeName(getAsset().getType()));

                    if (((BaseActivity) getActivity()).ftueEnabled) {
                        SpAnalytics.track("Collections FTUE: Selected page options", properties);
                    } else {
                        SpAnalytics.track("Collections: Started Adding File", properties);
                    }

                    // Uses the container's picker item when there is a container, otherwise one
                    // built from the asset alone, and opens page selection at the page currently
                    // shown; the result comes back with request code 5120.
                    ContentPickerItem contentPickerItem = (assetContainer == null) ? new ContentPickerItem(getAsset()) : assetContainer.createContentPickerItem();
                    Intent intent = SelectPagesActivity.createIntentForPage(getContext(), contentPickerItem, viewPager.getCurrentItem());
                    intent.putExtra("ftue", ((BaseActivity) getActivity()).ftueEnabled);
                    startActivityForResult(intent, 5120);
                }
                return true;
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Container state is restored from the arguments before its annotations are read, so the
        // annotations match the restored state.
        Bundle args = getArguments();
        if (assetContainer != null && assetContainer instanceof AnnotatableContainer) {
            ((AnnotatableContainer) assetContainer).readFromBundle(args);
        }

        if (assetContainer instanceof AnnotatableContainer) {
            annotations = ((AnnotatableContainer) assetContainer).getAnnotations();
        }

        // Uses the child fragment manager so the page fragments belong to this fragment; that is
        // why the loops below search getChildFragmentManager() for PdfPageFragment instances.
        pagerAdapter = new PdfPagerAdapter(getChildFragmentManager(), this);

        String path = SessionManager.getInstance().getPathManager().getAssetPath(getAsset());
        // The open task runs off the calling thread and reports back through onDocumentOpened; the
        // same path is also queued for icon creation.
        AsyncTaskExecutors.executeDefault(new PdfOpenTask(this), new String[]{path});
        PdfIconCreator.getInstance().enqueuePath(path);

        // Reads back the same key that onSaveInstanceState writes; -1 when nothing was saved.
        pendingPage = -1;
        if (savedInstanceState != null) {
            pendingPage = savedInstanceState.getInt(" visited_page", -1);
        }
    }

    @Override
    public final void onDocumentOpened(PdfDocument document) {
        // If isAdded() is false the opened document is dropped: document stays null and the pager stays
        // empty.
        if (!isAdded()) {
            return;
        }

        // From here on, showRequestedPage and the menu handlers see a non-null document.
        this.document = document;

        // Does nothing if onCreateView has not run yet; onCreateView then calls it again.
        showRequestedPage();

        // Page fragments the adapter created before the document opened are handed the document
        // here.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded() && fragment instanceof PdfPageFragment) {
                    ((PdfPageFragment) fragment).onDocumentOpened(document);
                }
            }
        }

        // A host activity that is a ScrubberView gets the document keyed by the container's unique
        // id, or by null when there is no container.
        ScrubberView scrubberView = (getActivity() != null && getActivity() instanceof ScrubberView) ? (ScrubberView) getActivity() : null;
        if (scrubberView != null)
            scrubberView.setPdfData((assetContainer != null) ? assetContainer.getUniqueAssetId() : null, document);

        // A fresh search fragment is made each time a document opens and is wired with the
        // document, this fragment as callback and the shared image loader.
        searchFragment = new PdfSearchFragment();

        PdfSearchFragment fragment = this.searchFragment;
        // Same lazy creation as getImageLoader, so both paths share one loader; onDestroy() clears it so
        // it gets rebuilt.
        if (imageCache == null) {
            imageCache = new SimpleImageLoader(getContext(), new ImageCache(5242880));
        }
        final ImageLoader imageCache = this.imageCache;
        fragment.documentHolder = document;
        fragment.callback = this;
        fragment.resultFormatter = imageCache;
        fragment.expectedPage = -1;

        // Runs after showRequestedPage so a restored page wins over the requested one; resetting
        // to -1 keeps onCreateView from applying it a second time.
        if (pendingPage != -1 && viewPager != null) {
            viewPager.setCurrentItem(pendingPage);
            pendingPage = -1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_pdf_document, container, false);
        ButterKnife.bind(this, rootView);

        // The settings are only used below to pick the slideshow style.
        GeneralPreferences settings = (new GetAnnouncementApiCall.SettingsStore(getContext(), SessionManager.getInstance())).getSettings();

        // The adapter may still be empty here; it gets its page count when the document opens.
        viewPager.setAdapter(pagerAdapter);

        // Register this fragment for the pager's page change callbacks
        viewPager.addOnPageChangeListener(this);

        // Only in a slideshow host does the pager get the configured style, slow settling and the
        // page transformer picked for that style; a null transformer leaves the default paging.
        if (getActivity() instanceof SlideshowActivity) {
            viewPager.setSlideshowType(settings.getSlideshowStyle());
            viewPager.setSlowSettlingEnabled(true);
            ViewPager.PageTransformer transformer = TransitionFactory.getTransition(viewPager.slideshowType);
            if (transformer != null) {
                viewPager.setPageTransformer(false, transformer);
            }
        }

        // Second call site of showRequestedPage, for the case where the document opened before the
        // view was created.
        showRequestedPage();

        // Mirrors the check in onDocumentOpened, so the restored page is applied by whichever of
        // the two runs last.
        if (pendingPage != -1 && document != null) {
            viewPager.setCurrentItem(pendingPage);
            pendingPage = -1;
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written here and read back in onCreate as pendingPage.
        outState.putInt(" visited_page", viewPager.getCurrentItem());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (searchFragment != null) {
            // With the callback cleared and the searcher cancelled, search results no longer reach
            // this fragment after onDestroyView().
            searchFragment.callback = null;
            if (searchFragment.searcher != null) {
                searchFragment.searcher.cancelSearch();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dropping the loader here means a later getImageLoader call builds a new one.
        imageCache = null;
    }

    /**
     * Synchronized together with detachCallback so attach and detach do not interleave. Each
     * attach also counts as a view of the asset.
     */
    @Override
    public final synchronized void attachCallback(ToggleListener callback) {
        super.attachCallback(callback);

        trackAssetView();

        // Only the page currently shown receives the callback.
        AssetFragment fragment = (pagerAdapter != null) ? pagerAdapter.currentFragment : null;
        if (fragment != null)
            fragment.attachCallback(callback);

        ScrubberView scrubberView = (getActivity() != null && getActivity() instanceof ScrubberView) ? (ScrubberView) getActivity() : null;
        // Reports -1 to the scrubber while the pager or the document is not ready yet.
        if (scrubberView != null)
            scrubberView.setCurrentPage((viewPager != null && document != null) ? viewPager.getCurrentItem() : -1);
    }

    @Override
    public final synchronized void detachCallback() {
        super.detachCallback();

        // Mirrors attachCallback: only the page currently shown is detached.
        AssetFragment fragment = (pagerAdapter != null) ? pagerAdapter.currentFragment : null;
        if (fragment != null)
            fragment.detachCallback();
    }

    @Override
    public final boolean isReadOnly() {
        return false;
    }

    @Override
    public final boolean canUndo() {
        return false;
    }

    /**
     * Returns true unless the current page's annotator is in mode 3; in that case the result of
     * confirmExit decides.
     */
    @Override
    public final boolean hasSelection() {
        PdfPageFragment fragment = (pagerAdapter != null) ? pagerAdapter.currentFragment : null;
        if (fragment != null) {
            if (fragment.annotator != null && fragment.annotator.getMode() == 3) {
                return fragment.annotator.confirmExit();
            }
            return true;
        }
        return true;
    }

    /**
     * True only while the current page's annotator is in mode 3, the mode the annotate menu item
     * sets.
     */
    @Override
    public final boolean isLocked() {
        PdfPageFragment fragment = (pagerAdapter != null) ? pagerAdapter.currentFragment : null;
        return (fragment != null) && (fragment.annotator != null && fragment.annotator.getMode() == 3);
    }

    /**
     * False when no page is current yet, for example before the document opens.
     */
    @Override
    public final boolean isReady() {
        PdfPageFragment fragment = (pagerAdapter != null) ? pagerAdapter.currentFragment : null;
        return (fragment != null) && fragment.isReady();
    }

    /**
     * Kiosk and slideshow hosts get only the asset menu. Otherwise the select-pages menu is used
     * when it is enabled, sharing is not limited to the whole document, not every page is locked
     * and there are more than one page; for example 5 pages with 5 locked falls through to the
     * search, print and annotate menus, which need optionMenuEnabled.
     */
    @Override
    public final void addOptionsMenuItems(Menu menu, MenuInflater inflater) {
        super.addOptionsMenuItems(menu, inflater);

        boolean handled = !TextUtils.isEmpty(KioskSettings.getInstance(getActivity()).kioskChannelId)
                || getActivity() instanceof SlideshowActivity;

        if (!handled) {
            boolean inflated = optionMenuSelectPages && !getAsset().isOnlyShareEntireDocument()
                    && !(getAsset() != null && getAsset().getLockedPages() != null && getAsset().getLockedPages().size() == getAsset().getPageCount())
                    && getAsset().getPageCount() > 1;

            if (inflated) {
                inflater.inflate(R.menu.channelnodes_select_pages, menu);
            } else if (optionMenuEnabled) {
                inflater.inflate(R.menu.asset_search, menu);
                inflatePrintMenu(menu, inflater, R.menu.channelnodes_print_pdf);
                inflater.inflate(R.menu.asset_annotate, menu);
            }
        }

        // Runs in every case, including kiosk and slideshow hosts.
        inflateAssetMenu(menu, inflater);
    }

    /**
     * Annotate is shown only for annotatable assets outside a slideshow; each of the three print
     * items follows canDownload.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem annotateItem = menu.findItem(R.id.menu_pdf_annotate);
        if (annotateItem != null) {
            boolean eligible = getAsset().canAnnotate() && !(getActivity() instanceof SlideshowActivity);

            if (!eligible) {
                ((BaseActivity) getActivity()).hideMenuItem(annotateItem);
            } else {
                ((BaseActivity) getActivity()).showMenuItem(annotateItem);
            }
        }

        MenuItem printContainer = menu.findItem(R.id.menu_action_print_container);
        if (printContainer != null) {
            if (!canDownload()) {
                ((BaseActivity) getActivity()).hideMenuItem(printContainer);
            } else {
                ((BaseActivity) getActivity()).showMenuItem(printContainer);
            }
        }

        MenuItem printPage = menu.findItem(R.id.menu_action_print_page);
        if (printPage != null) {
            if (!canDownload()) {
                ((BaseActivity) getActivity()).hideMenuItem(printPage);
            } else {
                ((BaseActivity) getActivity()).showMenuItem(printPage);
            }
        }

        MenuItem printDocument = menu.findItem(R.id.menu_action_print_document);
        if (printDocument != null) {
            if (!canDownload()) {
                ((BaseActivity) getActivity()).hideMenuItem(printDocument);
            } else {
                ((BaseActivity) getActivity()).showMenuItem(printDocument);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Adds the search fragment under the tag "search" the first time and only shows it
        // afterwards, then focuses the root view and asks for the soft keyboard. Before a document
        // opens searchFragment is null, and the item is still reported as handled.
        if (item.getItemId() == R.id.menu_search) {
            if (searchFragment != null) {
                FragmentTransaction t = getChildFragmentManager().beginTransaction();

                if (searchFragment.isAdded()) {
                    t.show(searchFragment);
                } else {
                    t.add(searchFragment, "search");
                }

                t.commit();

                View focusedView = getView();
                if (focusedView != null && focusedView.requestFocus()) {
                    InputMethodManager inputManager = (InputMethodManager) focusedView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT);
                }
            }

            return true;

        } else if (item.getItemId() == R.id.menu_action_print_document) {
            // Printing the whole document needs the opened document's pdfDoc; before the document
            // opens the item does nothing.
            if (canDownload()) {
                if (document != null) {
                    app.ui.PrintRequest printable = new app.ui.PrintRequest(getAsset(), document.pdfDoc);
                    AssetActions.printAsset(getContext(), printable);
                }
            } else {
                // Same snackbar as for print page: download is disabled for this asset.
                CollectionSnackbar snackbar = CollectionSnackbar.make(getView(), getString(R.string.asset_download_disabled), 0);
                SnackbarHelper.addNavigationBarMargin(getActivity(), snackbar);
                snackbar.show();
            }
            return true;
        } else if (item.getItemId() == R.id.menu_action_print_page) {
            if (canDownload()) {
                // Page printing is passed on to the page fragment currently shown.
                PdfPageFragment fragment = (pagerAdapter != null) ? pagerAdapter.currentFragment : null;
                if (fragment != null)
                    fragment.printPage();
            } else {
                CollectionSnackbar snackbar = CollectionSnackbar.make(getView(), getString(R.string.asset_download_disabled), 0);
                SnackbarHelper.addNavigationBarMargin(getActivity(), snackbar);
                snackbar.show();
            }
            return true;
        } else if (item.getItemId() == R.id.menu_pdf_annotate) {
            // Rechecks the rule used in onPrepareOptionsMenu. The page is hidden and its annotator
            // switched to mode 3, which makes isLocked return true.
            boolean eligible = getAsset().canAnnotate() && !(getActivity() instanceof SlideshowActivity);
            if (eligible) {
                PdfPageFragment fragment = (pagerAdapter != null) ? pagerAdapter.currentFragment : null;
                if (fragment != null && fragment.pdfPageView != null) {
                    fragment.hide();
                    fragment.annotator.setMode(3);
                }
            } else {
                CollectionSnackbar snackbar = CollectionSnackbar.make(getView(), getString(R.string.asset_annotate_disabled), 0);
                SnackbarHelper.addNavigationBarMargin(getActivity(), snackbar);
                snackbar.show();
            }
            return true;
        }

        // Any other item goes to AssetFragment.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the scrubber activity in step with the pager position.
     */
    @Override
    public final void onPageSelected(int page) {
        ScrubberView scrubberView = (getActivity() != null && getActivity() instanceof ScrubberView) ? (ScrubberView) getActivity() : null;
        if (scrubberView != null)
            scrubberView.setCurrentPage(page);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Handles only actions of type 0 that carry a valid destination page. The page index is taken
     * as 1-based: index 4 moves the pager to item 3 without animation, or leaves it there if it is
     * already shown, and returns true. An index of 0 or less, or any other action, returns false
     * so the caller can handle it; a PDFNetException is logged and also gives false.
     */
    @Override
    public final boolean handleAction(Action action) {
        try {
            if (action.getType() == 0) {
                Destination destination = action.getDest();
                if (destination != null && destination.isValid() && destination.getPage() != null) {
                    int page = destination.getPage().getIndex();
                    if (page > 0) {
                        if (viewPager.getCurrentItem() != (page - 1)) {
                            viewPager.setCurrentItem(page - 1, false);
                        }
                        return true;
                    }
                }
            }
        } catch (PDFNetException e) {
            Logger.error("PdfDocumentFragment", e.getMessage(), e);
        }
        return false;
    }

    @Override
    public final void clearSelection() {
        // Every page fragment that passes isAdded() drops its tiles and redraws.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded() && fragment instanceof PdfPageFragment) {
                    PdfPageFragment pageFragment = (PdfPageFragment) fragment;
                    if (pageFragment.pdfPageView != null) {
                        pageFragment.pdfPageView.tiledPdfPageView.clearTiles();
                        pageFragment.pdfPageView.postInvalidate();
                    }
                }
            }
        }
    }

    /**
     * Same as clearSelection, except only page fragments whose pageNumber equals toolType drop
     * their tiles and redraw.
     */
    @Override
    public final void setToolMode(int toolType) {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded() && fragment instanceof PdfPageFragment) {
                    PdfPageFragment pageFragment = (PdfPageFragment) fragment;
                    if (pageFragment.pdfPageView != null && toolType == pageFragment.pageNumber) {
                        pageFragment.pdfPageView.tiledPdfPageView.clearTiles();
                        pageFragment.pdfPageView.postInvalidate();
                    }
                }
            }
        }
    }

    @Override
    public final void setPage(int page) {
        // Jumps without animation; viewPager must already be bound.
        viewPager.setCurrentItem(page, false);
    }

    @Override
    public final boolean isToolEnabled(int tool) {
        // Reports every tool as disabled.
        return false;
    }

    @Override
    public void setScrollingEnabled(boolean enabled) {
        viewPager.setScrollingEnabled(enabled);

        // The scrolling state is passed on to getParentFragment() when it supports ScrollingControl.
        if (getParentFragment() instanceof ScrollingControl)
            ((ScrollingControl) getParentFragment()).setScrollingEnabled(enabled);
    }

    /**
     * Shares imageCache with onDocumentOpened, so the search fragment and the page fragments that
     * use this loader get the same instance.
     */
    protected final ImageLoader getImageLoader() {
        if (imageCache == null) {
            imageCache = new SimpleImageLoader(getContext(), new ImageCache(5242880));
        }
        return imageCache;
    }

    @Override
    public final void shareAsset() {
        // The plain share runs only when sharing is allowed and the document is not open yet, has
        // one page, or may only be shared whole. Otherwise, including whenever canShare is false,
        // the add-to-collection popup is shown with a PdfMenuItemListener; with no asset it falls
        // back to sharing by email.
        if (canShare() && (document == null || document.pageCount <= 1 || getAsset().isOnlyShareEntireDocument())) {
            super.shareAsset();
        } else {
            Asset asset = getAsset();
            if (asset != null) {
                MenuPopupBuilder menuBuilder = new MenuPopupBuilder((BaseActivity) getActivity());
                menuBuilder.anchorId = R.id.menu_add_to_collection;
                menuBuilder.menuResId = R.menu.add_to_collection_pdf;
                menuBuilder.menuItemListener = new PdfMenuItemListener(PdfDocumentFragment.this, asset);
                menuBuilder.buildMenu();
            } else {
                shareByEmail();
            }
        }
    }

    /**
     * Only acts once both the document and the view exist, which is why it is called from both
     * onCreateView and onDocumentOpened.
     */
    private void showRequestedPage() {
        if (document != null && viewPager != null) {

            // The adapter gets its page count and annotations here, and notifyDataSetChanged makes
            // the pager create the pages.
            pagerAdapter.pageCount = document.pageCount;
            pagerAdapter.annotations = annotations;
            pagerAdapter.notifyDataSetChanged();

            String identifier = (assetContainer != null) ? assetContainer.getUniqueAssetId() : null;

            ScrubberView scrubberView = (getActivity() != null && getActivity() instanceof ScrubberView) ?
                    (ScrubberView) getActivity() : null;

            // A page state the scrubber saved for this asset id takes priority. It is used once:
            // after the jump its assetId is cleared and its page reset to 0.
            if (scrubberView != null && scrubberView.getPageState(identifier) != null && !TextUtils.isEmpty(scrubberView.getPageState(identifier).assetId)) {
                PageState state = scrubberView.getPageState(identifier);
                if (state != null && assetContainer != null && state.assetId.equals(identifier)) {
                    viewPager.setCurrentItem(state.page, false);
                    state.assetId = null;
                    state.page = 0;
                }
            } else {
                // Otherwise the asset context decides, but only when it refers to this same asset.
                // selectedIndex is a one-shot target reset to -1 after use; without it the pager
                // goes to focusedIndex.
                if (TextUtils.equals(getAsset().getId(), assetContext.asset.getId())) {
                    if (assetContext.selectedIndex != -1) {
                        int position = assetContext.selectedIndex;
                        assetContext.selectedIndex = -1;
                        viewPager.setCurrentItem(position, false);
                    } else {
                        viewPager.setCurrentItem(assetContext.focusedIndex, false);
                    }
                }
            }
        }
    }

    /**
     * Static entry point for popup items. Returns false when the fragment has no activity or its
     * activity is finishing; otherwise it returns true even if the item matches neither entry.
     */
    public static boolean handleCollectionMenuItem(PdfDocumentFragment fragment, Asset asset, MenuItem item) {
        if (fragment.getActivity() != null && !(fragment.getActivity() != null && fragment.getActivity().isFinishing())) {
            if (item.getItemId() == R.id.menu_add_to_collection_document) {
                // The whole-document entry goes to sharing by email.
                fragment.shareByEmail();
            } else if (item.getItemId() == R.id.menu_add_to_collection_page) {
                // An asset that cannot be shared gets a warning dialog instead of page selection.
                if (!fragment.canShare()) {
                    DialogConfig dialogConfig = new DialogConfig(fragment.getActivity());
                    Activity activity = dialogConfig.activity;
                    int theme = dialogConfig.themeRes;
                    ((DialogBuilder) ((DialogBuilder) new WarningDialog(activity, theme).setTitle(R.string.asset_not_sharable_title))
                            .setMessage(R.string.asset_not_sharable_message)).show();
                } else {
                    Properties properties = new Properties();
                    properties.put("Document Type", "Pages");
                    properties.put("Content Type", AppHelper.getFileTypeName(asset.getType()));

                    if (((BaseActivity) fragment.getActivity()).ftueEnabled) {
                        SpAnalytics.track("Collections FTUE: Selected page options", properties);
                    } else {
                        SpAnalytics.track("Collections: Started Adding File", properties);
                    }

                    // With a container, page selection opens for the container with page -1;
                    // without one it opens for the asset alone. The result comes back with request
                    // code 4096.
                    Intent intent = (fragment.assetContainer != null) ? SelectPagesActivity.createIntentForPage(fragment.getContext(), fragment.assetContainer, -1) : SelectPagesActivity.createIntentForAsset(fragment.getContext(), asset);
                    intent.putExtra("ftue", ((BaseActivity) fragment.getActivity()).ftueEnabled);
                    fragment.startActivityForResult(intent, 4096);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final void addToCollection() {
        // While a collection sync runs the request is dropped and only a Crashlytics log line is
        // written.
        if (CollectionSyncController.isSyncing()) {
            Crashlytics.log("Trying to add to collection but was still syncing");
            return;
        }

        // The page-or-document popup appears only for an opened document with more than one page
        // that may be shared page by page; otherwise the whole asset is added through
        // AssetFragment.
        if (document != null && document.pageCount > 1 && !getAsset().isOnlyShareEntireDocument()) {
            MenuPopupBuilder menuBuilder = new MenuPopupBuilder((BaseActivity) getActivity());
            menuBuilder.anchorId = R.id.menu_add_to_collection;
            menuBuilder.menuResId = R.menu.add_to_collection_pdf;
            menuBuilder.menuItemListener = menuListener;
            menuBuilder.buildMenu();
        } else {
            super.addToCollection();
        }
    }
}
