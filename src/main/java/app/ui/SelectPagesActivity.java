/*
 * Lets the user pick pages of one asset in a grid and returns the picked pages and their indices
 * to the caller. The static factories build the launch intent from a container, an optional
 * initial page or page list, and annotations when the container supports them. onCreate gathers
 * the indices to preselect, and onLoadFinished applies them to the adapter once the page list has
 * loaded, then empties the list. Selection lives in the adapter's selectedItems map, and
 * onSelectionCountChanged keeps the title and the select-all, deselect-all and add items in step
 * with it. The result stays RESULT_CANCELED unless the add action runs.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import com.evleno.R;
import com.evleno.content.asset.adapters.SelectAssetPagesAdapter;
import com.evleno.content.asset.model.Asset;
import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.asset.model.AssetContext;
import com.evleno.content.asset.model.AssetPages;
import com.evleno.content.asset.model.ContentPickerAssetContext;
import com.evleno.content.collections.model.CollectionItem;
import com.evleno.content.collections.model.CollectionItemGroup;
import com.evleno.storage.PathManager;

import java.util.ArrayList;
import java.util.List;

public class SelectPagesActivity extends AuthenticatedActivity implements
        LoaderManager.LoaderCallbacks<List<AssetPages>>,
        SelectAssetPagesAdapter.SelectionCountListener,
        SelectAssetPagesAdapter.PageClickListener {
    private ImageLoader             imageLoader;
    private RecyclerView            recyclerView;
    private SelectAssetPagesAdapter pagesAdapter;
    /**
     * Indices waiting for the page list to load. onLoadFinished applies them and then empties this
     * list.
     */
    private List<Integer> selectedPageIndices;

    /**
     * These three stay null until onCreateOptionsMenu runs, so selection callbacks that arrive
     * earlier only change the title.
     */
    private MenuItem addMenuItem;
    private MenuItem selectAllMenuItem;
    private MenuItem deselectAllMenuItem;

    /**
     * Navigator that opens the single-page preview in onPageClicked.
     */
    private Navigator addToCollectionHelper;
    private ToolTipView ftueView;

    private AssetContainer container;

    /**
     * A page of -1 means no page is preselected.
     */
    public static Intent createIntentForPage(Context context, AssetContainer container, int page) {
        Intent intent = new Intent(context, SelectPagesActivity.class);

        intent.putExtra("asset_container", container);
        intent.putExtra("selected_page", page);

        if (container instanceof AnnotatableContainer)
            ((AnnotatableContainer) container).writeToIntent(intent);

        return intent;
    }

    public static Intent createIntentForPages(Context context, AssetContainer container, List<Integer> selectedPages) {
        Intent intent = new Intent(context, SelectPagesActivity.class);

        intent.putExtra("asset_container", container);
        // Only a non-empty list is stored. It is copied so later changes to the caller's list do
        // not reach the intent.
        if (selectedPages != null && !selectedPages.isEmpty())
            intent.putExtra("selected_pages", new ArrayList<>(selectedPages));

        if (container instanceof AnnotatableContainer)
            ((AnnotatableContainer) container).writeToIntent(intent);

        return intent;
    }

    /**
     * Wraps a bare asset in a new CollectionItem with no preselected page.
     */
    public static Intent createIntentForAsset(Context context, Asset asset) {
        CollectionItem collectionItem = new CollectionItem();
        collectionItem.setAsset(asset);
        return createIntentForPage(context, collectionItem, -1);
    }

    @Override
    protected void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);

        // Set first so that any exit, including the early finish below, back or home, reports
        // cancellation.
        setResult(RESULT_CANCELED);

        addToCollectionHelper = new Navigator(this);

        container = getIntent().getParcelableExtra("asset_container");
        // Without a container the activity ends at once. Every later step dereferences it.
        if (container == null) {
            finish();
            return;
        }

        // On restore the adapter selection saved in onSaveInstanceState is used. Otherwise the
        // list starts empty, and the page count only sets its initial capacity.
        if (instanceState != null) {
            if (instanceState.containsKey(ARG_SELECTED_ITEMS)) {
                selectedPageIndices = instanceState.getIntegerArrayList(ARG_SELECTED_ITEMS);
            } else {
                int pageCount = container.getAsset().getPageCount();
                selectedPageIndices = new ArrayList<>(pageCount);
            }
        } else {
            // First creation takes the preselected page from the intent and copies the intent's
            // annotations into the annotatable container.
            int page = getIntent().getIntExtra("selected_page", -1);
            if (container.getAsset() != null) {
                selectedPageIndices = new ArrayList<>(container.getAsset().getPageCount());
            } else {
                selectedPageIndices = new ArrayList<>();
            }
            if (page != -1)
                selectedPageIndices.add(page);

            if (container instanceof AnnotatableContainer)
                ((AnnotatableContainer) container).readFromBundle(getIntent().getExtras());
        }

        // Runs only on first creation, so a restored selection is kept. Duplicate indices do no harm because
        // selection is stored per index in selectedItems.
        if (instanceState == null && getIntent().getIntegerArrayListExtra("selected_pages") != null)
            selectedPageIndices.addAll(getIntent().getIntegerArrayListExtra("selected_pages"));

        setContentView(R.layout.activity_select_pages);
        setupToolbar();

        setTitle(R.string.collection_select_pages);

        // Queues the asset's view path with PdfIconCreator when the path is non-empty. onDestroy
        // shuts that creator down.
        if (container != null && container.getAsset() != null) {
            String path = SessionManager.getInstance().getPathManager().getAssetViewPath(container.getAsset());
            if (!TextHelper.isEmpty(path))
                PdfIconCreator.getInstance().enqueuePath(path);
        }

        PathManager pathManager = SessionManager.getInstance().getPathManager();

        if (imageLoader == null) {
            MainApplication app = MainApplication.getInstance();
            ImageCache cache = new ImageCache(5 * 1024 * 1024);
            imageLoader = new SimpleImageLoader(app, cache);
        }

        // The adapter gets the loader, the path manager and the container. It is the sole owner of
        // the selection from here on.
        pagesAdapter = new SelectAssetPagesAdapter(imageLoader, pathManager, container);

        pagesAdapter.selectionCountListener = this;
        pagesAdapter.pageClickListener = this;

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setAdapter(pagesAdapter);
        int columnCount = getResources().getInteger(R.integer.grid_column_count);
        GridLayoutManager layoutManager = new GridLayoutManager(this, columnCount);
        recyclerView.setLayoutManager(layoutManager);

        // With no item animator, the notifyItemChanged calls made while restoring selection redraw
        // without animation.
        recyclerView.setItemAnimator(null);

        // Loader id 91 marks the page-list load. Its results arrive in onLoadFinished.
        getSupportLoaderManager().initLoader(LOADER_ASSET_PAGES, null, this);
    }

    @Override
    protected void onDestroy() {
        PdfIconCreator.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the adapter's live selection rather than selectedPageIndices, which is already
        // empty after loading.
        outState.putIntegerArrayList(ARG_SELECTED_ITEMS, pagesAdapter.getSelectedIndices());
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTransparentStatusBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.select_pages, menu);

        addMenuItem = menu.findItem(R.id.menu_select_pages_add);
        selectAllMenuItem = menu.findItem(R.id.menu_select_pages_select_all);
        deselectAllMenuItem = menu.findItem(R.id.menu_select_pages_deselect_all);

        // Compares with the asset's page count. Only one of select-all and deselect-all is
        // visible: with 4 of 4 pages selected, deselect-all shows, and with 3 of 4, select-all
        // shows.
        final boolean allSelected = pagesAdapter.getSelectedCount() == container.getAsset().getPageCount();
        deselectAllMenuItem.setVisible(allSelected);
        selectAllMenuItem.setVisible(!allSelected);
        if (addMenuItem != null)
            addMenuItem.setEnabled(pagesAdapter.getSelectedCount() > 0);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Select-all marks positions 0 to itemCount-1 and returns. Deselect-all clears the map and
        // then falls through the later checks to the superclass call.
        if (item.getItemId() == R.id.menu_select_pages_select_all) {
            int itemCount = pagesAdapter.getItemCount();
            for (int i = 0; i < itemCount; i++)
                pagesAdapter.selectedItems.put(i, Boolean.TRUE);
            pagesAdapter.notifyDataSetChanged();
            // selectedItems is changed directly, which bypasses the adapter's own notification, so
            // the count listener is called here by hand.
            if (pagesAdapter.selectionCountListener != null)
                pagesAdapter.selectionCountListener.onSelectionCountChanged(pagesAdapter.getSelectedCount());
            return true;
        } else if (item.getItemId() == R.id.menu_select_pages_deselect_all) {
            pagesAdapter.selectedItems.clear();
            pagesAdapter.notifyDataSetChanged();
            if (pagesAdapter.selectionCountListener != null)
                pagesAdapter.selectionCountListener.onSelectionCountChanged(pagesAdapter.getSelectedCount());
        }

        // ftueEnabled selects the analytics event. The result carries the pages, their indices
        // and, for annotatable containers, the annotations.
        if (item.getItemId() == R.id.menu_select_pages_add) {
            if (ftueEnabled)
                SpAnalytics.track("Collections FTUE: Added multiple pages");
            else
                SpAnalytics.track("Collections: Confirmed Pages To Add");

            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("result_selected_asset_pages", new ArrayList<>(pagesAdapter.getSelectedPages()));
            intent.putIntegerArrayListExtra("result_index_selected_asset_pages", new ArrayList<>(pagesAdapter.getSelectedIndices()));

            if (container instanceof AnnotatableContainer)
                ((AnnotatableContainer) container).writeToIntent(intent);

            // The only place where RESULT_OK is set.
            setResult(RESULT_OK, intent);
            finish();

            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onSelectionCountChanged(int selectionCount) {

        // Titles are chosen by count. With 3 pages selected, {count} in the multiple-pages string
        // becomes "3".
        switch (selectionCount) {
            case 0:
                setTitle(R.string.collection_select_pages);
                break;
            case 1:
                setTitle(R.string.collection_select_pages_one);
                break;
            default:
                setTitle(getString(R.string.collection_select_pages_multiple).replace("{count}", String.valueOf(selectionCount)));
        }

        if (addMenuItem != null)
            addMenuItem.setEnabled(selectionCount > 0);

        // Only the visible one of the two items is tinted after each change.
        if (selectAllMenuItem != null && deselectAllMenuItem != null) {
            final boolean allSelected = selectionCount == container.getAsset().getPageCount();
            selectAllMenuItem.setVisible(!allSelected);
            deselectAllMenuItem.setVisible(allSelected);

            if (allSelected) {
                ThemeTinter.tintMenuItem(deselectAllMenuItem, this);
            } else {
                ThemeTinter.tintMenuItem(selectAllMenuItem, this);
            }
        }
    }

    @Override
    public final void onPageClicked(int page) {
        // A group previews its head. A single CollectionItem is previewed itself, with its page
        // changed in place to the clicked page. Any other container previews as is.
        AssetContainer preview = container;

        if (container instanceof CollectionItemGroup)
            preview = ((CollectionItemGroup) container).head;

        if (container instanceof CollectionItem) {
            preview = (CollectionItem) container;
            ((CollectionItem) preview).setPage(page);
        }

        // The picker context focuses on the clicked page index.
        AssetContext currentContext = new ContentPickerAssetContext(container.getAsset());
        currentContext.focusedIndex = page;

        addToCollectionHelper.setPreview(preview, currentContext);
        addToCollectionHelper.navigate();
    }

    @Override
    public final Loader<List<AssetPages>> onCreateLoader(int id, Bundle args) {
        // A missing container passes a null asset to the loader.
        return new PdfPageCountLoader(this, container != null ? container.getAsset() : null);
    }

    @Override
    public final void onLoadFinished(Loader<List<AssetPages>> loader, List<AssetPages> data) {
        // Pages must be set first, so getItemCount reflects the loaded list before the indices are
        // range-checked.
        pagesAdapter.setPages(data);

        if (!selectedPageIndices.isEmpty()) {
            // restore the previous selection, ignoring indices outside the loaded pages
            int itemCount = pagesAdapter.getItemCount();
            for (Integer index : selectedPageIndices) {
                // With 10 loaded pages, index 9 is applied and index 12 is skipped.
                if (index >= 0 && index < itemCount) {
                    pagesAdapter.selectedItems.put(index, Boolean.TRUE);
                    pagesAdapter.notifyItemChanged(index);
                }
            }
            if (pagesAdapter.selectionCountListener != null)
                pagesAdapter.selectionCountListener.onSelectionCountChanged(pagesAdapter.getSelectedCount());

            // The grid scrolls only when exactly one index was requested.
            if (selectedPageIndices.size() == 1) {
                recyclerView.smoothScrollToPosition(selectedPageIndices.get(0));
            }

            // Cleared so that any further onLoadFinished call adds nothing to the user's current
            // selection.
            selectedPageIndices.clear();
        }
    }

    @Override
    public final void onLoaderReset(Loader<List<AssetPages>> loader) {
    }

    @Override
    public final int getLayoutViewId() {
        // Returns the id of the add menu item.
        return R.id.menu_select_pages_add;
    }

    @Override
    public final ToolTipView getRevealer() {
        // The tip about adding selected pages is built once and reused. It sits below its anchor,
        // with its top padding raised by 10 dp converted to pixels, for example 20 px at density
        // 2.
        if (ftueView == null) {
            ToolTipView.Builder builder = new ToolTipView.Builder(this);
            builder.style = TextStyle.create(this, R.string.ftue_add_selected_pages);
            builder.gravity = Gravity.BOTTOM;
            ftueView = builder.build();
            ftueView.setPadding(ftueView.getPaddingStart(),
                    (int) (ftueView.getPaddingTop() + 10 * getResources().getDisplayMetrics().density),
                    ftueView.getPaddingEnd(),
                    ftueView.getPaddingBottom());
        }
        return ftueView;
    }

    /**
     * Bundle key for the selection saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String ARG_SELECTED_ITEMS = "selected_items";

    /**
     * Identifies the page-list loader started in onCreate.
     */
    private static final int LOADER_ASSET_PAGES = 91;
}
