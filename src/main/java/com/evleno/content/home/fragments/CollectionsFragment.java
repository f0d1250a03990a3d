/*
 * Shows the user's collections in a grid that can be filtered by a search query, multi-selected
 * and bulk-deleted. Every change of the query goes through loadCollections, whether it is typed or
 * cleared by closing the search view. loadCollections restarts loader 0, so CollectionsLoader
 * hands a fresh list to the adapter. The adapter reports clicks, selection-mode changes and
 * first-use card starts back to this fragment. Entering selection mode starts an action mode, and
 * its callback keeps actionMode set until the mode is destroyed. Deleting runs
 * DeleteCollectionsTask, which reads the adapter's selection and the repository that getDataStore
 * creates on first use.
 */
package com.evleno.content.home.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.evleno.R;
import com.evleno.content.collections.model.Collection;
import com.evleno.content.home.adapters.ContentCollectionsAdapter;

import java.util.List;

import android.support.v7.view.ActionMode;
import app.ui.AppHelper;
import app.ui.AsyncTaskExecutors;
import app.ui.BaseActivity;
import app.ui.BaseAssetFragment;
import android.support.v7.app.AppCompatActivity;
import app.ui.CollectionController;
import app.ui.CollectionDialogs;
import app.ui.CollectionListLoader;
import app.ui.CollectionRepository;
import app.ui.CollectionSyncController;
import app.ui.ConfirmDialog;
import android.support.v4.content.Loader;
import app.ui.DialogConfig;
import app.ui.FindAssetTask;
import app.ui.GridSpacingDecoration;
import android.support.v4.app.LoaderManager;
import app.ui.Navigator;
import app.ui.SparseItemMap;
import app.ui.StatusProvider;
import app.ui.TextHelper;
import app.ui.ThumbnailIcons;

public class CollectionsFragment extends BaseAssetFragment implements ContentCollectionsAdapter.CollectionSelectionListener, ContentCollectionsAdapter.SelectionListener, ContentCollectionsAdapter.FtueListener, SearchView.OnQueryTextListener, StatusProvider {

    @BindView(R.id.recyclerview) RecyclerView recyclerView;
    /**
     * Current search text, where null means unfiltered. onQueryTextChange sets it and
     * searchCloseListener clears it.
     */
    private String query;
    private SearchView searchView;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode. onSelectionModeChanged and
     * onSelectionChanged use it to tell whether an action mode is showing.
     */
    ActionMode actionMode;

    ContentCollectionsAdapter adapter;
    private CollectionRepository dataStore;

