/*
 * Bottom-sheet screen that takes one or more CollectionItems from its Intent and writes them into
 * a collection the user picks or creates. The items arrive either as an Intent extra or, when any
 * item has annotations, through a serialized temp file named by the "path" extra. The collection
 * list comes from a CollectionPreviewLoader restarted whenever the search query changes, and the
 * adapter calls back here on a pick or on "create new". The write runs on a background task
 * through the lazily built CollectionRepository, then the activity returns RESULT_OK with the
 * collection and items and deletes the temp file. onSaveInstanceState and onDestroy share
 * instanceStateSaved so the temp file survives a recreation.
 */
package com.evleno.content.collections.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.segment.analytics.Properties;
import com.evleno.R;
import com.evleno.content.asset.annotations.AssetAnnotations;
import com.evleno.content.collections.adapters.AddToCollectionAdapter;
import com.evleno.content.collections.model.Collection;
import com.evleno.content.collections.model.CollectionItem;
import com.evleno.storage.PathManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ui.AsyncTaskExecutors;
import app.ui.BaseBottomSheetActivity;
import app.ui.CollectionBundle;
import app.ui.CollectionController;
import app.ui.CollectionDialogs;
import app.ui.CollectionPreviewLoader;
import app.ui.CollectionRepository;
import android.support.v4.content.Loader;
import app.ui.SeparatorItemDecoration;
import app.ui.FileUtils;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.MenuItemCompat;
import app.ui.SafeAsyncTask;
import app.ui.SessionManager;
import app.ui.SpAnalytics;
import app.ui.TextStyle;
import app.ui.ThemeTinter;
import app.ui.ToolTipView;
import app.ui.ToolbarAppBarLayout;
import app.ui.ViewUtils;

