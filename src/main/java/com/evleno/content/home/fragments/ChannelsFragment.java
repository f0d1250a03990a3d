/*
 * Shows channels from a loader in a grid and lets the user reorder them by drag and drop, saving
 * the order with SaveChannelOrderTask. Outside reorder mode, long-press dragging is on and each
 * change reported through onItemsChanged is saved at once. The reorder menu item opens an action
 * mode in which dragging begins on touch-down and saving waits for the Save action; closing
 * without saving forces loader 0 to reload, replacing the dragged order with freshly loaded items.
 * actionMode is the shared state: non-null means reorder mode is open.
 */
package com.evleno.content.home.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;
import com.evleno.content.home.adapters.ContentChannelsAdapter;
import com.evleno.model.SPChannel;

import java.util.List;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import app.ui.AsyncTaskExecutors;
import app.ui.BaseAssetFragment;
import app.ui.BaseListAdapter;
import app.ui.ChannelListLoader;
import android.support.v4.content.Loader;
import android.support.v4.app.LoaderManager;
import app.ui.GridSpacingDecoration;
import app.ui.Navigator;
import app.ui.SaveChannelOrderTask;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ChannelsFragment extends BaseAssetFragment implements ContentChannelsAdapter.ChannelsListener {
    /**
     * Created once in the constructor and reused for every reorder session.
     */
    private final ActionMode.Callback actionModeCallback;
    /**
     * Non-null only while reorder mode is open; ChannelsItemTouchCallback and onItemsChanged read
     * it to switch drag and save behavior.
     */
    ActionMode actionMode;
    private ContentChannelsAdapter adapter;
    @BindView(R.id.recyclerview)
    android.support.v7.widget.RecyclerView recyclerView;
    private ItemTouchHelper touchHelper;

    final class ReorderActionModeCallback implements ActionMode.Callback, View.OnTouchListener {
        private ChannelsFragment fragment;
        /**
         * Tells onDestroyActionMode whether the session ended through Save or should be undone by
         * reloading.
         */
        private boolean reorderSaved;

        ReorderActionModeCallback(ChannelsFragment fragment) {
            this.fragment = fragment;
            this.reorderSaved = false;
        }

        @Override
        public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The mode is stored on the fragment first, so the touch callback turns off long-press
            // dragging for the whole session.
            this.fragment.actionMode = mode;
            ActionMode actionMode = this.fragment.actionMode;
            actionMode.setTitle(R.string.home_channels_reorder_message);
            mode.getMenuInflater().inflate(R.menu.channels_overview_actionmode, menu);
            // Reset on each creation because the same callback instance serves every session.
            this.reorderSaved = false;
            // Hands this callback to the adapter as its touch listener; onTouch then starts drags
            // on touch-down.
            this.fragment.adapter.touchListener = this;
            return true;
        }

        @Override
        public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Nothing in the menu changes after creation, so no update is reported.
            return false;
        }

        @Override
        public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() != R.id.menu_reorder_save) {
                return false;
            }
            // The flag is set before finish(), because finishing runs onDestroyActionMode, which
            // checks it to decide whether to reload.
            this.reorderSaved = true;
            // Saves the adapter's current, dragged order in the background.
            AsyncTaskExecutors.executeDefault(new SaveChannelOrderTask(this.fragment.getContext(), this.fragment.adapter.items), new Void[0]);
            mode.finish();
            return true;
        }

        @Override
        public final void onDestroyActionMode(ActionMode mode) {
            if (!this.reorderSaved) {
                // For an unsaved session, reloading loader 0 discards the dragged order.
                this.fragment.getLoaderManager().getLoader(0).forceLoad();
            }
            // Clearing actionMode turns long-press dragging and per-change saving back on.
            this.fragment.adapter.touchListener = null;
            this.fragment.actionMode = null;
        }

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                // On ACTION_DOWN a drag starts for the touched child's holder; it then falls
                // through to return false, so the touch is not consumed.
                case 0:
                    this.fragment.touchHelper.startDrag(this.fragment.recyclerView.getChildViewHolder(view));
                default:
                    return false;
            }
        }
    }

    final class ChannelsAdapterCallbacks implements BaseListAdapter.ItemListener<SPChannel> {
        private ChannelsFragment fragment;

        private ChannelsAdapterCallbacks() {
            this.fragment = ChannelsFragment.this;
        }

        @Override
        public final void onItemClear(RecyclerView.ViewHolder viewHolder) {
            // Starts a drag on the given holder through the fragment's touch helper.
            this.fragment.touchHelper.startDrag(viewHolder);
        }

        @Override
        public final void onItemsChanged(List<SPChannel> items) {
            // Outside reorder mode every change is saved at once; inside it, saving waits for the
            // Save action.
            if (this.fragment.actionMode == null) {
                AsyncTaskExecutors.executeDefault(new SaveChannelOrderTask(this.fragment.getContext(), items), new Void[0]);
            }
        }
    }

    final class ChannelsLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private ChannelsFragment fragment;

        private ChannelsLoaderCallbacks() {
            this.fragment = ChannelsFragment.this;
        }

        @Override
        public final void onLoadFinished(Loader loader, Object data) {
            List<SPChannel> channels = (List<SPChannel>) data;
            // Each finished load replaces the adapter's items, including the reload forced after
            // an unsaved reorder.
            this.fragment.adapter.setItems(channels);
        }

        @Override
        public final Loader<List<SPChannel>> onCreateLoader(int id, Bundle args) {
            return new ChannelListLoader(this.fragment.getContext());
        }

        @Override
        public final void onLoaderReset(Loader loader) {
            // The adapter's items are set to null when the loader resets.
            this.fragment.adapter.setItems((List) null);
        }
    }

    public ChannelsFragment() {
        this.actionModeCallback = new ReorderActionModeCallback(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.adapter = new ContentChannelsAdapter((byte) 0);
        ContentChannelsAdapter adapter = this.adapter;
        // Channel clicks reach onChannelClick through listener2, and item moves reach
        // ChannelsAdapterCallbacks through listener.
        adapter.listener2 = this;
        adapter.listener = new ChannelsAdapterCallbacks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recyclerview_content_grid, container, false);
        ButterKnife.bind(this, root);
        int columnCount = getResources().getInteger(R.integer.grid_column_count);
        this.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.addItemDecoration(new GridSpacingDecoration(getResources()));
        // The touch helper is attached after the adapter is set, and its callback reads actionMode
        // to decide on long-press dragging.
        this.touchHelper = new ItemTouchHelper(new ChannelsItemTouchCallback(this, this.adapter));
        this.touchHelper.attachToRecyclerView(this.recyclerView);
        // Loader id 0 is the one onDestroyActionMode reloads.
        getLoaderManager().initLoader(0, null, new ChannelsLoaderCallbacks());
        return root;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The column count resource is read again because it may differ under the new
        // configuration, and the span count is changed only when it differs.
        int columnCountPortrait = getResources().getInteger(R.integer.grid_column_count);
        GridLayoutManager gridLayoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
        if (gridLayoutManager.getSpanCount() != columnCountPortrait) {
            gridLayoutManager.setSpanCount(columnCountPortrait);
        }
    }

    @Override
    public final void addOptionsMenuItems(Menu menu, MenuInflater inflater) {
        super.addOptionsMenuItems(menu, inflater);
        inflater.inflate(R.menu.channels_overview, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.menu_reorder == item.getItemId()) {
            ((AppCompatActivity) getActivity()).startSupportActionMode(this.actionModeCallback);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onChannelClick(SPChannel channel) {
        // Opens the clicked channel through Navigator.
        new Navigator(this).setChannel(channel).navigate();
    }

    @Override
    public void onViewMoreChannelsClick() {
    }
}
