/*
 * Shows one collection's items in a grid, loads them through a loader keyed by the collection id,
 * and lets the user rename, delete, duplicate, share or select them. onCreate builds the adapter
 * from the "collection" argument, and onCreateView attaches it, starts the loader and creates the
 * selection controller that onDestroyView finishes and clears. State is shared across methods:
 * selection lives in the adapter's selectionMode and selectedItems, the action mode in
 * selectionController, the current dialog in dialog, and the outdated-item count behind the info
 * bar in outdatedItemCount. Store writes run in SafeAsyncTask instances through a store that
 * getCollectionStore creates lazily and onPause closes.
 */
package com.evleno.content.collections.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.segment.analytics.Properties;
import com.evleno.R;
import com.evleno.content.asset.model.CollectionAssetContext;
import com.evleno.content.collections.activities.AddToCollectionActivity;
import com.evleno.content.collections.model.Collection;
import com.evleno.content.collections.model.CollectionItem;
import com.evleno.content.collections.model.CollectionItemGroup;
import com.evleno.content.picker.model.ContentPickerItem;
import com.evleno.exceptions.AssetExpiredException;
import com.evleno.exceptions.AssetNotAvailableException;
import com.evleno.exceptions.ContentPickerItemsInvalidException;
import com.evleno.share.activities.ShareActivity;
import com.evleno.share.model.EvlenoShare;
import com.evleno.sync.download.DownloadRequest;

import java.util.ArrayList;
import java.util.List;

import android.support.v7.view.ActionMode;
import android.support.v4.app.FragmentActivity;
import app.ui.AnnouncementSyncJob;
import app.ui.AppHelper;
import app.ui.AsyncTaskExecutors;
import app.ui.BaseActivity;
import app.ui.BaseAssetFragment;
import app.ui.BaseListAdapter;
import app.ui.CollectionController;
import app.ui.CollectionDialogs;
import app.ui.CollectionItemLoader;
import app.ui.CollectionItemsAdapter;
import app.ui.CollectionRepository;
import app.ui.CollectionSyncController;
import android.support.v7.app.AppCompatActivity;
import app.ui.ConfirmDialog;
import android.support.v4.content.Loader;
import app.ui.ContentPickerValidator;
import app.ui.ThumbnailIcons;
import app.ui.DialogConfig;
import app.ui.CollectionBundle;
import app.ui.DownloadService2;
import app.ui.DownloadStatusReport;
import app.ui.EditTextDialog;
import app.ui.EditTextDialogBuilder;
import app.ui.InfoDialog;
import android.support.v4.app.LoaderManager;
import app.ui.Navigator;
import app.ui.SafeAsyncTask;
import app.ui.SelectionActionModeCallback;
import app.ui.SelectionModeCallback;
import app.ui.V3ApiClient;
import app.ui.SessionManager;
import app.ui.SpAnalytics;
import app.ui.TextHelper;
import app.ui.TextSink;
import app.ui.DragDropCallback;
import android.support.v7.widget.helper.ItemTouchHelper;
import app.ui.UpdateActivity;
import app.ui.WarningDialog;

/**
 * Registered as the adapter's selection listener in onCreate and passed to
 * SelectionActionModeCallback in onCreateView, so item taps, selection changes and action-mode
 * menu events all come back to this fragment.
 */