public class AddToCollectionActivity extends BaseBottomSheetActivity implements AddToCollectionAdapter.AddToCollectionListener, SearchView.OnQueryTextListener {

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.appbarlayout)
    ToolbarAppBarLayout shadowAppBarLayout;

    /**
     * Items to add; loaded once in onCreate and written as a whole into the chosen collection.
     */
    private ArrayList<CollectionItem> collectionItems;
    private AddToCollectionAdapter adapter;
    /**
     * Temp file holding the serialized items, or null when they came in the Intent itself.
     */
    private String itemsPath;
    private CollectionRepository collectionStore;
    private ToolTipView ftueTooltip;
    private String searchQuery;
    private SearchView searchView;
    /**
     * Non-null once a write has started; addFileToCollection uses it to ignore further picks.
     */
    private AsyncTask loadTask;
    private Dialog dialog;
    private Unbinder unbinder;
    /**
     * Set by onSaveInstanceState and cleared in onResume; while true, onDestroy keeps the temp
     * file so a recreated activity can still read it through the same "path" extra.
     */
    private boolean instanceStateSaved = false;

    private View.OnClickListener searchClickListener;
    private SearchView.OnCloseListener closeListener;

    /**
     * The listeners are built here but only touch adapter and toolbar when fired, which is after
     * onCreate and onCreateOptionsMenu have set those up.
     */
    public AddToCollectionActivity() {
        final AddToCollectionActivity activity = this;
        this.searchClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // While searching, the adapter also offers a "create new" row.
                activity.adapter.showCreateNewOption = true;
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                activity.bottomSheet.behavior.setState(3);
                ThemeTinter.tintToolbar(activity.toolbar, null);
                SpAnalytics.track("Collections: Searched While Adding File");
            }
        };
        this.closeListener = new SearchView.OnCloseListener() {
            @Override
            public final boolean onClose() {
                activity.adapter.showCreateNewOption = false;
                // Clearing the query makes loadCollections pass no args, so the loader returns the
                // full unfiltered list.
                activity.searchQuery = null;
                activity.loadCollections();
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                // Returning false lets SearchView run its own default close handling after this.
                return false;
            }
        };
    }

    public static Intent createIntentForItem(Context context, CollectionItem item) {
        List<CollectionItem> items = new ArrayList<>();
        items.add(item);
        return createIntentForItems(context, items);
    }

    /**
     * Annotated items go to a temp file under the session's tempPath and only the file path
     * travels in the Intent; if the write fails, path is set to null and the list is put in the
     * extras instead.
     */
    public static Intent createIntentForItems(Context context, List<CollectionItem> items) {
        Intent intent = new Intent(context, AddToCollectionActivity.class);
            boolean hasAnnotations = false;
            for (CollectionItem item : items) {
                if (item.hasAnnotations()) {
                    hasAnnotations = true;
                    break;
                }
            }

            ArrayList<CollectionItem> newList = new ArrayList<>(items);

            if (hasAnnotations) {
                PathManager pathManager = SessionManager.getInstance().getPathManager();
                // The name is made unique per call by the current time in milliseconds.
                String fileName = "collection" + System.currentTimeMillis();
                String filePath = pathManager.tempPath + File.separatorChar + fileName;
                boolean fileSaved = FileUtils.writeSerializable(filePath, newList);
                intent.putExtra("path", fileSaved ? filePath : null);
                if (!fileSaved) {
                    intent.putExtra("collection_items", newList);
                }
            } else {
                intent.putExtra("collection_items", newList);
            }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.unbinder = ButterKnife.bind(this);
        // RESULT_CANCELED is the default, so leaving without picking a collection reports a
        // cancel.
        setResult(0);

        this.itemsPath = getIntent().getStringExtra("path");
        this.collectionItems = getIntent().getParcelableArrayListExtra("collection_items");
        // A non-empty path wins over the extra list, since createIntentForItems only fills the
        // extra when no file was written.
        if (!TextUtils.isEmpty(this.itemsPath)) {
            this.collectionItems = (ArrayList) FileUtils.readSerializable(this.itemsPath);
        }
        // Nothing to add: remove any temp file and close at once.
        if (this.collectionItems == null || this.collectionItems.isEmpty()) {
            FileUtils.deleteFile(this.itemsPath);
            finish();
            return;
        }

        // Every item loses its id and EvlenoId before the write, including items taken from an
        // existing collection.
        for (CollectionItem item : collectionItems) {
                item.setId(-1);
                item.setEvlenoId(null);
        }

        initToolbar(false, false);
        // Singular title for one item; for three items the plural string has "{count}" replaced
        // with "3".
        setTitle(this.collectionItems.size() == 1 ? getString(R.string.collection_add_title) : getString(R.string.collection_add_title_items).replace("{count}", String.valueOf(this.collectionItems.size())));
        View titleView = ViewUtils.getTitleTextView(this.toolbar);
        if (titleView != null) {
            // Only the start padding changes, to 8dp turned into pixels with the display density;
            // the other three keep their current values.
            titleView.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, getResources().getDisplayMetrics()), titleView.getPaddingTop(), titleView.getPaddingEnd(), titleView.getPaddingBottom());
        }

        this.adapter = new AddToCollectionAdapter();
        this.adapter.listener = this;
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this,1,false));
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.addOnScrollListener(new ShadowScrollListener());
        this.recyclerView.addItemDecoration(new SeparatorItemDecoration(this, adapter));
        loadCollections();
    }

    /**
     * Synchronized because the background compute() in addFileToCollection also calls it, so the
     * store is created only once.
     */
    public final synchronized CollectionRepository getStore() {
        if (this.collectionStore == null) {
            this.collectionStore = new CollectionController(this);
        }
        return this.collectionStore;
    }

    private void loadCollections() {
        Bundle args = null;
        if (this.searchQuery != null) {
            args = new Bundle();
            args.putString("query", this.searchQuery);
        }
        // restartLoader with the same id drops the previous load, so only results for the latest
        // query reach the adapter; null args mean no filter.
        getSupportLoaderManager().restartLoader(0, args, new SearchLoaderCallbacks());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tooltip is built at most once per activity instance; later resumes reuse the
        // existing one.
        if (this.ftueEnabled && this.ftueTooltip == null) {
            ToolTipView.Builder builder = new ToolTipView.Builder(this);
            builder.anchor = this.toolbar;
            builder.style = TextStyle.create(this, R.string.ftue_create_first);
            builder.gravity = 48;
            this.ftueTooltip = builder.build();
            this.ftueTooltip.handler.sendEmptyMessageDelayed(1, 200);
        }
        // The activity is in the foreground again, so a later destroy should remove the temp file.
        this.instanceStateSaved = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // If the base class declines a menu, no search action is added.
        if (!super.onCreateOptionsMenu(menu)) {
            return false;
        }
        getMenuInflater().inflate(R.menu.add_to_collection_search, menu);
        this.searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        this.searchView.setMaxWidth(this.toolbar.getWidth());
        this.searchView.setOnSearchClickListener(this.searchClickListener);
        this.searchView.setOnCloseListener(this.closeListener);
        this.searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While search is expanded, Up collapses it instead of going to the base handling.
        if (item.getItemId() == android.R.id.home && this.searchView != null && !this.searchView.isIconified()) {
            this.searchView.setIconified(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onCreateNewClick() {
        if (this.ftueEnabled) {
            SpAnalytics.track("Collections FTUE: Clicked New");
        } else {
            // Analytics describe the batch by its first item only; a createdAt above 0 counts as
            // coming from Collections.
            CollectionItem collectionItem = this.collectionItems.get(0);
            Properties properties = new Properties();
            if (collectionItem.isDocument()) {
                properties.put("Document Type", "Entire Document");
            } else {
                properties.put("Document Type", "Pages");
            }
            if (collectionItem.getCreatedAt() > 0) {
                properties.put("Context", "Collections");
            } else {
                properties.put("Context", "Add to Collection");
            }
            SpAnalytics.track("Collections: Started New Collection", properties);
        }
        // The sheet cannot be swiped away while the create dialog is open; the callback makes it
        // hideable again once a collection exists.
        this.bottomSheet.behavior.setHideable(false);
        final AddToCollectionActivity activity = this;
        this.dialog = CollectionDialogs.showCreateCollectionDialog(this, getStore(), new CollectionDialogs.CollectionCreatedListener() {
            @Override
            public final void onCollectionCreated(Collection collection) {
                if (activity.ftueEnabled) {
                    SpAnalytics.track("Collections FTUE: Created New Collection");
                }
                // The new collection is filled only while bottomSheet is still set.
                if (activity.bottomSheet != null) {
                    activity.bottomSheet.behavior.setHideable(true);
                    activity.addFileToCollection(collection, true);
                }
            }
        });
    }

    @Override
    public final void onCollectionClick(Collection collection) {
        addFileToCollection(collection, false);
    }

    private void addFileToCollection(final Collection selected, boolean newCreated) {
        if (!newCreated) {
            SpAnalytics.track("Collections: Selected Existing Collection To Add File");
        }
        // A single write per activity: loadTask is never reset after success, so later taps do
        // nothing until the activity is destroyed.
        if (this.loadTask == null) {
            final AddToCollectionActivity activity = this;
            this.loadTask = AsyncTaskExecutors.executeDefault(new SafeAsyncTask() {
                @Override
                public final Object compute() {
                    // Runs off the main thread and writes the items, annotations included, before
                    // onSuccess touches them.
                    activity.getStore().replaceItems(selected.id, activity.collectionItems);
                    return selected;
                }

                @Override
                public final void onSuccess(Object result) {
                    Collection collection = (Collection) result;
                    for (CollectionItem item : activity.collectionItems) {
                        // Annotations are swapped for an empty AssetAnnotations only after
                        // replaceItems has stored them, so the result Intent carries items without
                        // their annotation data.
                        if (item.hasAnnotations()) {
                            item.setAnnotations(new AssetAnnotations());
                        }
                    }
                    Intent data = new Intent();
                    data.putExtra("result_collection", collection);
                    data.putExtra("result_collection_items", activity.collectionItems);
                    // RESULT_OK with the target collection and the added items for the caller.
                    activity.setResult(-1, data);
                    // The items are stored now, so the temp copy is no longer needed.
                    FileUtils.deleteFile(activity.itemsPath);
                    activity.finish();
                }
            }, new Void[0]);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without a saved state this destroy is final, so the temp file is removed.
        if (!this.instanceStateSaved) {
            FileUtils.deleteFile(this.itemsPath);
        }
        if (this.loadTask != null) {
            // Cancelling with interruption stops a pending result from reaching onSuccess on a
            // destroyed activity.
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        CollectionBundle.dismissAll(this, this.dialog);
        this.unbinder.unbind();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.instanceStateSaved = true;
    }

    @Override
    public final boolean onQueryTextChange(String query) {
        this.searchQuery = query;
        loadCollections();
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        return true;
    }

    /**
     * Feeds loader output into the adapter's state; raw types, so onLoadFinished casts data to
     * CollectionBundle.
     */
    final class SearchLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private AddToCollectionActivity activity;

        SearchLoaderCallbacks() {
            this.activity = AddToCollectionActivity.this;
        }

        @Override
        public final void onLoadFinished(Loader loader, Object data) {
            CollectionBundle collectionBundle = (CollectionBundle) data;
            AddToCollectionAdapter addToCollectionAdapter = this.activity.adapter;
            addToCollectionAdapter.state = collectionBundle;
            addToCollectionAdapter.notifyDataSetChanged();
        }

        @Override
        public final Loader<CollectionBundle> onCreateLoader(int id, Bundle args) {
            String searchQuery = null;
            if (args != null) {
                searchQuery = args.getString("query");
            }
            return new CollectionPreviewLoader(this.activity, searchQuery);
        }

        @Override
        public final void onLoaderReset(Loader loader) {
            // Drops the adapter's reference to data the loader no longer holds.
            AddToCollectionAdapter addToCollectionAdapter = this.activity.adapter;
            addToCollectionAdapter.state = null;
            addToCollectionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Tracks a running scroll offset to show the app-bar shadow only when the list is scrolled
     * away from the top.
     */
    final class ShadowScrollListener extends RecyclerView.OnScrollListener {
        private AddToCollectionActivity activity;
        private int scrollOffset = 0;

        private ShadowScrollListener() {
            this.activity = AddToCollectionActivity.this;
        }

        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // dy is positive when scrolling down, so scrolling down 120 and back up 120 returns
            // the sum to 0 and hides the shadow.
            this.scrollOffset += dy;
            this.activity.shadowAppBarLayout.setShadow(this.scrollOffset > 0);
        }
    }
}
