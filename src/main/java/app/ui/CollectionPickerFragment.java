/*
 * Lists the groups of one collection in the content picker and passes user actions on them to the
 * inherited picker listener. onCreate builds the adapter and starts loader 85 with the fragment
 * arguments. The callbacks create a CollectionItemLoader for the arguments' collection_id, fill
 * the adapter and refresh the empty view when data arrives, and clear the adapter on reset.
 * onCreateView attaches that adapter to the inherited recycler view, so onCreate has to run first.
 */
package app.ui;

import android.support.v4.app.LoaderManager;

import android.support.v4.content.Loader;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.collections.model.CollectionItemGroup;
import com.evleno.content.picker.fragments.AbstractContentPickerFragment;
import com.evleno.content.picker.model.ContentPickerItem;
import com.evleno.content.picker.viewholders.AssetContainerViewHolder;

import java.util.List;

public final class CollectionPickerFragment extends AbstractContentPickerFragment implements AssetContainerViewHolder.AssetContainerListener {
    public ContentPickerAssetAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ContentPickerAssetAdapter(listener, this);
        // The callbacks read collection_id from these arguments with getLong, which returns 0 when
        // the key is absent.
        getLoaderManager().initLoader(85, getArguments(), new CollectionLoaderCallbacks());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView.setAdapter(adapter);
        SeparatorItemDecoration dividerItemDecoration = new SeparatorItemDecoration(getContext());
        // Divider lines start in from the left by the row_height_72 dimension.
        dividerItemDecoration.leftInset = getResources().getDimensionPixelSize(com.evleno.R.dimen.row_height_72);
        recyclerView.addItemDecoration(dividerItemDecoration);
        return view;
    }

    @Override
    public void onPreview(AssetContainer container) {
        // The inherited container field is updated before the listener opens the container.
        this.container = container;
        listener.openContainer(container);
    }

    @Override
    public void onSelectPages(AssetContainer container) {
        // A null container is ignored. Otherwise it is stored in the container field before
        // openAsset is called.
        if (container != null) {
            this.container = container;
            openAsset();
        }
    }

    @Override
    public void onItemClick(AssetContainer container) {
        // Annotations are copied from the group's head only when the container is a
        // CollectionItemGroup whose head and head annotations are both non-null; otherwise the
        // item keeps what createContentPickerItem gave it.
        ContentPickerItem item = container.createContentPickerItem();
        if (container instanceof CollectionItemGroup) {
            CollectionItemGroup collectionItemGroup = (CollectionItemGroup) container;
            if (collectionItemGroup.head != null) {
                if (collectionItemGroup.head.getAnnotations() != null) {
                    item.setAnnotations(collectionItemGroup.head.getAnnotations());
                }
            }
        }
        listener.addItem(item);
    }

    final class CollectionLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        /**
         * Always refers to the enclosing fragment, which gives the callbacks access to its adapter
         * and context.
         */
        private CollectionPickerFragment fragment;

        private CollectionLoaderCallbacks() {
            fragment = CollectionPickerFragment.this;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // Unchecked cast: this relies on the loader from onCreateLoader yielding a list of
            // CollectionItemGroup.
            List<CollectionItemGroup> items = (List<CollectionItemGroup>) data;
            fragment.adapter.setItems(items);
            fragment.updateEmptyView();
        }

        @Override
        public Loader<List<CollectionItemGroup>> onCreateLoader(int id, Bundle args) {
            return new CollectionItemLoader(fragment.getContext(), args.getLong("collection_id"));
        }

        @Override
        public void onLoaderReset(Loader loader) {
            // When the loader's data is dropped, the adapter is given null in place of a list.
            fragment.adapter.setItems((List) null);
        }
    }
}
