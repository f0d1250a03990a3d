/*
 * Lists one folder of a channel, its child folders and asset containers, with loader 83 reading
 * the "folder_uri" argument. Clicking a folder pushes a new instance of this fragment for that
 * node's URI, so each folder level is its own fragment on the host's stack. An asset click toggles
 * that item's selection through the host listener. Preview hands the container to the listener,
 * and select pages stores it and calls openAsset.
 */
package app.ui;

import android.support.v4.app.LoaderManager;

import android.support.v4.content.Loader;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evleno.R;
import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.picker.fragments.AbstractContentPickerFragment;
import com.evleno.content.picker.model.ContentPickerItem;
import com.evleno.content.picker.viewholders.AssetContainerViewHolder;
import com.evleno.content.picker.viewholders.FolderViewHolder;
import com.evleno.model.SPChannelNode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public final class ContentPickerFolderFragment extends AbstractContentPickerFragment
    implements AssetContainerViewHolder.AssetContainerListener, FolderViewHolder.FolderClickListener {

    final class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        private ContentPickerFolderFragment fragment; 

        @Override
        public final void onLoadFinished(Loader loader, Object data) {
        	List nodes = (List) data;
        	fragment.folderSection.setItems(nodes);
        	// Runs after the items are set, so the empty view reflects the list that was just
        	// loaded.
        	fragment.updateEmptyView();
        }

        @Override
        public final Loader<List<SPChannelNode>> onCreateLoader(int id, Bundle args) {
            Uri uri;
            try {
                // The arguments must hold "folder_uri"; without it uri is null and toString
                // throws.
                uri = (Uri) args.getParcelable("folder_uri");
                uri = Uri.withAppendedPath(StructureProvider.COLLECTION_URI, URLEncoder.encode(uri.toString(), "UTF-8"));
                return new ChannelNodeLoader(fragment.getContext(), uri, null);
            } catch (UnsupportedEncodingException e) {
            	Logger.warning("ContentPickerFolderFrag", "Encoding was not supported", e);
                // Returns null when the encoding is rejected, so no loader is created for the
                // folder.
                return null;
            }
        }

        /**
         * Does nothing on reset, so the adapter keeps the last loaded items.
         */
        @Override
        public final void onLoaderReset(Loader loader) {
        }
        
        private FolderLoaderCallbacks() {
            fragment = ContentPickerFolderFragment.this;
        }

    }
	
	public ContentPickerNodeAdapter folderSection;

	public ContentPickerFolderFragment() {
	}


	@Override
	public final void onPreview(AssetContainer assetContainer) {
		// Stored before the listener is called, so the base class keeps a reference to the
		// container being previewed.
		this.container = assetContainer;
		listener.openContainer(assetContainer);
	}

	@Override
	public final void onSelectPages(AssetContainer assetContainer) {
		// A null container is ignored; otherwise openAsset works on the container just stored in
		// the base class field.
		if (assetContainer != null) {
			this.container = assetContainer;
			openAsset();
		}
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		folderSection = new ContentPickerNodeAdapter(listener, this, this);
		
		// Passing the fragment arguments is what delivers "folder_uri" to onCreateLoader.
		getLoaderManager().initLoader(83, getArguments(), new FolderLoaderCallbacks());
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		recyclerView.setAdapter(folderSection);
		Context context = getContext();
		SeparatorItemDecoration decoration = new SeparatorItemDecoration(context);
		// Separators start one 72-dp row height from the left edge instead of spanning the full
		// width.
		decoration.leftInset = getResources().getDimensionPixelSize(R.dimen.row_height_72);
		recyclerView.addItemDecoration(decoration);

		return view;
	}

	@Override
	public final void onItemClick(AssetContainer assetContainer) {
		ContentPickerItem item = assetContainer.createContentPickerItem();
		listener.toggleItem(item);
	}

	@Override
	public final void onFolderClick(SPChannelNode node) {
		// The node's URI string serves as both the child's "folder_uri" and its fragment tag.
		Uri uri = Uri.parse(node.getUri());
		Bundle bundle = new Bundle();
		bundle.putParcelable("folder_uri", uri);
		Fragment fragment = new ContentPickerFolderFragment();
		fragment.setArguments(bundle);
		listener.showFragment(fragment, node.getUri(), node.getDisplayName());
	}
}
