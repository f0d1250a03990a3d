/*
 * Shows one PDF page in a zoomable tiled view and lets the user search it, print it, and draw
 * annotations over it that can be saved to a collection. A standalone page opens the document
 * itself through PdfOpenTask in onCreate. A page nested in PdfDocumentFragment instead borrows the
 * parent's document, image loader and action handling. updatePageView binds the page once both the
 * document and the view exist, whichever arrives last. hide() creates the annotator lazily, and
 * onProgress reacts to its modes by switching the overlay, toolbars and parent scrolling. Saving
 * runs AnnotationLoadTask and then applyAnnotationAction; printing either copies the bare page or
 * flattens page and drawing through AnnotatedPageSaveTask.
 */
package com.evleno.content.asset.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Action;
import com.pdftron.pdf.Image;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFDraw;
import com.pdftron.pdf.Page;
import com.pdftron.pdf.PageSet;
import com.pdftron.pdf.Rect;
import com.pdftron.pdf.Stamper;
import com.segment.analytics.Properties;
import com.evleno.R;
import com.evleno.content.asset.activities.AssetActivity;
import com.evleno.content.asset.annotations.AssetAnnotation;
import com.evleno.content.asset.annotations.AssetAnnotations;
import com.evleno.content.asset.model.Asset;
import com.evleno.content.asset.model.CollectionAssetContext;
import com.evleno.content.asset.model.MultipleAssetsContext;
import com.evleno.content.collections.activities.AddToCollectionActivity;
import com.evleno.content.collections.model.CollectionItem;
import com.evleno.content.slideshow.SlideshowActivity;
import com.evleno.pdf.fragments.PdfSearchFragment;
import com.evleno.pdf.views.AnnotationView;
import com.evleno.pdf.views.PdfPageView;
import com.evleno.storage.PathManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.FragmentActivity;
import app.ui.DeviceEventTracker;
import app.ui.AnnotatableContainer;
import app.ui.AnnotationController;
import app.ui.AppHelper;
import app.ui.AssetActions;
import app.ui.ToggleListener;
import app.ui.AssetFragment;
import app.ui.AsyncTaskExecutors;
import app.ui.BaseActivity;
import app.ui.CollectionController;
import app.ui.CollectionSnackbar;
import android.support.v4.app.FragmentTransaction;
import app.ui.ImageCache;
import app.ui.ImageLoader;
import app.ui.LockedPageRange;
import app.ui.Logger;
import app.ui.Navigator;
import app.ui.PdfAnnotator;
import app.ui.PdfDocument;
import app.ui.PdfIconCreator;
import app.ui.PdfOpenTask;
import app.ui.PdfPageCallback;
import app.ui.PdfPageLoadListener;
import app.ui.PdfPagerAdapter;
import app.ui.TaskResultListener;
import app.ui.SafeAsyncTask;
import app.ui.ScrollingControl;
import app.ui.ScrubberView;
import app.ui.SessionManager;
import app.ui.SimpleImageLoader;
import app.ui.SnackbarHelper;
import app.ui.SpAnalytics;
import app.ui.StatusProvider;
import app.ui.TileRenderQueue;
import app.ui.TiledPdfPageView;
import app.ui.ToolActionListener;
import app.ui.ViewUtils;

/**
 * PDF page fragment view.
 * <p>
 * This class loads a pdf page and renders it upon a zoomable touch sensitive view.  With additional
 * support for in document searching and a toolbar to print and annotate the asset.
 * </p>
 */
public class PdfPageFragment extends AssetFragment implements PdfOpenTask.OnDocumentOpenedListener, AnnotationController.AnnotationListener, ToolActionListener, StatusProvider {

    /**
     * Log tag for this class's error and warning messages, including those from the inner tasks.
     */
    private static final String TAG = PdfPageFragment.class.getSimpleName();
    /**
     * Loader returned by getImageCache; it is reassigned on every call and dropped in onDetach.
     */
    private ImageLoader bitmapCache;
    /**
     * Zero-based page index read from the "page" argument; PDF calls add one because the document
     * numbers pages from 1, so index 0 maps to page 1.
     */
    int pageNumber;
    /**
     * Annotations read from an annotatable container in onCreate; when they have content,
     * updatePageView loads this page's entry into the annotator.
     */
    private AssetAnnotations annotations;
    /**
     * Open document, delivered by PdfOpenTask or copied from the parent PdfDocumentFragment; while
     * it is null, updatePageView binds nothing.
     */
    private PdfDocument documentData;
    /**
     * Created lazily by hide() and cleared in onDetach; its mode drives isLocked, isReady and
     * onProgress.
     */
    AnnotationController annotator;

    /**
     * Built in onDocumentOpened, so before the document opens the search menu item has nothing to
     * show.
     */
    private PdfSearchFragment searchFragment;

    @BindView(R.id.pdfpageview) PdfPageView pdfPageView;
    @BindView(R.id.progressbar) ProgressBar progressBar;

