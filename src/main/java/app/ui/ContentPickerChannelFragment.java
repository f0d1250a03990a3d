/*
 * Shows the picker's top level as one sectioned list: channels, plus collections when the user's
 * collections feature flag is on, each section filled by its own loader. onCreate builds the
 * section adapters inside one combined adapter. onCreateView attaches that adapter and starts
 * loader 82 for channels and, when the flag is on, loader 84 for collections; their callbacks push
 * results into the sections. Clicking a browsable channel, or a collection that is not selected,
 * asks the host listener to show a child picker fragment. Clicking a selected collection deselects
 * it.
 */
package app.ui;

import android.support.v4.app.LoaderManager;

import android.support.v4.content.Loader;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evleno.R;
import com.evleno.content.collections.model.Collection;
import com.evleno.content.collections.viewholders.CollectionViewHolder;
import com.evleno.content.picker.fragments.AbstractContentPickerFragment;
import com.evleno.content.picker.viewholders.ChannelViewHolder;
import com.evleno.model.SPChannel;

import java.util.List;

public final class ContentPickerChannelFragment extends AbstractContentPickerFragment
    implements ChannelViewHolder.ChannelClickListener, CollectionViewHolder.CollectionClickListener {


    /**
     * Keeps the outer fragment in a field set by the private constructor, so a load result always
     * reaches the fragment that started the loader.
     */
    final class ChannelLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        private ContentPickerChannelFragment fragment;

        @Override
        public final void onLoadFinished(Loader loader, Object data) {
            List channels = (List) data;
            fragment.channelSection.setChannels(channels);
        }

        @Override
        public final Loader<List<SPChannel>> onCreateLoader(int id, Bundle args) {
            return new ChannelListLoader(fragment.getContext());
        }

        @Override
        public final void onLoaderReset(Loader loader) {
            // On reset the section gets null rather than an empty list, which clears the data the
            // loader supplied.
            fragment.channelSection.setChannels((List) null);
        }

        private ChannelLoaderCallbacks() {
            fragment = ContentPickerChannelFragment.this;
        }

    }

    final class CollectionLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        private ContentPickerChannelFragment fragment;

        @Override
        public final void onLoadFinished(Loader loader, Object data) {
            List collections = (List) data;
            fragment.collectionSection.setItems(collections);
        }

        @Override
        public final Loader<List<Collection>> onCreateLoader(int id, Bundle args) {
            // Creates a collection loader with no second argument, which loads the full list this
            // section shows.
            return new CollectionListLoader(fragment.getContext(), null);
        }

        @Override
        public final void onLoaderReset(Loader loader) {
            fragment.collectionSection.setItems((List) null);
        }

        private CollectionLoaderCallbacks() {
            fragment = ContentPickerChannelFragment.this;
        }

    }
	
	private ChannelListAdapter channelSection;

    private boolean collectionsEnabled;

	private CollectionListAdapter collectionSection;
	
	public SectionAdapter adapter;

	
	public ContentPickerChannelFragment() {
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read once for each fragment creation; collectionSection stays null when the flag is off,
		// and the later setup steps and loader 84 are guarded by the same flag.
		collectionsEnabled = SessionManager.getInstance().getUserInfo().featureFlags.collectionsEnabled;
		
		channelSection = new ChannelListAdapter(this);
		
		if (collectionsEnabled) {
			collectionSection = new CollectionListAdapter(this, listener);
		}
		
		// Channels are added first, so they come before collections in the combined list; each
		// section gets a back reference to the combined adapter.
		adapter = new ContentPickerHeaderAdapter(collectionsEnabled);
		adapter.sections.add(channelSection);
		channelSection.adapter = adapter;
		adapter.notifyDataSetChanged();
		if (collectionsEnabled) {
			adapter.sections.add(collectionSection);
			collectionSection.adapter = adapter;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		recyclerView.setAdapter(adapter);
		// The decoration is given the combined adapter, so separators can follow the section
		// layout.
		recyclerView.addItemDecoration(new SeparatorItemDecoration(getContext(), adapter));
		
		// LoaderManager.initLoader reuses a running loader with the same id, so recreating the
		// view does not refetch; only the callbacks are replaced.
		getLoaderManager().initLoader(82, null, new ChannelLoaderCallbacks());
		if (collectionsEnabled) {
			getLoaderManager().initLoader(84, null, new CollectionLoaderCallbacks());
		}
		
		return view;
	}

	@Override
	public final void onChannelClick(SPChannel channel) {
		// A channel is browsable only when it is not null, its type is not "template" and it has
		// at least one node; any other click falls through to the warning dialog.
		if (channel != null && !TextHelper.contentEquals(channel.type, "template") && channel.channelNodeCount != 0) {
			Uri uri = ContentRouter.buildProfileUri(channel.getId());
			Bundle bundle = new Bundle();
			// The "folder_uri" key is the one ContentPickerFolderFragment's loader reads, so the
			// child fragment lists this channel's profile.
			bundle.putParcelable("folder_uri", uri);
			Fragment fragment = new ContentPickerFolderFragment();
			fragment.setArguments(bundle);
			
			listener.showFragment(fragment, uri.toString(), channel.getName());
			return;
		}
		// Channels that cannot be browsed only get an explanation
		DialogConfig themeWrapper = new DialogConfig(getActivity());
		// The dialog config supplies both the activity and the theme resource the warning dialog
		// is built with.
		Activity activity = themeWrapper.activity;
		int theme = themeWrapper.themeRes;
		((DialogBuilder) ((DialogBuilder) new WarningDialog(activity, theme)
				.setTitleId(R.string.contentpicker_channel_template_unavailable_title))
				.setMessageId(R.string.contentpicker_channel_template_unavailable_message)).show();
	}

	@Override
	public final void onCollectionClick(Collection collection) {
		// The "collection-" prefix keeps collection ids separate from other picker item ids; the
		// same string is the selection key and the fragment tag.
		String id = "collection-" + collection.id;
		boolean hasItem = listener.containsItemId(id);
		if (hasItem) {
			// A collection that is already selected is removed from the selection, and its section
			// is told so it can update the row.
			listener.removeItemById(id);  
			collectionSection.onCollectionClick(collection);
		} else {	     
			Bundle bundle = new Bundle();
			// No selection change here; the collection picker opens with the collection's numeric
			// id and can select items there.
			bundle.putLong("collection_id", collection.id);
			Fragment fragment = new CollectionPickerFragment();
			fragment.setArguments(bundle);
			listener.showFragment(fragment, id, collection.displayName);
		}
	}
}