    /**
     * Opening the search hides the first-use card, which also changes what the span lookup returns
     * for an empty list.
     */
    private final View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            adapter.setFtueVisible(false);
        }
    };

    /**
     * Closing the search restores the card and reloads with a null query, so the list is no longer
     * filtered. Returning false lets SearchView go on with its own close handling.
     */
    private final SearchView.OnCloseListener searchCloseListener = new SearchView.OnCloseListener() {
        @Override
        public boolean onClose() {
            adapter.setFtueVisible(true);
            query = null;
            loadCollections();
            return false;
        }
    };

    public CollectionsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The adapter is built in onCreate and not in onCreateView, so the same adapter and
        // listeners are reused when the view is recreated.
        adapter = new ContentCollectionsAdapter();
        adapter.itemClickListener = this;
        adapter.selectionListener = this;
        adapter.ftueListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview_content_grid, container, false);
        ButterKnife.bind(this, view);

        final int columnCount = getResources().getInteger(R.integer.grid_column_count);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columnCount);
        // Every cell takes 1 unless the list is empty and the first-use card is hidden. In that
        // case the single cell returns layoutManager.getSpanCount().
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (!adapter.items.isEmpty()) {
                    return 1;
                }
                if (adapter.ftueVisible) {
                    return 1;
                }
                // an empty list spans the whole row
                return layoutManager.getSpanCount();
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridSpacingDecoration(getResources()));
        // Runs on each view creation, so a recreated view asks again for the list under the
        // current query.
        loadCollections();
        return view;
    }

    /**
     * Puts the query under the key "query" only when one is set, so a null query gives null args
     * and the loader builds an unfiltered list. restartLoader, unlike initLoader, replaces an
     * existing loader with id 0, so typing "ab" after "a" starts a new load for "ab" instead of
     * reusing the one for "a".
     */
    private void loadCollections() {
        Bundle args = null;
        if (query != null) {
            args = new Bundle();
            args.putString("query", query);
        }
        getLoaderManager().restartLoader(0, args, new CollectionsLoader());
    }

    /**
     * Raw LoaderCallbacks, so results arrive as Object and are cast to List<Collection> before
     * they reach the adapter.
     */
    final class CollectionsLoader implements LoaderManager.LoaderCallbacks {
        private CollectionsFragment fragment = CollectionsFragment.this;

        @Override public Loader<List<Collection>> onCreateLoader(final int action, final Bundle args) {
            // Null args, as sent by loadCollections when no query is set, give a null query.
            String query = args != null ? args.getString("query") : null;
            return new CollectionListLoader(fragment.getContext(), query);
        }

        @Override public void onLoadFinished(final Loader loader, final Object result) {
            @SuppressWarnings("unchecked") List<Collection> data = (List<Collection>) result;
            fragment.adapter.setItems(data);
        }

        @Override public void onLoaderReset(final Loader loader) {
            // On reset the adapter gets null, so it no longer holds the old list.
            fragment.adapter.setItems(null);
        }
    }

    /**
     * Synchronized lazy creation, so callers on different threads, such as
     * DeleteCollectionsTask.compute, create at most one CollectionController. The Context is taken
     * from getContext on the first call.
     */
    public final synchronized CollectionRepository getDataStore() {
        if (dataStore == null) {
            Context context = getContext();
            dataStore = new CollectionController(context);
        }
        return dataStore;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The column count is a resource that can differ per configuration, so it is read again
        // here. setSpanCount is called only when it differs from getSpanCount().
        final int columnCount = getResources().getInteger(R.integer.grid_column_count);
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager.getSpanCount() != columnCount) {
            layoutManager.setSpanCount(columnCount);
        }
        if (searchView != null) {
            // The search view's maximum width follows the toolbar, whose width can change with the
            // new configuration.
            searchView.setMaxWidth(((BaseActivity) getActivity()).toolbar.getWidth());
        }
    }

    /**
     * Tags the navigation with coming_from and records the view with the source "View All".
     * Navigator may already hold extras, so the tag is merged into them instead of replacing them.
     */
    @Override public void onCollectionClicked(final Collection collection) {
        Bundle extras = new Bundle();
        extras.putString("coming_from", "Existing Collection");
        AppHelper.trackCollectionViewed(collection.sharedFlag, "View All");

        Navigator navigator = new Navigator(this);
        navigator.collection = collection;
        if (navigator.extras == null) {
            navigator.extras = extras;
        } else {
            navigator.extras.putAll(extras);
        }
        navigator.navigate();
    }

    @Override
    public void onSelectionModeChanged(final boolean enabled) {
        // actionMode is set in onCreateActionMode, so a repeated enable while a mode is showing
        // does nothing. finish leads to onDestroyActionMode, which clears actionMode.
        if (enabled && actionMode == null) {
            ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        } else if (!enabled && actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onSelectionChanged() {
        // invalidate makes the action mode call onPrepareActionMode again, which refreshes the
        // selection count.
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    @Override
    public void onFtueStarted() {
        AsyncTaskExecutors.executeDefault(new FindAssetTask(getActivity()));
    }

    @Override
    public void addOptionsMenuItems(final Menu menu, final MenuInflater inflater) {
        super.addOptionsMenuItems(menu, inflater);
        inflater.inflate(R.menu.collections, menu);

        MenuItem item = menu.findItem(R.id.menu_collections_search);
        // The menu can be inflated more than once, so the search view field and its three
        // listeners are set again each time.
        searchView = (SearchView) item.getActionView();
        searchView.setMaxWidth(((BaseActivity) getActivity()).toolbar.getWidth());
        searchView.setOnCloseListener(searchCloseListener);
        searchView.setOnSearchClickListener(searchClickListener);
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_collections_select) {
            adapter.setSelectionMode(true);
            return true;
        }

        if (item.getItemId() == R.id.menu_collections_add) {
            // Passes getDataStore so the dialog uses the same repository that deletions use.
            CollectionDialogs.showCreateCollectionDialog(getActivity(), getDataStore(), null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String submittedQuery) {
        // Submit is consumed without a reload, because onQueryTextChange has already loaded for
        // the same text.
        return true;
    }

    // Collapses an open search view instead of leaving the screen.
    @Override public boolean isReady() {
        if (searchView != null) {
            if (!searchView.isIconified()) {
                searchView.setIconified(true);
                return true;
            }
        }

        return false;
    }

    @Override public boolean onQueryTextChange(String newText) {
        // Runs on every edit. An empty string is not null, so it is still passed to the loader as
        // the query.
        query = newText;
        loadCollections();
        return true;
    }

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        // Storing the mode here is what makes actionMode non-null for the rest of the fragment.
        @Override public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
            actionMode = mode;
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.collections_overview_actionmode, menu);
            return true;
        }

        @Override public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            final SparseItemMap selected = adapter.selectedCollections;
            // gc runs first whenever garbage is set, so size is read only after it.
            if (selected.garbage) {
                selected.gc();
            }
            final int count = selected.size;
            // With nothing selected, the title prompts for a choice and the subtitle is cleared.
            // Otherwise the subtitle shows the count, built from it and both the singular and the
            // plural resource.
            if (count == 0) {
                actionMode.setTitle(R.string.select_items);
                actionMode.setSubtitle(null);
            } else {
                actionMode.setSubtitle(TextHelper.getPluralString(getContext(), count, R.string.items_one, R.string.items_plural));
            }
            // Returns false, since only the title and subtitle change and the menu items stay as
            // they are.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            if (item.getItemId() == R.id.menu_actionmode_delete) {
                final SparseItemMap selected = adapter.selectedCollections;
                if (selected.garbage) {
                    selected.gc();
                }
                final int count = selected.size;
                if (count == 0) {
                    // Just exit selection mode.
                    adapter.setSelectionMode(false);
                } else {
                    // A single selection uses the singular text. For any other count, "{count}" in
                    // the plural text is replaced, so 4 selected gives that text with "4" in its
                    // place.
                    String title = count == 1 ? getString(R.string.collection_remove_confirm)
                            : getString(R.string.collection_remove_confirm_plural).replace("{count}", String.valueOf(count));

                    DialogConfig dialogConfig = new DialogConfig((AppCompatActivity) getActivity());
                    new ConfirmDialog(dialogConfig.activity, dialogConfig.themeRes)
                            .setTitle(title)
                            .setMessage(R.string.collection_remove_confirm_message)
                            .setPositiveText(R.string.delete)
                            .setButtonType(DialogInterface.BUTTON_POSITIVE)
                            .setListener(new ThumbnailIcons() {
                                @Override
                                public boolean onPositiveClick(final DialogInterface dialog) {
                                    // While a sync is running, nothing is deleted and only a log
                                    // line is written.
                                    if (CollectionSyncController.isSyncing()) {
                                        Crashlytics.log("Trying to delete collections but was still syncing");
                                    } else {
                                        // The task reads the selection when compute runs, not at
                                        // this point.
                                        AsyncTaskExecutors.executeDefault(new DeleteCollectionsTask(CollectionsFragment.this));
                                    }
                                    return true;
                                }
                            })
                            .show();
                }

                return true;
            }
            if (item.getItemId() == R.id.menu_actionmode_select_all) {
                ContentCollectionsAdapter collectionsAdapter = adapter;
                // Adds every listed collection under its id and redraws all rows so their checked
                // state updates. It then calls the selection listener, which onCreate set to this
                // fragment, so onSelectionChanged invalidates the mode and the subtitle shows the
                // new count.
                for (Object item2 : collectionsAdapter.items) {
                    Collection collection = (Collection) item2;
                    collectionsAdapter.selectedCollections.put(collection.id, collection);
                }
                int itemCount = collectionsAdapter.getItemCount();
                collectionsAdapter.notifyItemRangeChanged(0, itemCount);
                if (collectionsAdapter.selectionListener != null) {
                    collectionsAdapter.selectionListener.onSelectionChanged();
                }
                return true;
            }
            return false;
        }

        @Override public void onDestroyActionMode(final ActionMode mode) {
            // Whatever ends the action mode, selection mode is turned off and actionMode is
            // cleared, so the next enable starts a new mode.
            adapter.setSelectionMode(false);
            actionMode = null;
        }
    };
}