    /**
     * Saves Annotations to collection item.
     *
     * @param asset          pdf page fragment.
     * @param annotations    annotations to save.
     *
     * @return collection item with updated annotations
     */
    static CollectionItem
    saveAnnotations(PdfPageFragment asset, AssetAnnotations annotations) {
        // Merges the given annotations into the collection item's existing ones page by page,
        // stores the result through CollectionController and on the item, and returns the item.
        // When the container is not a CollectionItem, nothing is saved and null is returned.
        CollectionItem item;
        if (asset.assetContainer instanceof CollectionItem) {
            item = (CollectionItem) asset.assetContainer;
            // With nothing new to merge, the item's current annotations are stored again
            // unchanged.
            if (annotations != null && annotations.hasAnnotations()) {
                AssetAnnotations a = item.getAnnotations();
                // With no existing annotations, the new set is taken as a whole.
                if (a == null || !a.hasAnnotations()) {
                    a = annotations;
                } else {
                    // update or replace the annotation.
                    List<AssetAnnotation> annos = a.getAnnotations();
                    List<AssetAnnotation> newAnnotations = annotations.getAnnotations();
                    if (annos != null && newAnnotations != null) {

                        // Example: existing pages {1, 3} and new pages {3, 4}; page 3 gets its
                        // data and schema version overwritten, and page 4 is appended.
                        for (AssetAnnotation anno : newAnnotations) {
                            AssetAnnotation found = null;
                            // The loop stops on the first match. When none matches, found is left
                            // on the last entry, so the page check below, not the null check,
                            // marks the annotation as new; found stays null only for an empty
                            // list.
                            for (int i = 0; i < annos.size(); i++) {
                                // pages are 1-based
                                found = annos.get(i);
                                if (found.getPage() == anno.getPage()) break;
                            }
                            if (found == null || found.getPage() != anno.getPage()) {
                                a.add(anno);
                            }
                            else {
                                // Updates the matching entry in place, so its position in the list
                                // is kept.
                                found.setData(anno.getData());
                                found.setSchemaVersion(anno.getSchemaVersion());
                            }
                        }
                    } else {
                        // If either list is null no merge is done, and the item's current
                        // annotations are kept.
                        a = item.getAnnotations();
                    }
                }
                annotations = a;
            } else {
                annotations = item.getAnnotations();
            }
            // Persists first, then sets the merged set on the in-memory item so later reads of
            // item.getAnnotations() see it.
            CollectionController ccs = new CollectionController(asset.getContext());
            ccs.addAnnotations(item.getInternalCollectionId(), item.getId(), annotations);
            item.setAnnotations(annotations);
        } else {
            item = null;
        }
        return item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // validate the arguments
        if (getArguments() == null || !getArguments().containsKey("page")) {
            // Thrown before any state is set, so a fragment created without the page argument
            // fails at once.
            throw new IllegalArgumentException("Page wasn't passed in!");
        }
        // set page number before anything else can go wrong.
        pageNumber = getArguments().getInt("page");

        // load state on creation
        if (savedInstanceState != null || getParentFragment() instanceof PdfDocumentFragment) {
            // Saved state takes priority after recreation. A nested page created fresh reads
            // neither bundle, and only a fresh standalone page reads its arguments.
            if (savedInstanceState != null && assetContainer != null && assetContainer instanceof AnnotatableContainer) {
                ((AnnotatableContainer) assetContainer).readFromBundle(savedInstanceState);
            }
        } else {
            Bundle data = getArguments();
            if (assetContainer != null && assetContainer instanceof AnnotatableContainer) {
                ((AnnotatableContainer) assetContainer).readFromBundle(data);
            }
        }

        // Read after the bundle so it reflects restored or argument data.
        if (assetContainer instanceof AnnotatableContainer) {
            annotations = ((AnnotatableContainer) assetContainer).getAnnotations();
        }

        // Nested pages stop here; their document arrives later through updatePageView.
        if (getParentFragment() instanceof PdfDocumentFragment) {
            return;
        }

        // The same path feeds both the open task and the icon queue, so the page and the navigator
        // thumbnails come from one file.
        String path = SessionManager.getInstance().getPathManager().getAssetPath(getAsset());
        // load the document and update pdf view.
        AsyncTaskExecutors.executeDefault(new PdfOpenTask(this), new String[]{path});
        // load icons for page navigator.
        PdfIconCreator.getInstance().enqueuePath(path);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Makes sure the annotator exists; the container then writes its state to the bundle for
        // onCreate to read back.
        hide();
        if (assetContainer instanceof AnnotatableContainer)  {
            ((AnnotatableContainer) assetContainer).writeToBundle(outState);
        }
    }