public class CollectionFragment extends BaseAssetFragment implements CollectionItemsAdapter.SelectionListener, SelectionModeCallback {
    /**
     * ButterKnife fills these views in onCreateView and clears them again on unbind in
     * onDestroyView, which is why the loader callback and the bar handling check them for null
     * before use.
     */
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.barView)
    RelativeLayout barview;
    @BindView(R.id.barviewAction)
    TextView barviewAction;
    @BindView(R.id.barviewMessage)
    TextView barviewMessage;

    /**
     * Created in onCreateView and set to null in onDestroyView; its actionMode and selectionActive
     * fields are read and reset in many places, and the paths that use it without a check depend
     * on the view being alive.
     */
    protected SelectionActionModeCallback selectionController;

    private Unbinder unbinder;
    /**
     * Created on first use by getCollectionStore and closed in onPause.
     */
    private CollectionRepository collectionStore;
    /**
     * Read from the fragment arguments in onCreate; its id keys the loader and every store call,
     * itemCount feeds the analytics, and displayName is updated after a successful rename.
     */
    Collection collection;
    private CollectionItemsAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Holds the last dialog built by the rename, delete, duplicate and outdated-item flows, so
     * CollectionBundle.dismissAll can close it before a new one is built or once background work
     * finishes.
     */
    AlertDialog dialog;

    private boolean refreshPending = false;
    /**
     * Number of individual items, group heads and their others alike, whose asset id is outdated;
     * the loader sets it, onItemClick lowers it after a successful refresh, and updateInfoBar
     * turns it into the bar text.
     */
    int outdatedItemCount;

    private boolean actionModeActive = false;

    /**
     * Walks every item of every group and asks a new CollectionSyncController to refresh each
     * outdated one; a null result marks a failed refresh. After the first failure the flag stays
     * true, so showOutdatedItemsDialog runs for that item and every later one, and each call
     * dismisses the previous dialog first. The bar is hidden afterwards whatever the outcome.
     */
    private View.OnClickListener barClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean outdatedFound = false;
            for (CollectionItemGroup group : adapter.items) {
                for (CollectionItem item : group.getItems()) {
                    // The && short-circuits, so a refresh is only tried for items that report an
                    // outdated asset id; the refreshed item is not kept here and only a null
                    // return counts.
                    if (item.hasOutdatedAssetId() && new CollectionSyncController(getContext(), SessionManager.getInstance(), V3ApiClient.getInstance()).refreshOutdatedItem(item) == null) {
                        outdatedFound = true;
                    }
                    if (outdatedFound) {
                        showOutdatedItemsDialog();
                    }
                }
            }

            // The view may already be unbound, so the bar is only touched when it is non-null and
            // not already gone.
            if (barview != null && barview.getVisibility() != View.GONE) {
                barview.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        canAddToCollections = false;
        collection = getArguments().getParcelable("collection");
        adapter = new CollectionItemsAdapter();
        // Selection events from the adapter come back through SelectionListener, while
        // SelectionCallbacks handles drag start and persisting the new order.
        adapter.selectionListener = this;
        adapter.listener = new SelectionCallbacks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The column count is a resource, so it can differ between configurations;
        // onConfigurationChanged applies the same lookup again.
        int gridColumnCount = getResources().getInteger(R.integer.grid_column_count);
        recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), gridColumnCount));
        recyclerView.setAdapter(adapter);
        // This local shadows the field but holds the same instance just set on the RecyclerView,
        // and the drag callback moves items inside it.
        CollectionItemsAdapter adapter = (CollectionItemsAdapter) recyclerView.getAdapter();
        DragDropCallback callback = new DragDropCallback(adapter) {
            @Override
            public int getMovementFlags(RecyclerView.ViewHolder viewHolder) {
                // drag in all four directions, no swipe
                return 983055;
            }

            // Long-press drag is off, so a drag only starts when the adapter calls onItemClear and
            // that calls itemTouchHelper.startDrag.
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return true;
            }
        };
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        LoaderManager loaderManager = getLoaderManager();
        // initLoader reuses a loader already registered under this id, so when the view is rebuilt
        // the last loaded list is delivered again rather than queried anew.
        loaderManager.initLoader(81, null, new CollectionLoaderCallbacks());

        // action mode
        selectionController = new SelectionActionModeCallback((AppCompatActivity) getActivity(), this);
        barviewAction.setOnClickListener(barClickListener);
        return view;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Every resume schedules the weekly announcement sync and reports the screen view to
        // analytics.
        AnnouncementSyncJob.Scheduler.scheduleWeeklySync();
        SpAnalytics.screen(10);
    }

    @Override
    public void onDestroyView() {
        // The action mode is finished and the flag cleared before the views are unbound, so the
        // action-mode bar does not outlive the fragment's view; clearing selectionController
        // afterwards is why later null checks on it exist.
        if (selectionController != null) {
            selectionController.selectionActive = false;
            if (selectionController.actionMode != null) {
                selectionController.actionMode.finish();
                selectionController.actionMode = null;
            }
            selectionController = null;
        }
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The store is closed on every pause, and the collection size is reported as the user
        // leaves the screen.
        if (collectionStore != null) {
            collectionStore.close();
        }

        Properties p = new Properties();
        p.put("Collection Size", collection.itemCount);
        SpAnalytics.track("Collections: Stopped Viewing Collection", p);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int gridColumnCount = getResources().getInteger(R.integer.grid_column_count);
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager.getSpanCount() != gridColumnCount) {
            layoutManager.setSpanCount(gridColumnCount);
        }
    }

    @Override
    public final void addOptionsMenuItems(Menu menu, MenuInflater menuInflater) {
        super.addOptionsMenuItems(menu, menuInflater);
        menuInflater.inflate(R.menu.collection, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int collectionSize = collection.itemCount;

        if (item.getItemId() == R.id.menu_collection_rename) {
            // Rename is refused while a collection sync runs: only a crash-log line is written,
            // but the analytics event is still sent and true returned.
            if (CollectionSyncController.isSyncing()) {
                Crashlytics.log("Trying to rename collection items but was still syncing");
            } else {
                CollectionBundle.dismissAll(getActivity(), dialog);
                DialogConfig dialogConfig = new DialogConfig(getActivity());
                // The initializer fills the field with the current display name and selects all of
                // it, so typing replaces the whole name.
                final EditTextDialogBuilder builder = new EditTextDialog(dialogConfig.activity, dialogConfig.themeRes)
                        .setInitializer(new EditTextDialogBuilder.TextInitializer() {
                            @Override
                            public void initialize(EditText editText) {
                                editText.setText(collection.displayName);
                                editText.setSelection(0, collection.displayName.length());
                            }
                        })
                        .setNegativeButton(android.R.string.cancel)
                        .setButtonText(android.R.string.ok)
                        .setTitleId(R.string.collection_menu_rename);
                builder.setListener(new ThumbnailIcons() {
                    @Override
                    public boolean onPositiveClick(DialogInterface dialogInterface) {
                        EditText editText = builder.getEditText();
                        final String newName = editText.getText().toString();
                        // An empty name only shows an inline error; nothing is saved and the
                        // dialog stays up.
                        if (TextUtils.isEmpty(newName)) {
                            editText.setError(getString((R.string.collection_error_rename)));
                        } else {
                            // The field is disabled so the text cannot change while the rename
                            // task runs.
                            editText.setEnabled(false);
                            SafeAsyncTask<Boolean> renameTask = new SafeAsyncTask<Boolean>() {
                                @Override
                                public Boolean compute() {
                                    return getCollectionStore().renameCollection(collection.id, newName);
                                }

                                @Override
                                public void onSuccess(Boolean result) {
                                    // A null or false result leaves the local name and toolbar
                                    // unchanged, but the dialog is still dismissed below.
                                    if (result != null && result) {
                                        collection.displayName = newName;
                                        // The toolbar title is only updated when the host activity
                                        // implements TextSink.
                                        if (getActivity() instanceof TextSink) {
                                            ((TextSink) getActivity()).setToolbarTitle(newName);
                                        }
                                    }
                                    CollectionBundle.dismissAll(getActivity(), dialog);
                                }
                            };
                            AsyncTaskExecutors.executeDefault(renameTask, new Void[0]);
                        }
                        return false;
                    }
                });
                // Stored in the field so the next dismissAll call, or this task's onSuccess, can
                // close it.
                dialog = builder.create();
            }

            Properties properties = new Properties();
            properties.put("Collection Size", collectionSize);
            properties.put("Action", "Rename");
            SpAnalytics.track("Collections: Performed Overflow Action", properties);

            return true;
        } else if (item.getItemId() == R.id.menu_collection_delete) {
            CollectionBundle.dismissAll(getActivity(), dialog);
            DialogConfig dialogConfig = new DialogConfig(getActivity());
            // Confirmation for removing the whole collection; the confirmed path deletes it in the
            // background and then finishes the host activity.
            dialog = new ConfirmDialog(dialogConfig.activity, dialogConfig.themeRes).clearButtons().setMessageId(R.string.collection_remove_confirm)
                    .setPositiveText(R.string.remove).setNegativeButton(android.R.string.cancel).setIconRes(-1)
                    .setListener(new ThumbnailIcons() {
                        @Override
                        public boolean onPositiveClick(DialogInterface dialogInterface) {
                            AsyncTaskExecutors.executeDefault(new SafeAsyncTask<Void>() {
                                @Override
                                public Void compute() {
                                    getCollectionStore().removeCollection(collection.id);
                                    return null;
                                }

                                @Override
                                public void onSuccess(Void result) {
                                    // Once the collection is gone the activity is finished,
                                    // because nothing remains to show.
                                    CollectionBundle.dismissAll(getActivity(), dialog);
                                    getActivity().finish();
                                }
                            }, new Void[0]);
                            return false;
                        }
                    }).create();

            Properties properties = new Properties();
            properties.put("Collection Size", collectionSize);
            properties.put("Action", "Delete");
            SpAnalytics.track("Collections: Performed Overflow Action", properties);

            return true;
        } else if (item.getItemId() == R.id.menu_collection_duplicate) {
            CollectionBundle.dismissAll(getActivity(), dialog);
            // The placeholder's "{name}" token is replaced with the display name; if the
            // placeholder were "{name} copy" and the name "Sales", the field would start as "Sales
            // copy", fully selected.
            final String placeholder = getString(R.string.collection_duplicate_placeholder);
            final String duplicateName = placeholder.replace("{name}", collection.displayName);
            DialogConfig dialogConfig = new DialogConfig(getActivity());
            final EditTextDialogBuilder builder = new EditTextDialog(dialogConfig.activity, dialogConfig.themeRes)
                    .setInitializer(new EditTextDialogBuilder.TextInitializer() {
                        @Override
                        public void initialize(EditText editText) {
                            editText.setText(duplicateName);
                            editText.selectAll();
                        }
                    })
                    .setButtonText(android.R.string.ok)
                    .setTitleId(R.string.collection_menu_duplicate);
            builder.setListener(new ThumbnailIcons() {
                @Override
                public boolean onPositiveClick(DialogInterface dialogInterface) {
                    EditText editText = builder.getEditText();
                    final String newName = editText.getText().toString();
                    if (TextUtils.isEmpty(newName)) {
                        editText.setError(getString((R.string.collection_error_rename)));
                    } else {
                        AsyncTaskExecutors.executeDefault(new SafeAsyncTask<Collection>() {
                            @Override
                            public Collection compute() {
                                // duplicateCollection returns the new Collection, which onSuccess
                                // hands to the Navigator before finishing the current activity.
                                return getCollectionStore().duplicateCollection(collection.id, newName);
                            }

                            @Override
                            public void onSuccess(Collection result) {
                                CollectionBundle.dismissAll(getActivity(), dialog);
                                Navigator navigator = new Navigator(CollectionFragment.this);
                                navigator.collection = result;
                                navigator.navigate();
                                getActivity().finish();
                            }
                        }, new Void[0]);
                    }
                    return false;
                }
            });
            dialog = builder.create();

            Properties properties = new Properties();
            properties.put("Collection Size", collectionSize);
            properties.put("Action", "Duplicate");
            SpAnalytics.track("Collections: Performed Overflow Action", properties);

            return true;
        } else if (item.getItemId() == R.id.menu_collection_share) {
            // Shares the whole collection, with its name as the message and its display name as
            // the subject; an empty or missing list shares nothing, but the analytics event is
            // still sent.
            List<CollectionItemGroup> items = adapter.items;
            if (items != null && !items.isEmpty()) {
                shareItems(items, collection.name, collection.displayName);
            }
            // The host must be a BaseActivity; its ftueEnabled flag picks a different event name
            // and skips the activity-context properties.
            if (((BaseActivity)getActivity()).ftueEnabled) {
                SpAnalytics.track("Collections FTUE: Started Sharing Collection");
            } else {
                FragmentActivity holder = getActivity();
                Properties p = new Properties();
                p.put("Collection Size", collectionSize);
                AppHelper.putActivityContext(p, holder);
                SpAnalytics.track("Collections: Started Sharing Collection", p);
            }
            return true;
        } else if (item.getItemId() == R.id.menu_collection_select) {
            // Turns on selection mode with an empty selection and redraws every cell so selection
            // state shows.
            if (!adapter.selectionMode) {
                adapter.selectionMode = true;
                adapter.selectedItems.clear();
                adapter.notifyDataSetChanged();
            }
            if (selectionController.actionMode == null) {
                // selectionActive is set to false here, unlike in onSelectionModeStarted, so when
                // the selection count later drops to 0 onSelectionCountChanged only resets the
                // title instead of leaving select mode.
                selectionController.selectionActive = false;
                selectionController.actionMode = selectionController.activity.startSupportActionMode(selectionController);
            }

            Properties p = new Properties();
            p.put("Collection Size", collectionSize);
            SpAnalytics.track("Collections: Entered Select Mode", p);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onItemClick(CollectionItemGroup group) {
        CollectionItem item = group.head;
        if (item.hasOutdatedAssetId()) {
            CollectionSyncController controller = new CollectionSyncController(getContext(), SessionManager.getInstance(), V3ApiClient.getInstance());
            CollectionItem updated = controller.refreshOutdatedItem(item);
            if (updated == null) {
                showOutdatedItemsDialog();
                return;
            } else {
                item = updated;
                --outdatedItemCount;
                updateInfoBar();
            }
        }

        // The context carries the collection id with the item, so the asset screen knows which
        // collection it was opened from.
        CollectionAssetContext assetContext = new CollectionAssetContext(collection.id, item);

        try {
            Bundle extras = new Bundle();
            extras.putString("coming_from", "Collection");
            Navigator navigator = new Navigator(this);
            navigator.setAsset(item.getAsset());
            navigator.container = item;
            navigator.assetTitle = item.getAssetDisplayName();
            navigator.assetContext = assetContext;
            // The "coming_from" extra is merged into any extras the Navigator already has rather
            // than replacing them.
            if (navigator.extras == null) {
                navigator.extras = extras;
            } else {
                navigator.extras.putAll(extras);
            }
            navigator.navigate();
        } catch (final AssetExpiredException e) {
            DialogConfig dialogConfig = new DialogConfig((AppCompatActivity) getActivity());
            new WarningDialog(dialogConfig.activity, dialogConfig.themeRes)
                    .setTitleId(R.string.asset_expired_title).setMessageId(R.string.asset_expired_message).create();
        } catch (final AssetNotAvailableException e) {
            DialogConfig dialogConfig = new DialogConfig((AppCompatActivity) getActivity());
            new WarningDialog(dialogConfig.activity, dialogConfig.themeRes)
                    .setTitleId(R.string.content_unavailable_title).setMessageId(R.string.content_unavailable_message).create();
        }
    }


    /**
     * Feeds loaded groups into the adapter and derives the empty-state view, grid visibility and
     * outdated count from them.
     */
    final class CollectionLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<CollectionItemGroup>> {
        private CollectionFragment fragment = CollectionFragment.this;

        @Override
        public Loader<List<CollectionItemGroup>> onCreateLoader(int id, Bundle args) {
            // The loader is created for this fragment's collection id.
            return new CollectionItemLoader(fragment.getContext(), fragment.collection.id);
        }

        @Override
        public void onLoadFinished(Loader<List<CollectionItemGroup>> loader, List<CollectionItemGroup> data) {
            // After the adapter takes the new list, exactly one of the empty view and the grid is
            // made visible, based on whether the adapter ends up with zero items.
            fragment.adapter.setItems(data);
            boolean showEmpty = fragment.adapter.getItemCount() == 0;
            int newVisibility = showEmpty ? View.VISIBLE : View.GONE;
            if (fragment.emptyView != null && fragment.emptyView.getVisibility() != newVisibility) {
                fragment.emptyView.setVisibility(newVisibility);
            }
            newVisibility = showEmpty ? View.GONE : View.VISIBLE;
            if (fragment.recyclerView != null && fragment.recyclerView.getVisibility() != newVisibility) {
                fragment.recyclerView.setVisibility(newVisibility);
            }

            // Counts heads and their others separately: a head that is outdated plus one outdated
            // other in the same group adds 2.
            int outdated = 0;
            for (CollectionItemGroup group : data) {
                if (group.head.hasOutdatedAssetId()) {
                    ++outdated;
                }
                for (CollectionItem other : group.others) {
                    if (other.hasOutdatedAssetId()) {
                        ++outdated;
                    }
                }
            }
            fragment.outdatedItemCount = outdated;
            fragment.updateInfoBar();

            int viewVisibility = fragment.outdatedItemCount > 0 ? View.VISIBLE : View.GONE;
            if (fragment.barview != null && fragment.barview.getVisibility() != viewVisibility) {
                fragment.barview.setVisibility(viewVisibility);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<CollectionItemGroup>> loader) {
            // Clears the adapter's data when the loader is reset.
            fragment.adapter.setItems(null);
        }
    }

    /**
     * Adapter callbacks for drag start and reordering.
     */
    final class SelectionCallbacks implements BaseListAdapter.ItemListener<CollectionItemGroup> {
        @Override
        public void onItemClear(RecyclerView.ViewHolder viewHolder) {
            // Because long-press drag is disabled, this call is how a drag of the given cell
            // starts.
            itemTouchHelper.startDrag(viewHolder);
        }

        @Override
        public void onItemsChanged(final List<CollectionItemGroup> items) {
            refreshPending = false;

            int size = 0;
            for (CollectionItemGroup group : items) {
                size += group.others.size() + 1;
            }

            final long[] ids = new long[size];

            int i = 0;
            for (CollectionItemGroup group : items) {
                ids[i++] = group.head.getId();
                for (CollectionItem other : group.others) {
                    ids[i++] = other.getId();
                }
            }

            AsyncTaskExecutors.executeDefault(new SafeAsyncTask<Void>() {
                @Override
                public Void compute() {
                    getOuter().getCollectionStore().addItems(getOuter().collection.id, ids);
                    return null;
                }
            }, new Void[0]);

            SpAnalytics.track("Collections: Re-ordered item");
        }

        /**
         * Lets the anonymous task reach the enclosing fragment's store and collection.
         */
        final CollectionFragment getOuter() {
            return CollectionFragment.this;
        }
    }

    /**
     * Synchronized on the fragment, so two first calls cannot each create a controller; once
     * created, the same instance is returned.
     */
    final synchronized CollectionRepository getCollectionStore() {
        if (collectionStore == null) {
            Context context = getContext();
            collectionStore = new CollectionController(context);
        }
        return collectionStore;
    }

    @Override
    public final void onSelectionModeStarted() {
        if (!adapter.selectionMode) {
            adapter.selectionMode = true;
            adapter.selectedItems.clear();
        }
        if (selectionController.actionMode == null) {
            selectionController.selectionActive = true;
            selectionController.actionMode = selectionController.activity.startSupportActionMode(selectionController);
        }

        Properties p = new Properties();
        p.put("Collection Size", collection.itemCount);
        SpAnalytics.track("Collections: Entered Select Mode", p);
    }

    @Override
    public final void onSelectionCountChanged(int selectedCount) {
        if (selectionController != null) {
            if (selectedCount == 0) {
                if (selectionController.selectionActive) {
                    Properties p = new Properties();
                    p.put("Collection Size", collection.itemCount);
                    SpAnalytics.track("Collections: Exited Select Mode", p);

                    if (adapter.selectionMode) {
                        adapter.selectionMode = false;
                        adapter.selectedItems.clear();
                        adapter.notifyDataSetChanged();
                    }
                    selectionController.selectionActive = false;
                    if (selectionController.actionMode != null) {
                        selectionController.actionMode.finish();
                        selectionController.actionMode = null;
                    }
                } else {
                    String title = getContext().getString(R.string.select_items);
                    if (selectionController.actionMode != null) {
                        selectionController.actionMode.setTitle(title);
                    }
                }
            } else {
                String title = getContext().getString(R.string.catalog_items_selected, selectedCount);
                if (selectionController.actionMode != null) {
                    selectionController.actionMode.setTitle(title);
                }
            }
        }
    }

    @Override
    public final boolean isAllSelected() {
        return adapter != null && adapter.selectedItems.size() == adapter.items.size();
    }

    @Override
    public final void clearSelection() {
        if (!inActionMode) {
            // don't count if this happens because the action is launched
            int collectionSize = collection.itemCount;

            Properties p = new Properties();
            p.put("Collection Size", collectionSize);
            SpAnalytics.track("Collections: Exited Select Mode", p);
        }

        // Selection mode is switched off and cleared only when it is on, so repeat calls do not
        // redraw the grid.
        if (adapter.selectionMode) {
            adapter.selectionMode = false;
            adapter.selectedItems.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onPrepareActionMenu(ActionMode mode, Menu menu) {
        // The action-mode menu is inflated, then its icons are forced to show.
        mode.getMenuInflater().inflate(R.menu.collection_actionmode, menu);
        AppHelper.forceMenuIconsVisible(menu);
    }

    /**
     * True if it was chosen from any of the action menu items, so that clearSelection() shouldn't track stats again
     */
    private boolean inActionMode = false;

    @Override
    public final boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        boolean result = true;
        inActionMode = true;
        int collectionSize = collection.itemCount;

        int id = item.getItemId();
        // Selected groups are keyed by their head id, so running select all again overwrites
        // entries instead of duplicating them, and the title shows the number of groups.
        if (id == R.id.menu_actionmode_select_all) {
            List<CollectionItemGroup> items = adapter.items;
            for (CollectionItemGroup group : items) {
                adapter.selectedItems.put(group.head.getId(), group);
            }
            adapter.notifyDataSetChanged();

            if (selectionController != null) {
                String title = getContext().getString(R.string.catalog_items_selected, items.size());
                if (selectionController.actionMode != null) {
                    selectionController.actionMode.setTitle(title);
                }
            }
            if (selectionController.actionMode != null) {
                selectionController.actionMode.invalidate();
            }

            Properties p = new Properties();
            p.put("Collection Size", collectionSize);
            p.put("Action", "Select All");
            SpAnalytics.track("Collections: Performed Select Mode Action", p);
        } else if (id == R.id.menu_actionmode_deselect_all) {
            resetSelection();
            if (selectionController.actionMode != null) {
                selectionController.actionMode.invalidate();
            }

            Properties p = new Properties();
            p.put("Collection Size", collectionSize);
            p.put("Action", "Deselect All");
            SpAnalytics.track("Collections: Performed Select Mode Action", p);
        } else if (id == R.id.menu_actionmode_add_to_collection) {
            // The selected groups are flattened into items; once the dialog reports them added,
            // AddToCollectionActivity opens with request code 2048 and the action mode ends.
            final List<CollectionItem> items = CollectionItemGroup.flattenItems(getSelectedGroups());
            CollectionDialogs.addItemsToCollection((AppCompatActivity) getActivity(), mode, items, new CollectionDialogs.ItemsAddedCallback() {
                @Override
                public void onItemsAdded(ActionMode mode, List<CollectionItem> items) {
                    Intent intent = AddToCollectionActivity.createIntentForItems(getContext(), items);
                    Navigator navigator = new Navigator(CollectionFragment.this);
                    navigator.toolbarAbsent = true;
                    navigator.pendingIntent = intent;
                    navigator.requestCode = 2048;
                    navigator.navigate();
                    selectionController.selectionActive = false;
                    if (selectionController.actionMode != null) {
                        selectionController.actionMode.finish();
                        selectionController.actionMode = null;
                    }
                }
            });

            Properties p = new Properties();
            p.put("Collection Size", collectionSize);
            p.put("Action", "Add to Collection");
            SpAnalytics.track("Collections: Performed Select Mode Action", p);

        } else if (id == R.id.menu_actionmode_delete) {
            // Deleting is refused while a sync runs; only a crash-log line is written, and the
            // analytics event below is still sent.
            if (CollectionSyncController.isSyncing()) {
                Crashlytics.log("Trying to delete collection items but was still syncing");
            } else {
                final List<CollectionItemGroup> groups = getSelectedGroups();
                if (!groups.isEmpty()) {
                    // Counts items, not groups: one group with two others gives 3, so the plural
                    // message with {count} = 3 is used; the single-name message only appears for
                    // one group with no others.
                    int count = 0;
                    for (CollectionItemGroup group : groups) {
                        count += group.others.size() + 1;
                    }
                    String message;
                    if (count > 1) {
                        message = getString(R.string.collection_items_selected_remove_confirm).replace("{count}", String.valueOf(count));
                    } else {
                        String name = groups.get(0).head.getAssetDisplayName();
                        message = getString(R.string.collection_item_remove_confirm).replace("{name}", name);
                    }
                    DialogConfig dialogConfig = new DialogConfig(getActivity());
                    new ConfirmDialog(dialogConfig.activity, dialogConfig.themeRes)
                            .setTitle(getString(R.string.collection_item_remove_title))
                            .setPositiveText(R.string.delete).setIconRes(-1)
                            .setMessage(message)
                            .setListener(new ThumbnailIcons() {
                                @Override
                                public boolean onPositiveClick(DialogInterface dialog) {
                                    AsyncTaskExecutors.executeDefault(new SafeAsyncTask<Void>() {
                                        @Override
                                        public Void compute() {
                                            // The ids are rebuilt from the groups captured when
                                            // the action was tapped, so later changes to the
                                            // adapter's selection do not alter what gets removed.
                                            int count = 0;
                                            for (CollectionItemGroup group : groups) {
                                                count += group.others.size() + 1;
                                            }
                                            long[] ids = new long[count];
                                            count = 0;
                                            for (CollectionItemGroup group : groups) {
                                                ids[count++] = group.head.getId();
                                                for (CollectionItem item : group.others) {
                                                    ids[count++] = item.getId();
                                                }
                                            }
                                            getCollectionStore().removeItems(collection.id, ids);
                                            return null;
                                        }

                                        @Override
                                        public void onSuccess(Void result) {
                                            selectionController.selectionActive = false;
                                            if (selectionController.actionMode != null) {
                                                selectionController.actionMode.finish();
                                                selectionController.actionMode = null;
                                            }
                                        }
                                    }, new Void[0]);

                                    return true;
                                }
                            }).create();
                }
            }

            // The size reported is the collection's item count minus the number of selected
            // groups, taken before the removal finishes: 10 items with 2 groups selected gives 8.
            int updatedSize = collectionSize - getSelectedGroups().size();
            Properties p = new Properties();
            p.put("Collection Size", updatedSize);
            p.put("Action", "Delete");
            SpAnalytics.track("Collections: Performed Select Mode Action", p);

        } else if (id == R.id.menu_actionmode_download) {
            // Only items whose assets still need downloading are kept. With 5 items of which 2
            // need downloading, availableCount is 3 and total is 5, filling {count} and {total} in
            // the title.
            ArrayList<CollectionItemGroup> selectedGroups = getSelectedGroups();
            DownloadStatusReport report = new DownloadStatusReport(getContext());
            List<CollectionItem> items = CollectionItemGroup.flattenItems(selectedGroups);
            final List<CollectionItem> selected = new ArrayList<>();
            for (CollectionItem item1 : items) {
                if (report.needsDownload(item1.getAsset())) {
                    selected.add(item1);
                }
            }
            int availableCount = items.size() - selected.size();
            int total = items.size();
            report.message = report.context.getString(R.string.collection_download_error)
                    .replace("{count}", String.valueOf(availableCount))
                    .replace("{total}", String.valueOf(total));

            // When the report builds a message, the download waits for the user to confirm;
            // otherwise it starts at once with the items that need downloading.
            if (report.buildMessage()) {
                DialogConfig dialogConfig = new DialogConfig((AppCompatActivity) getActivity());
                new ConfirmDialog(dialogConfig.activity, dialogConfig.themeRes)
                        .setTitle(report.message).setPositiveText(R.string.login_continue)
                        .setMessage(report.messageBuilder.toString())
                        .setListener(new ThumbnailIcons() {
                            @Override
                            public boolean onPositiveClick(DialogInterface dialog) {
                                downloadItems(selected);
                                return true;
                            }
                        }).create();
            } else {
                downloadItems(selected);
            }
            Properties p = new Properties();
            p.put("Collection Size", collectionSize);
            p.put("Action", "Download");
            SpAnalytics.track("Collections: Performed Select Mode Action", p);
        } else if (id == R.id.menu_actionmode_share) {
            shareSelectedItems();
        }
        else
        {
            result = false;
            inActionMode = false;
        }
        return result;
    }

    /**
     * With 0 outdated items the bar is hidden and nothing else changes; 1 uses the singular text,
     * and any other count is formatted into the plural text. The message view and barview are used
     * without a null check, so this must only run while the view is bound.
     */
    private void updateInfoBar() {
        switch (outdatedItemCount) {
            case 0:
                if (barview != null && barview.getVisibility() != View.GONE) {
                    barview.setVisibility(View.GONE);
                }
                return;
            case 1:
                barviewMessage.setText(getString(R.string.information_bar_one));
                break;
            default:
                barviewMessage.setText(getString(R.string.information_bar_multiple, outdatedItemCount));
                break;
        }
        View viewToUpdate = barview;
        int viewVisibility = outdatedItemCount > 0 ? View.VISIBLE : View.GONE;
        if (viewToUpdate != null && viewToUpdate.getVisibility() != viewVisibility) {
            viewToUpdate.setVisibility(viewVisibility);
        }
        // Brought to the front so the bar draws above the grid.
        barview.bringToFront();
    }

    /**
     * The previous dialog is closed first; confirming starts UpdateActivity and finishes the
     * current activity.
     */
    private void showOutdatedItemsDialog() {
        CollectionBundle.dismissAll(getActivity(), dialog);

        DialogConfig dialogConfig = new DialogConfig((AppCompatActivity) getActivity());
        dialog = new ConfirmDialog(dialogConfig.activity, dialogConfig.themeRes).setTitleId(R.string.collection_outdated_files_update_content_required_title)
                .setMessageId(R.string.collection_outdated_files_update_content_required_message).setPositiveText(R.string.update_content)
                .setListener(new ThumbnailIcons() {
                    @Override
                    public boolean onPositiveClick(DialogInterface dialog) {
                        UpdateActivity.start((AppCompatActivity) getActivity());
                        ((AppCompatActivity) getActivity()).finish();
                        return true;
                    }
                }).create();
    }

    /**
     * Does nothing without a selection, and passes null message and subject so the share's own
     * defaults stay.
     */
    private void shareSelectedItems() {
        final ArrayList<CollectionItemGroup> selected = getSelectedGroups();
        if (selected.isEmpty()) {
            return;
        }
        shareItems(selected, null, null);
    }

    /**
     * Builds one picker item per group and validates them. If validation passes, sharing starts at
     * once. If it throws, the share keeps only the valid items: with none valid, a warning is
     * shown and nothing is shared; otherwise the user confirms before sharing the valid subset.
     */
    private void shareItems(final List<CollectionItemGroup> selected, final String message, final String subject) {
        final EvlenoShare share = new EvlenoShare();
        // Empty strings are not assigned, so whatever message and subject EvlenoShare starts with
        // is kept.
        if (!TextHelper.isEmpty(message)) {
            share.message = message;
        }
        if (!TextHelper.isEmpty(subject)) {
            share.subject = subject;
        }

        for (CollectionItemGroup group : selected) {
            ContentPickerItem pickerItem = group.createContentPickerItem();
            share.items.add(pickerItem);
        }

        try {
            ContentPickerValidator.validateItems(getResources(), share.items);
            // validated without errors or with warnings, so share is possible
            startShareActivity(share);
        } catch (
                ContentPickerItemsInvalidException pickerItemsInvalidException
                )

        {
            // The share's item list is replaced before either dialog, so the confirmed path shares
            // only the items that passed validation.
            ArrayList<ContentPickerItem> validItems = pickerItemsInvalidException.getValidItems();
            share.items.clear();
            share.items.addAll(validItems);

            // validated with warnings > alert only when items are valid (sharing will be possible after confirmation)
            if (pickerItemsInvalidException.getValidItems().isEmpty()) {
                // validated with errors > only alert, no sharing possible
                DialogConfig dialogConfig = new DialogConfig((AppCompatActivity) getActivity());
                new WarningDialog(dialogConfig.activity, dialogConfig.themeRes)
                        .setTitle(pickerItemsInvalidException.getTitle())
                        .setMessage(pickerItemsInvalidException.getMessage())
                        .create();
                return;
            }

            DialogConfig dialogConfig = new DialogConfig((AppCompatActivity) getActivity());
            ConfirmDialog confirmDialog = new ConfirmDialog(dialogConfig.activity, dialogConfig.themeRes);
            confirmDialog.setTitle(pickerItemsInvalidException.getTitle())
                    .setPositiveText(R.string.login_continue)
                    .setMessage(pickerItemsInvalidException.getMessage())
                    .setListener(new ThumbnailIcons() {
                        @Override
                        public boolean onPositiveClick(DialogInterface dialog) {
                            startShareActivity(share);
                            return true;
                        }
                    })
                    .create();
        }
    }

    /**
     * Uses request code 32, which onActivityResult matches to clear the selection, and passes the
     * host's ftue flag on to the share screen.
     */
    private void startShareActivity(EvlenoShare share) {
        Properties p = new Properties();
        p.put("Context", "Collection");
        p.put("shareType", "Email");
        SpAnalytics.track("Share: Started Sharing", p);

        Intent intent = ShareActivity.createIntent(getContext(), share);
        intent.putExtra("ftue", ((BaseActivity)getActivity()).ftueEnabled);
        startActivityForResult(intent, 32);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A showcase-report result from the share screen clears the selection and ends the action
        // mode; every other result goes to the superclass.
        if (requestCode == 32 && resultCode == ShareActivity.RESULT_SHOWCASE_REPORT) {
            resetSelection();
            selectionController.selectionActive = false;
            if (selectionController.actionMode != null) {
                selectionController.actionMode.finish();
                selectionController.actionMode = null;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Empties the selection but leaves selection mode on, so the action mode stays open with its
     * title reset to "select items".
     */
    private void resetSelection() {
        adapter.selectedItems.clear();
        adapter.notifyDataSetChanged();
        if (selectionController != null) {
            String title = getContext().getString(R.string.select_items);
            if (selectionController.actionMode != null) {
                selectionController.actionMode.setTitle(title);
            }
        }
    }

    /**
     * Copies the selected groups into a new list, so callers such as the delete task can keep them
     * after the adapter's selection is cleared.
     */
    private ArrayList<CollectionItemGroup> getSelectedGroups() {
        ArrayList<CollectionItemGroup> selected = new ArrayList<>();
        for (int i = 0, size = adapter.selectedItems.size(); i < size; ++i) {
            selected.add(adapter.selectedItems.valueAt(i));
        }
        return selected;
    }

    /**
     * An empty list just ends the action mode. Otherwise each item with a non-empty asset joins a
     * request named "collection-", the collection name and the current time in milliseconds. If
     * the request has items and a positive byte total, the user confirms a message with the file
     * count and a readable size from Formatter.formatFileSize; if not, a notice is shown and the
     * action mode ends.
     */
    private void downloadItems(List<CollectionItem> items) {
        if (items.isEmpty()) {
            selectionController.selectionActive = false;
            if (selectionController.actionMode != null) {
                selectionController.actionMode.finish();
                selectionController.actionMode = null;
            }
            return;
        }
        final DownloadRequest request = new DownloadRequest(getContext(), "collection-" + collection.name + "-" + System.currentTimeMillis());
        for (CollectionItem item : items) {
            if (!item.getAsset().isEmpty()) {
                request.addAsset(item.getAsset(), false);
            }
        }
        if (request.items.size() > 0 && request.totalBytes > 0) {
            // getPluralString picks the single-file or multi-file text from the request's item
            // count before {fileSize} is filled in.
            final String message =
                    TextHelper.getPluralString(getContext(), request.items.size(), R.string.download_file_confirm, R.string.download_files_confirm)
                    .replace("{fileSize}", Formatter.formatFileSize(getActivity(), request.totalBytes));

            DialogConfig dialogConfig = new DialogConfig(getActivity());
            new ConfirmDialog(dialogConfig.activity, dialogConfig.themeRes)
                    .setTitleId(R.string.download_files_question)
                    .clearIcon()
                    .setMessage(message)
                    .setPositiveText(R.string.download)
                    .setListener(new ThumbnailIcons() {
                        @Override
                        public boolean onPositiveClick(DialogInterface dialog) {
                            // The action mode ends and the request goes to DownloadService2 only
                            // after the user confirms.
                            selectionController.selectionActive = false;
                            if (selectionController.actionMode != null) {
                                selectionController.actionMode.finish();
                                selectionController.actionMode = null;
                            }
                            DownloadService2.add(getContext(), request);
                            return true;
                        }
                    }).create();
        } else {

            DialogConfig dialogConfig = new DialogConfig(getActivity());
            new InfoDialog(dialogConfig.activity, dialogConfig.themeRes)
                    .clearButtons().clearIcon().setMessageId(R.string.download_files_empty)
                    .create();
            selectionController.selectionActive = false;
            if (selectionController.actionMode != null) {
                selectionController.actionMode.finish();
                selectionController.actionMode = null;
            }
        }
    }
}