    @Override
    public final void addOptionsMenuItems(Menu menu, MenuInflater inflater) {
        super.addOptionsMenuItems(menu, inflater);

        // Nested pages add no menu items of their own.
        if (getParentFragment() instanceof PdfDocumentFragment) {
            return;
        }

        // Also skipped inside a slideshow or when the options menu is disabled.
        if (getActivity() instanceof SlideshowActivity || !optionMenuEnabled) {
            return;
        }

        // Search, print and annotate are inflated first, followed by the shared asset items.
        inflater.inflate(R.menu.asset_search, menu);

        inflatePrintMenu(menu, inflater, R.menu.channelnodes_print);

        inflater.inflate(R.menu.asset_annotate, menu);

        inflateAssetMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem annotate = menu.findItem(R.id.menu_pdf_annotate);
        if (annotate != null) {
            // Annotating needs both the asset's permission and a non-slideshow host; the same test
            // is repeated when the item is tapped.
            boolean canAnnotate = getAsset().canAnnotate() && !(getActivity() instanceof SlideshowActivity);
            if (!canAnnotate) {
                ((BaseActivity) getActivity()).hideMenuItem(annotate);
            } else {
                ((BaseActivity) getActivity()).showMenuItem(annotate);
            }
        }

        MenuItem print = menu.findItem(R.id.menu_action_print);

        if (print != null) {
            // Print follows canDownload; the tap handler checks it again and shows a snackbar when
            // it is off.
            if (!canDownload()) {
                ((BaseActivity) getActivity()).hideMenuItem(print);
            } else {
                ((BaseActivity) getActivity()).showMenuItem(print);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle specific menu items.
        if (item.getItemId() == R.id.menu_search) {
            // searchFragment is null until the document opens; the tap is still consumed.
            if (searchFragment != null) {
                FragmentTransaction builder = getFragmentManager().beginTransaction();
                // The fragment is added only once, under the tag "search"; later taps show the
                // existing one.
                if (searchFragment.isAdded()) {
                    builder.show(searchFragment);
                } else {
                    builder.add(searchFragment, "search");
                }
                builder.commit();
                View view = getView();
                // The soft keyboard is requested only when the page view accepts focus.
                if (view != null && view.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
            return true;
        }

        if (item.getItemId() == R.id.menu_action_print) {
            if (canDownload()) {
                printPage();
            } else {
                FragmentActivity activityHolder = getActivity();
                CollectionSnackbar snackbar = CollectionSnackbar.make(getView(), getString(R.string.asset_download_disabled), 0);
                SnackbarHelper.addNavigationBarMargin(activityHolder, snackbar);
                snackbar.show();
            }
            return true;
        }

        if (item.getItemId() == R.id.menu_pdf_annotate) {
            boolean canAnnotate = getAsset().canAnnotate() && !(getActivity() instanceof SlideshowActivity);
            if (!canAnnotate) {
                FragmentActivity activityHolder = getActivity();
                CollectionSnackbar snackbar = CollectionSnackbar.make(getView(), getString(R.string.asset_annotate_disabled), 0);
                SnackbarHelper.addNavigationBarMargin(activityHolder, snackbar);
                snackbar.show();
            } else {
                // hide() guarantees the annotator exists before its mode is set.
                if (pdfPageView != null) {
                    hide();
                    // drawing mode
                    annotator.setMode(3);
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True when either the loaded annotation set or the live annotator has content; it decides
     * whether updatePageView loads annotations and whether printPage flattens the drawing.
     */
    private boolean hasAnnotationsToShow() {
        return (annotations != null && annotations.hasAnnotations()) ||
                (annotator != null && annotator.hasAnnotations());
    }

    @Override
    public synchronized final void attachCallback(ToggleListener callback) {
        super.attachCallback(callback);

        // Does nothing until onCreateView has bound the page view.
        if (pdfPageView != null) {
            if (!getAsset().isEmpty()) {
                pdfPageView.setCanPrint(canDownload());
            }
            updateMenuItems();

            // Page views are tracked only for a non-empty asset. Collection items report their
            // collection and item ids. Other pages report the parent title, which is set only in a
            // multiple-assets context and null otherwise.
            if (!getAsset().isEmpty()) {
                String parentTitle = null;
                if (assetContext instanceof MultipleAssetsContext) {
                    parentTitle = ((MultipleAssetsContext) assetContext).getDisplayTitle();
                }
                if (assetContainer instanceof CollectionItem) {
                    CollectionItem item = (CollectionItem) assetContainer;
                    String collectionItemId = item.getEvlenoId();
                    String collectionId = item.getCollectionEvlenoId();
                    DeviceEventTracker.getInstance().trackCollectionPageView(getAsset().getId(), collectionId, collectionItemId, pageNumber);
                } else {
                    DeviceEventTracker.getInstance().trackPageView(getAsset().getId(), parentTitle, pageNumber);
                }

            }
        }
    }

    @Override
    public final boolean isLocked() {
        // Mode 3 is the mode the annotate menu item sets; while the annotator is in it, isReady
        // asks before allowing the page to be left.
        return annotator != null && annotator.getMode() == 3;
    }

    @Override
    public final boolean isReady() {
        // annotator.confirmExit decides while locked; in any other state the fragment is ready at
        // once.
        if (annotator != null && isLocked()) {
            return annotator.confirmExit();
        }
        return true;
    }

    synchronized final void hide() {
        // Creates the annotator only once, attaches it to the activity, and registers this
        // fragment as both its listener and its tool handler. Editing is allowed only in a
        // collection context. Later calls do nothing, so callers use it freely before touching
        // annotator.
        if (annotator == null) {
            annotator = new PdfAnnotator(getActivity());
            annotator.attach(getActivity());
            annotator.setListener(this);
            annotator.setTool(this);
            annotator.setEditable(assetContext instanceof CollectionAssetContext);
        }
    }

    private void loadAnnotation() {
        // Puts the annotator in mode 2 when a view exists and hands it this page's stored
        // annotation, if any. Failures are logged rather than thrown, so updatePageView and
        // onDownloadCanceled carry on.
        AssetAnnotation a;
        try {
            hide();
            if (pdfPageView != null) {
                hide();
                annotator.setMode(2);
            }
            a = annotations != null ? annotations.getAssetAnnotation(pageNumber) : null;
            if (a != null) {
                annotator.setAnnotation(a);
            }

        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
        }
    }

    @Override
    public final void onDocumentOpened(PdfDocument data) {
        // Stored before updatePageView, which reads documentData to bind the page.
        documentData = data;

        // Covers the case where the view was created before the document opened; onCreateView
        // covers the opposite order.
        updatePageView();

        // setup search capability
        searchFragment = new PdfSearchFragment();
        PdfSearchFragment fragment = searchFragment;
        ImageLoader imageCache = getImageCache();
        fragment.documentHolder = documentData;
        fragment.callback = this;
        fragment.resultFormatter = imageCache;
        fragment.expectedPage = pageNumber;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ButterKnife binding must come before updatePageView, which needs pdfPageView.
        View view = inflater.inflate(R.layout.fragment_pdf_page, container, false);
        ButterKnife.bind(this, view);
        // Binds the page now if the document is already available; otherwise onDocumentOpened does
        // it later.
        updatePageView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The search callback is cut and any running search cancelled, so results cannot reach a
        // fragment whose view is gone.
        if (searchFragment != null) {
            PdfSearchFragment fragment = searchFragment;
            fragment.callback = null;
            if (fragment.searcher != null) {
                fragment.searcher.cancelSearch();
            }
        }

        if (pdfPageView != null) {
            PdfPageView pageView = pdfPageView;
            // The listener is detached and rendering cancelled first. The tile queue is then shut
            // down and the page, document and cache references dropped. pdfPageView is nulled
            // last, so the null checks elsewhere treat the fragment as viewless.
            pageView.tiledPdfPageView.listener = null;
            TiledPdfPageView tiledView = pageView.tiledPdfPageView;
            Logger.debug(TiledPdfPageView.TAG, "Destroying view for page " + tiledView.pageNumber);
            tiledView.cancelRendering();
            if (tiledView.tileLoader != null) {
                // TileRenderQueue.shutdown is a static call, made only when this view holds a tile
                // loader.
                TileRenderQueue.shutdown();
                tiledView.tileLoader = null;
            }
            tiledView.imageCache = null;
            tiledView.page = null;
            tiledView.pdfDocument = null;
            pdfPageView = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The loader is rebuilt on the next getImageCache call.
        bitmapCache = null;
        if (annotator != null) {
            // Only a standalone page detaches the annotator from the activity; a nested page skips
            // this.
            if (!(getParentFragment() instanceof PdfDocumentFragment)) {
                annotator.attach(null);
            }
            annotator = null;
        }
    }

    private void updatePageView() {
        // Synchronized on the fragment, as hide() and attachCallback are. A nested page first
        // refreshes documentData from its parent. With both document and view present, it binds
        // page pageNumber + 1 (index 4 binds page 5) with the document prefix, marks this fragment
        // active, and loads annotations when any exist. PDF errors are logged.
        synchronized (this) {
            try {
                if (getParentFragment() instanceof PdfDocumentFragment) {
                    documentData = ((PdfDocumentFragment) getParentFragment()).document;
                }

                if (documentData != null && pdfPageView != null) {
                    pdfPageView.setData(getImageCache(), documentData.pdfDoc.getPage(pageNumber + 1), documentData.prefix, pageNumber + 1, true);
                    pdfPageView.setActive(this);

                    if (hasAnnotationsToShow()) {
                        loadAnnotation();
                    }
                }
            } catch (PDFNetException e) {
                Logger.error(TAG, e.getMessage(), e);
            }
        }
    }

    private void showAnnotationView() {
        // The overlay is inflated from its stub on first use and reused afterwards. Insets are
        // requested with requestApplyInsets on API 20 and later, and with requestFitSystemWindows
        // below that.
        PdfPageView pageView = pdfPageView;
        int mode = annotator.getMode();
        if (pageView.annotationView == null) {
            pageView.annotationView = (AnnotationView) pageView.annotationStub.inflate().findViewById(R.id.annotation_view);
        }
        pageView.annotationView.setFitsSystemWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            pageView.annotationView.requestApplyInsets();
        } else {
            pageView.annotationView.requestFitSystemWindows();
        }
        View view = pageView.annotationView;
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        // The tiled view is marked as annotating only in mode 3.
        pageView.tiledPdfPageView.setIsAnnotating(mode == 3);

        annotator.applyStyle(pdfPageView.tiledPdfPageView, pdfPageView.annotationView);
        // Mode 3 hands the overlay's top and bottom toolbars to the activity, makes the status bar
        // transparent, shows controls at once and lets the overlay take touches. Mode 2 sets a
        // translucent status bar and clears both toolbars. Other modes change nothing more.
        switch (annotator.getMode()) {
            case 3:
                BaseActivity ba = (BaseActivity) getActivity();
                Toolbar toolbar = pdfPageView.annotationView.getToolbar();
                Toolbar bottomToolbar = pdfPageView.annotationView.getBottomToolbar();
                ba.tertiaryToolbar = toolbar;
                ba.secondaryToolbar = bottomToolbar;
                ((BaseActivity) getActivity()).setTransparentStatusBar();
                ((BaseActivity) getActivity()).showControls(0L);
                pdfPageView.annotationView.setAllowUserInteraction(true);
                break;
            case 2:
                ((BaseActivity) getActivity()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                ((BaseActivity) getActivity()).tertiaryToolbar = null;
                ((BaseActivity) getActivity()).secondaryToolbar = null;
                break;
        }
    }

    private void setProgressVisible(boolean show) {
        if (progressBar != null) {
            // Visibility is changed only when it differs, and nothing happens before the view is
            // bound or after it is gone.
            int v = show ? View.VISIBLE : View.GONE;
            if (progressBar.getVisibility() != v) {
                progressBar.setVisibility(v);
            }
        }
    }

    /**
     * Gets a reference to our thumbnail cache
     *
     * @return image cache object
     */
    private ImageLoader getImageCache() {
        // A nested page shares its parent's loader. A standalone page builds a new
        // SimpleImageLoader over an ImageCache sized 5 * 1024 * 1024, that is 5,242,880. The field
        // is overwritten on every call, so each call on a standalone page yields a separate cache.
        if (getParentFragment() instanceof PdfDocumentFragment) {
            bitmapCache = ((PdfDocumentFragment) getParentFragment()).getImageLoader();
        } else {
            bitmapCache = new SimpleImageLoader(getContext(), new ImageCache(5 * 1024 * 1024));
        }
        return bitmapCache;
    }

    @Override
    public final void onProgress(int mode) {
        // The scrubber is used only when the activity implements ScrubberView.
        ScrubberView scrubber = null;
        if (getActivity() != null && getActivity() instanceof ScrubberView) {
            scrubber = (ScrubberView) getActivity();
        }
        // mode specific cancellations.
        switch (mode) {
            // Mode 1 refreshes the annotator, hides the scrubber, resets the status bar and
            // toolbars, and shows controls. It then hides the overlay, unlinks it from the
            // annotator and clears the tiled view's annotating flag.
            case 1:
                annotator.refresh();
                if (scrubber != null) {
                    scrubber.hideScrubber();
                }
                ((BaseActivity) getActivity()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                ((BaseActivity) getActivity()).tertiaryToolbar = null;
                ((BaseActivity) getActivity()).secondaryToolbar = null;
                ((BaseActivity) getActivity()).showControls(0L);
                PdfPageView pageView = pdfPageView;
                if (pageView.annotationView != null) {
                    View view = pageView.annotationView;
                    if (view != null && view.getVisibility() != View.GONE) {
                        view.setVisibility(View.GONE);
                    }
                    pageView.annotationView.setPDFAnnotator(null);
                }
                pageView.tiledPdfPageView.setIsAnnotating(false);
                break;
            // Mode 2 only shows the overlay.
            case 2:
                showAnnotationView();
                break;
            // Mode 3 reports the start of annotating, then shows the overlay and the scrubber.
            case 3:
                Properties p = new Properties();
                AppHelper.putActivityContext(p, getActivity());
                SpAnalytics.track("Annotations: Started Annotating File", p);
                showAnnotationView();
                if (scrubber != null) {
                    scrubber.showScrubber();
                }
                break;
        }

        // A scrolling parent has scrolling turned off while in mode 3 and back on for every other
        // mode.
        if (getParentFragment() instanceof ScrollingControl) {
            ((ScrollingControl) getParentFragment()).setScrollingEnabled(mode != 3);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2048 is the request code applyAnnotationAction gives the add-to-collection screen.
        if (requestCode == 2048 && resultCode == Activity.RESULT_OK && annotator != null) {
            // After a successful return, an editable annotator goes to mode 2 and a non-editable
            // one to mode 1.
            int mode = annotator.isEditable() ? 2 : 1;
            if (pdfPageView != null) {
                hide();
                annotator.setMode(mode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onSelected(int item) {
        // Progress stays visible until the result reaches the callback; it is hidden here only if
        // starting the task throws.
        setProgressVisible(true);
        try {
            // The annotator is the task's single parameter, along with this page's index; the
            // callback is built from this fragment and the selected item.
            AsyncTaskExecutors.executeDefault(new AnnotationLoadTask(new PdfPageCallback(this, item), pageNumber), new AnnotationController[]{annotator});
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
            setProgressVisible(false);
        }

    }

    @Override
    public final void printPage() {

        // Both branches hide progress when they finish; the catch below hides it if setup throws,
        // for example while documentData is still null.
        setProgressVisible(true);

        try {
            // Fetched before branching, so a missing document fails inside this try.
            final Page page = documentData.pdfDoc.getPage(pageNumber + 1);
            final int index = pageNumber;
            final Asset asset = getAsset();

            // With annotations, the page and drawing are flattened into a new document, scaled
            // against the tiled view's width and height. Without them, the bare page is copied
            // into a fresh PDFDoc off the main thread and sent to printing.
            if (this.hasAnnotationsToShow()) {
                AsyncTaskExecutors.executeDefault(new AnnotatedPageSaveTask(page, pdfPageView.tiledPdfPageView.viewWidth, pdfPageView.tiledPdfPageView.viewHeight, new PdfPageLoadListener(this, index)), new Void[0]);
            } else {
                AsyncTaskExecutors.executeDefault(new SafeAsyncTask() {

                    @Override
                    public Object compute() throws Exception {
                        try {
                            PDFDoc output = new PDFDoc();
                            // index + 1 converts again to the document's 1-based numbering.
                            output.pagePushBack(documentData.pdfDoc.getPage(index + 1));
                            return output;
                        } catch (Exception e) {
                            Logger.error(TAG, e.getMessage(), e);
                            // A null result marks failure; onSuccess then only hides progress.
                            return null;
                        }
                    }

                    @Override
                    public void onSuccess(Object data) {
                        setProgressVisible(false);
                        PDFDoc doc = (PDFDoc) data;
                        if (doc != null) {
                            app.ui.PrintRequest request = new app.ui.PrintRequest(asset, doc, index);
                            AssetActions.printAsset(getContext(), request);
                        }

                    }
                }, new Void[0]);
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
            setProgressVisible(false);
        }
    }

    @Override
    public final void onDownloadCanceled() {
        // Reports the discard with the document type: whole document for a nested page, single
        // page otherwise. loadAnnotation then puts the annotator back in mode 2 with the stored
        // annotation when the view exists.
        Properties e = new Properties();
        AppHelper.putActivityContext(e, getActivity());
        e.put("Action", "Discarded");
        if (getParentFragment() instanceof PdfDocumentFragment) {
            e.put("Document Type", "Entire Document");
        } else {
            e.put("Document Type", "Page");
        }
        SpAnalytics.track("Annotations: Finished Annotating File", e);
        loadAnnotation();
    }

    @Override
    public final boolean canUndo() {
        ((BaseActivity) getActivity()).canSlide();
        return true;
    }

    @Override
    public final boolean isToolEnabled(int tool) {
        // Every tool except 3 sets a delay of 250 on the activity; the result is always true.
        if (tool != 3) {
            ((BaseActivity) getActivity()).setDelay(250L);
        }
        return true;
    }

    @Override
    public final boolean isReadOnly() {
        ((BaseActivity) getActivity()).showControls(250L);
        return true;
    }

    @Override
    public final boolean handleAction(Action action) {

        boolean canHandleAction = false;

        try {
            // URI action
            if (action.getType() == 5) {
                // The URI comes from the action's "URI" entry; an empty value leaves the action
                // unhandled here.
                String uri = action.getSDFObj().get("URI").value().getAsPDFText();
                if (!TextUtils.isEmpty(uri)) {
                    Bundle extras = null;
                    // Only an AssetActivity host supplies the coming_from extra, which is set or
                    // merged into the navigator's extras.
                    if (getActivity() instanceof AssetActivity) {
                        // grab extras from asset activity when available
                        extras = new Bundle();
                        extras.putString("coming_from", ((AssetActivity) getActivity()).comingFrom);
                    }
                    Navigator navigator = new Navigator(this);
                    navigator.uri = Uri.parse(uri);
                    if (navigator.extras == null) {
                        navigator.extras = extras;
                    } else {
                        navigator.extras.putAll(extras);
                    }
                    navigator.navigate();
                    canHandleAction = true;
                }
            }
        } catch (PDFNetException e) {
            // PDF errors while reading the action are logged as warnings and count as not handled.
            Logger.warning(TAG, e.getMessage(), e);
        }

        // Anything this page does not handle goes to a parent PdfDocumentFragment; a standalone
        // page returns false.
        if (!canHandleAction && getParentFragment() instanceof PdfDocumentFragment) {
            canHandleAction = ((PdfDocumentFragment) getParentFragment()).handleAction(action);
        }

        return canHandleAction;
    }

    @Override
    public final void clearSelection() {
        // Clears the tiled view's selection, re-enables it, and schedules a redraw through
        // postInvalidate, which works from any thread.
        if (pdfPageView != null) {
            pdfPageView.tiledPdfPageView.clearAndEnable();
            pdfPageView.postInvalidate();
        }
    }

    @Override
    public final void setToolMode(int mode) {
        // Acts only when the argument equals this fragment's zero-based page number, so among
        // several page fragments only the matching one clears.
        if (pdfPageView != null && mode == pageNumber) {
            pdfPageView.tiledPdfPageView.clearAndEnable();
            pdfPageView.postInvalidate();
        }
    }

    @Override
    public final boolean hasSelection() {
        // True only for assets with more than one page that may share single pages. A one-page
        // asset, or one limited to sharing the whole document, returns false.
        return getAsset().getPageCount() > 1 && !getAsset().isOnlyShareEntireDocument();
    }

    /**
     * Background task that turns the annotator's current drawing into a one-page AssetAnnotations,
     * builds the collection items to save it with, and reports both through the callback.
     */
    final class AnnotationLoadTask extends AsyncTask {

        private PdfPageFragment owner;
        private final TaskResultListener<AnnotationResult> callback;
        private final int pageIndex;

        private AnnotationLoadTask(TaskResultListener<AnnotationResult> callback, int pageIndex) {
            // Holds the outer fragment so the result can be created as its inner class and the
            // asset read in the background.
            owner = PdfPageFragment.this;
            this.callback = callback;
            this.pageIndex = pageIndex;
        }

        @Override
        protected final Object doInBackground(Object... params) {
            // Only the first controller is used; with none, items stay null and the callback
            // reports failure.
            AnnotationController[] controllers = (AnnotationController[]) params;
            AnnotationResult result = owner.new AnnotationResult();
            if (controllers.length > 0) {
                AnnotationController annotator = controllers[0];

                AssetAnnotations annotation = new AssetAnnotations();
                AssetAnnotation annotate = new AssetAnnotation();
                // The annotation uses 1-based pages and schema version 2, so page index 0 is
                // stored as page 1.
                annotate.setPage(pageIndex + 1);
                annotate.setSchemaVersion(2);
                annotate.setData(annotator.toJson().toString());
                annotation.add(annotate);
                result.annotations = annotation;
                // check for locked items...
                Asset a = owner.getAsset();
                // When the page lies in a locked range, every page of that range becomes an item;
                // otherwise only this page does.
                LockedPageRange lockedPageRange = a.getLockedPagesRange(pageIndex + 1);

                ArrayList<CollectionItem> items = new ArrayList<>();
                if (lockedPageRange == null) {
                    CollectionItem add = new CollectionItem();
                    add.setAsset(owner.getAsset());
                    // Collection items take the zero-based index, unlike the annotation above.
                    add.setPage(pageIndex);
                    add.setAnnotations(result.annotations);
                    items.add(add);
                } else {
                    // startPage and endPage are 1-based and inclusive, so the loop walks
                    // zero-based indexes: a range of 3 to 5 yields items 2, 3 and 4. Only the item
                    // equal to pageIndex carries the annotations.
                    for (int i = lockedPageRange.startPage - 1; i < lockedPageRange.endPage; i++) {
                        CollectionItem add = new CollectionItem();
                        add.setAsset(a);
                        add.setPage(i);
                        if (i == pageIndex) {
                            add.setAnnotations(result.annotations);
                        }
                        items.add(add);
                    }
                }

                result.items = items;
            }
            return result;
        }

        @Override
        protected final void onPostExecute(Object data) {
            AnnotationResult result = (AnnotationResult) data;
            if (callback != null) {
                // Success means items were built, which happens only when a controller was passed.
                callback.onResult(result.items != null, result);
            }
        }
    }

    /**
     * Carries the annotation set and collection items from AnnotationLoadTask to
     * applyAnnotationAction; the private constructor limits creation to this class.
     */
    public final class AnnotationResult {

        AssetAnnotations annotations;
        ArrayList<CollectionItem> items;

        private AnnotationResult() {
        }

    }

    /**
     * Applies AnnotationLoadTask's outcome. Action 1 opens the add-to-collection screen for all
     * items; action 2 opens it for the first item alone. Action 3 saves the annotations in the
     * background and returns the annotator to mode 2. Both screens use request code 2048, which
     * onActivityResult checks. Each success is reported, with the document type taken from the
     * first item.
     */
    public static void applyAnnotationAction(final PdfPageFragment fragment, int action, boolean success, final AnnotationResult data) {

        if (success) {
            switch (action) {
                case 1: {
                    fragment.setProgressVisible(false);
                    Navigator navigator = new Navigator(fragment);
                    Intent intent = AddToCollectionActivity.createIntentForItems(fragment.getContext(), data.items);
                    navigator.pendingIntent = intent;
                    navigator.requestCode = 2048;
                    navigator.navigate();
                    break;
                }
                case 2: {
                    fragment.setProgressVisible(false);
                    // The first item's page is replaced by -1 before its intent is built.
                    data.items.get(0).setPage(-1);
                    Navigator navigator = new Navigator(fragment);
                    Intent intent = AddToCollectionActivity.createIntentForItem(fragment.getContext(), data.items.get(0));
                    navigator.pendingIntent = intent;
                    navigator.requestCode = 2048;
                    navigator.navigate();
                    break;
                }
                case 3:
                    AsyncTaskExecutors.executeDefault(new SafeAsyncTask() {

                        @Override
                        public Object compute() {
                            // Runs saveAnnotations off the main thread; the result is null when
                            // the container is not a CollectionItem.
                            return PdfPageFragment.saveAnnotations(fragment, data.annotations);
                        }

                        @Override
                        public void onSuccess(Object data) {
                            CollectionItem item = (CollectionItem) data;
                            fragment.setProgressVisible(false);
                            if (fragment.pdfPageView != null) {
                                fragment.hide();
                                fragment.annotator.setMode(2);
                            }
                            // A nested page pushes the merged annotations to its parent and the
                            // pager adapter, then refreshes the adapter so the other pages pick
                            // them up.
                            if (fragment.getParentFragment() instanceof PdfDocumentFragment) {
                                if (item != null) {
                                    PdfDocumentFragment owner = (PdfDocumentFragment) fragment.getParentFragment();
                                    owner.annotations = item.getAnnotations();
                                    PdfPagerAdapter adapter = owner.pagerAdapter;
                                    adapter.annotations = owner.annotations;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }, new Void[0]);
                    break;
            }

            // Analytics go out on every success, before the background save of action 3 has
            // finished.
            Properties e = new Properties();
            AppHelper.putActivityContext(e, fragment.getActivity());
            e.put("Action", "Saved");
            e.put("Document Type", data.items.get(0).isDocument() ? "Entire Document" : "Page");
            SpAnalytics.track("Annotations: Finished Annotating File", e);
        } else {
            // On failure only the progress bar is hidden.
            fragment.setProgressVisible(false);
        }
    }

    /**
     * Hides progress and, when rendering worked, sends the one-page document to printing with this
     * page index.
     */
    public static void showRenderedPage(final PdfPageFragment fragment, int page, boolean success, PDFDoc pageDocument) {
        fragment.setProgressVisible(false);
        if (success) {
            app.ui.PrintRequest request = new app.ui.PrintRequest(fragment.getAsset(), pageDocument, page);
            AssetActions.printAsset(fragment.getContext(), request);
        }
    }

    /**
     * Builds a one-page PDF that stacks the rendered page and the annotator's drawing as two
     * stamped images. It writes the PDF to a temporary file and keeps the document in outputDoc
     * for the callback.
     */
    final class AnnotatedPageSaveTask extends AsyncTask {

        private PdfPageFragment owner;
        /**
         * Filled in the background and read in onPostExecute; it may hold a partly built document
         * when saving fails.
         */
        private PDFDoc outputDoc;
        private Page page;
        private final int viewWidth;
        private final int viewHeight;
        private TaskResultListener<PDFDoc> callback;

        AnnotatedPageSaveTask(Page page, int viewWidth, int viewHeight, TaskResultListener<PDFDoc> callback) {
            owner = PdfPageFragment.this;
            this.page = page;
            this.callback = callback;
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
        }

        @Override
        protected final Object doInBackground(Object... params) {
            return saveAnnotatedPage();
        }

        @Override
        protected final void onPostExecute(Object data) {
            Boolean success = (Boolean) data;
            if (callback != null) {
                // A null result counts as failure; the document is passed either way.
                callback.onResult(success != null ? success : false, outputDoc);
            }
        }

        private Boolean saveAnnotatedPage() {
            // Render the annotation into image.
            String filename = "temp_annotations_" + System.currentTimeMillis() + ".pdf";
            try {
                PathManager paths = SessionManager.getInstance().getPathManager();
                String fileName = paths.tempPath + File.separatorChar + filename;
                try (OutputStream os = new FileOutputStream(fileName)) {
                    outputDoc = new PDFDoc();
                    PDFDoc doc = outputDoc;
                    Page page = this.page;
                    AnnotationController annotator = owner.annotator;

                    // compute dimensions for our copies
                    Rect cropBox = page.getBox(3);
                    final int newWidth;
                    final int newHeight;
                    double zoom = 1.0;

                    // when both sides exceed 500, scale so the shorter side becomes 500
                    if (cropBox.getWidth() > 500 && cropBox.getHeight() > 500) {
                        // Example with a 612 by 792 crop box at the origin: both sides exceed 500
                        // and the width is shorter, so zoom = 500 / 612, about 0.817. X2 becomes
                        // 500 and Y2 becomes round(647.06) = 647. A box with either side at 500 or
                        // less keeps zoom 1.0.
                        if (cropBox.getWidth() > cropBox.getHeight()) {
                            zoom = 500 / cropBox.getHeight();
                        } else {
                            zoom = 500 / cropBox.getWidth();
                        }
                    }

                    // Only the upper corner is scaled, so width and height shrink by exactly the
                    // zoom only when the box starts at the origin.
                    cropBox.setX2(Math.round(cropBox.getX2() * zoom));
                    cropBox.setY2(Math.round(cropBox.getY2() * zoom));

                    newWidth = (int) cropBox.getWidth();
                    newHeight = (int) cropBox.getHeight();

                    // Add first page
                    doc.pagePushBack(doc.pageCreate(cropBox));
                    // The stamps below target page 1, the page just created.
                    PageSet pgset = new PageSet(1);
                    Stamper s = new Stamper(2, newWidth, newHeight);

                    Bitmap bmp = null;
                    PDFDraw d = null;
                    try {
                        d = new PDFDraw();
                        d.setAntiAliasing(true);
                        d.setImageSmoothing(true);
                        d.setPageBox(3);
                        d.setImageSize(newWidth, newHeight, true);
                        // The page is rendered to a bitmap at the new size and stamped first, so
                        // the drawing stamped next lies on top of it.
                        bmp = d.getBitmap(page);
                        Image img = Image.create(doc, bmp);
                        s.stampImage(doc, img, pgset);
                        // Recycled and nulled at once, so the finally block does not recycle it a
                        // second time.
                        bmp.recycle();
                        bmp = null;
                        bmp = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bmp);
                        Matrix matrix = new Matrix();
                        // The larger ratio maps view coordinates onto the bitmap: a 500 by 647
                        // bitmap over a 1000 by 1200 view gives max(0.5, 0.539), about 0.539.
                        final float scaleFactor = Math.max(canvas.getWidth() / (float)viewWidth, canvas.getHeight() / (float)viewHeight);
                        matrix.setScale(scaleFactor, scaleFactor);
                        annotator.render(canvas, matrix, true);
                        img = Image.create(doc, bmp);
                        s.stampImage(doc, img, pgset);
                    } finally {
                        // Frees the second bitmap, or the first one if an exception came before
                        // its recycle, and destroys the PDFDraw on every path.
                        if (bmp != null) {
                            bmp.recycle();
                        }
                        if (d != null) {
                            d.destroy();
                        }
                    }
                    // Written to the temp file; the callback receives outputDoc itself, not a
                    // reload of that file.
                    doc.save(os, 2L, null);
                    return Boolean.TRUE;
                }
            } catch (Exception e) {
                // Any failure, including opening the file, is logged and reported as FALSE.
                Logger.error(TAG, e.getMessage(), e);
            }
            return Boolean.FALSE;
        }
    }

}
