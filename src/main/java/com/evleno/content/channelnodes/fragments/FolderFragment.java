/*
 * Shows the channel nodes stored under one folder URI in a RecyclerView and lets the user select
 * them to download, share or add to collections. A loader with id 12 queries the structure
 * provider for the URL-encoded folder URI and passes its list to a ChannelNodeAdapter. The
 * adapter's selectedNodes map is the shared selection state: getSelectedNodes copies it for every
 * action, and updateSelectionState derives shareEnabled from it, which onPrepareOptionsMenu then
 * applies to the share item. KioskSettings.viewType and kioskChannelId pick the list or grid
 * layout, the offered menu items, the loader filter and the fragment animations. folderUri must be
 * set in onCreate before the loader is created, because onCreateLoader encodes it.
 */
package com.evleno.content.channelnodes.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.segment.analytics.Properties;
import com.evleno.R;
import com.evleno.content.asset.model.Asset;
import com.evleno.content.asset.model.ChannelNodesAssetContext;
import com.evleno.content.collections.activities.AddToCollectionActivity;
import com.evleno.content.collections.model.CollectionItem;
import com.evleno.content.picker.model.ContentPickerItem;
import com.evleno.enums.SPChannelNodeType;
import com.evleno.events.RefreshActiveChannelNodeEvent;
import com.evleno.exceptions.AssetExpiredException;
import com.evleno.exceptions.AssetNotAvailableException;
import com.evleno.exceptions.ChannelNodeStillUploadingException;
import com.evleno.exceptions.ContentPickerItemsInvalidException;
import com.evleno.model.SPChannelNode;
import com.evleno.share.activities.ShareActivity;
import com.evleno.share.model.EvlenoShare;
import com.evleno.sync.download.DownloadRequest;

import de.greenrobot.event.EventBusException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import app.ui.AppHelper;
import app.ui.AssetHelper;
import app.ui.BaseActivity;
import app.ui.BaseAssetFragment;
import app.ui.EventBus;
import app.ui.ChannelNodeAdapter;
import app.ui.ChannelNodeLoader;
import app.ui.CollectionDialogs;
import app.ui.CollectionSnackbar;
import app.ui.AlertBuilder;
import app.ui.ConfirmDialog;
import app.ui.MessageDialogBuilder;
import android.support.v4.content.Loader;
import app.ui.ContentPickerValidator;
import app.ui.DialogConfig;
import app.ui.DownloadService2;
import app.ui.DownloadStatusReport;
import app.ui.FolderFragmentListener;
import app.ui.InfoDialog;
import app.ui.KioskSettings;
import app.ui.LikeBadgeDrawable;
import android.support.v4.app.LoaderManager;
import app.ui.Logger;
import app.ui.Navigator;
import app.ui.NonGridItemFilter;
import app.ui.ThumbnailIcons;
import app.ui.SelectionActionModeCallback;
import app.ui.SelectionModeCallback;
import app.ui.SessionManager;
import app.ui.MainApplication;
import app.ui.SpAnalytics;
import app.ui.StructureProvider;
import app.ui.TextHelper;
import app.ui.ThemeTinter;
import android.support.v4.app.ActivityOptionsCompat;
import app.ui.WarningDialog;

/**
 * Serves as the adapter's node listener for clicks, likes, comments and info, and as the selection
 * callback that SelectionActionModeCallback reports to.
 */
public class FolderFragment extends BaseAssetFragment implements ChannelNodeAdapter.ChannelNodeListener, SelectionModeCallback {

	/**
	 * Bound by ButterKnife in onCreateView and set to null in onDestroyView, so code that reaches
	 * the view must run between those two calls.
	 */
	@BindView(R.id.recycler_view) public RecyclerView recyclerView;
	/**
	 * Read from the "folder_uri" argument; it becomes the encoded path segment for the loader and
	 * comments URIs, and part of the asset context on a click.
	 */
	public Uri folderUri;

	/**
	 * Created in onActivityCreated and set to null in onDestroyView; onLoadFinished and
	 * isAllSelected check it for null.
	 */
	protected ChannelNodeAdapter adapter;
	/**
	 * Holds the live ActionMode and the selectionActive flag, which decides whether clearing every
	 * selection also ends the action mode.
	 */
	protected SelectionActionModeCallback actionModeHelper;
	/**
	 * Captured in onPrepareActionMenu; onPrepareOptionsMenu skips share handling until this is
	 * set.
	 */
	private MenuItem shareMenuItem;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments bundle, because args is used without a
		// null check.
		final Bundle args = getArguments();

		folderUri = args.getParcelable("folder_uri");
		canAddToCollections = false;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_folder, container, false);

		ButterKnife.bind(this, view);
		// No adapter exists yet at this point, so updateLayoutManager skips its adapter sync;
		// onActivityCreated attaches the adapter afterwards.
		updateLayoutManager();

		// The host activity must be an AppCompatActivity, or this cast fails.
		actionModeHelper = new SelectionActionModeCallback((AppCompatActivity) getActivity(), this);
		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter's viewType is synced with the stored setting, and the list is redrawn only
		// when the two values differ.
		adapter = createAdapter();
		final int viewMode = KioskSettings.getInstance(getContext()).viewType;
		if (adapter.viewType != viewMode) {
			adapter.viewType = viewMode;
			adapter.notifyDataSetChanged();
		}
		recyclerView.addItemDecoration(new NonGridItemFilter(getContext(), adapter));

		recyclerView.setAdapter(adapter);
	}

	/**
	 * Registers this fragment as the adapter's nodeListener, so the listener callbacks further
	 * down receive its events.
	 */
	public ChannelNodeAdapter createAdapter() {
		final ChannelNodeAdapter adapter = new ChannelNodeAdapter(getContext());
		adapter.nodeListener = this;
		return adapter;
	}

	@Override
	public void onDestroyView() {
		if (adapter != null) {
			// An EventBusException from unregister is logged rather than thrown, so the view
			// teardown and super.onDestroyView still run.
			try {
				EventBus.getDefault().unregister(adapter);
			}
			catch (final EventBusException e) {
				Logger.error("Bus", e.getMessage(), e);
			}
			adapter = null;
		}

		recyclerView = null;
		super.onDestroyView();
	}

	@Override
	public final void onInitialize() {
		super.onInitialize();
		getLoaderManager().initLoader(12, null, loaderCallbacks);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The span count comes from a resource that can differ by configuration. It is applied
		// only to a grid layout and only when the count changes; a list layout is left as it is.
		final int spanCount = getResources().getInteger(R.integer.grid_column_count);
		final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

		if (layoutManager instanceof GridLayoutManager) {
			final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;

			if (gridLayoutManager.getSpanCount() != spanCount) {
				gridLayoutManager.setSpanCount(spanCount);
			}
		}
	}

	public void onEvent(final RefreshActiveChannelNodeEvent event) {
		// A refresh event from the bus restarts the loader with id 12.
		getLoaderManager().restartLoader(12, null, loaderCallbacks);
	}

	/**
	 * Builds a new layout manager on each call and then sets the adapter again. adapter.viewType
	 * follows settings.viewType even when a non-empty kioskChannelId forces the grid.
	 */
	private void updateLayoutManager() {
		final KioskSettings settings = KioskSettings.getInstance(getActivity());

		final int spanCount = getResources().getInteger(R.integer.grid_column_count);

		// A list layout is used only when viewType is 1 and kioskChannelId is empty. A non-empty
		// kioskChannelId always gives the grid, even when viewType is 1.
		if (settings.viewType == 1 && TextUtils.isEmpty(settings.kioskChannelId)) {
			recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
			recyclerView.setBackgroundColor(Color.WHITE);
		}
		else {
			// For example, with viewType 2 and a grid_column_count of 3, this gives a vertical
			// three-column grid on a transparent background.
			recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount, GridLayoutManager.VERTICAL, false));
			recyclerView.setBackgroundColor(Color.TRANSPARENT);
		}

		if (adapter != null) {
			final int viewMode = settings.viewType;
			if (adapter.viewType != viewMode) {
				adapter.viewType = viewMode;
				adapter.notifyDataSetChanged();
			}
		}

		recyclerView.setAdapter(adapter);
	}

	/**
	 * Keeps only nodes whose type is item, reference, upload or uri, and converts each one through
	 * toCollectionItems as a one-element list. If three nodes are selected and one has another
	 * type, only two nodes go on. When nothing qualifies, no dialog opens and the action mode
	 * stays open.
	 */
	private void addSelectedToCollections(final ActionMode mode) {
		final List<SPChannelNode> nodes = getSelectedNodes();

		if (nodes.isEmpty()) return;

		final List<CollectionItem> collectionItems = new ArrayList<>(nodes.size());

		for (final SPChannelNode node : nodes) {
			final List<SPChannelNode> subNodes = new ArrayList<>();
			final SPChannelNodeType nodeType = SPChannelNodeType.create(node.getType());
			final boolean allowed = SPChannelNodeType.item == nodeType
				|| SPChannelNodeType.reference == nodeType
				|| SPChannelNodeType.upload == nodeType
				|| SPChannelNodeType.uri == nodeType;

			if (allowed) {
				subNodes.add(node);
			}

			collectionItems.addAll(CollectionDialogs.toCollectionItems(subNodes));
		}

		if (!collectionItems.isEmpty()) {
			CollectionDialogs.addItemsToCollection((AppCompatActivity) getActivity(), mode, collectionItems, new FolderFragmentListener(this));
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Request code 32 matches the one used by shareNodes. A showcase-report result clears the
		// selection and ends the action mode; any other result goes to the base class.
		if (requestCode == 32 && resultCode == ShareActivity.RESULT_SHOWCASE_REPORT) {
			resetSelection();
			actionModeHelper.selectionActive = false;
			if (actionModeHelper.actionMode != null) {
				actionModeHelper.actionMode.finish();
				actionModeHelper.actionMode = null;
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Clears the adapter's selection and resets the action mode title. It does not end the action
	 * mode or change shareEnabled; callers handle those.
	 */
	private void resetSelection() {
		adapter.selectedNodes.clear();
		adapter.notifyDataSetChanged();

		if (actionModeHelper != null) {
			final String title = getContext().getString(R.string.select_items);
			if (actionModeHelper.actionMode != null) {
				actionModeHelper.actionMode.setTitle(title);
			}
		}
	}

	/**
	 * Returns a new list filled from the adapter's selection map in index order, so callers can
	 * change it without touching the selection. It is empty when nothing is selected.
	 */
	public final List<SPChannelNode> getSelectedNodes() {
		final int selectedCount = adapter.selectedNodes.size();
		final List<SPChannelNode> selectedNodes = new ArrayList<>(selectedCount);

		for (int index = 0; index < selectedCount; index++) {
			selectedNodes.add(adapter.selectedNodes.valueAt(index));
		}

		return selectedNodes;
	}

	/**
	 * An empty list ends the action mode at once. Otherwise the URI of each node is added to a
	 * request whose id is "selection-" plus the current time in milliseconds. The confirm dialog
	 * appears only when the request has items and more than zero total bytes. If not, an info
	 * dialog is shown and the action mode stays open.
	 */
	private void downloadNodes(final ActionMode mode, final List<SPChannelNode> nodes) {
		if (nodes.isEmpty()) {
			mode.finish();
			return;
		}

		final String downloadId = "selection-" + System.currentTimeMillis();
		final DownloadRequest request = new DownloadRequest(getContext(), downloadId);

		for (final SPChannelNode node : nodes) {
			request.addFromUri(Uri.parse(node.getUri()));
		}

		if (request.items.size() > 0 && request.totalBytes > 0) {
			// Picks the singular or plural string from the item count, then fills {fileSize} with
			// the total bytes formatted by Formatter.formatFileSize.
			final String prompt = TextHelper.getPluralString(getContext(), request.items.size(), R.string.download_file_confirm, R.string.download_files_confirm)
				.replace("{fileSize}", Formatter.formatFileSize(getActivity(), request.totalBytes));

			final DialogConfig config = new DialogConfig(getActivity());
			final AlertBuilder dialog = new ConfirmDialog(config.activity, config.themeRes)
				.setTitleId(R.string.download_files_question)
				.clearIcon()
				.setMessage(prompt)
				.setPositiveButtonId(R.string.download)
				.setListener(new ThumbnailIcons() {
					@Override
					public boolean onPositiveClick(final DialogInterface dialog) {
						// The action mode ends and the request is queued only on the positive
						// button; dismissing the dialog leaves the selection as it is.
						mode.finish();
						DownloadService2.add(getContext(), request);
						return true;
					}
				});

			dialog.show();
		}
		else {
			final DialogConfig config = new DialogConfig(getActivity());
			final MessageDialogBuilder dialog = new InfoDialog(config.activity, config.themeRes)
				.clearTitle()
				.clearIcon()
				.setMessageId(R.string.download_files_empty);

			dialog.show();
		}
	}

	@Override
	public void onPrepareActionMenu(final ActionMode mode, final Menu menu) {
		// Inflates the action menu each time it is prepared. The collections menu is added only
		// when the user's collectionsEnabled feature flag is on.
		MenuInflater menuInflater = mode.getMenuInflater();

		menuInflater.inflate(R.menu.channelnode_actionmode, menu);

		if (SessionManager.getInstance().getUserInfo().featureFlags.collectionsEnabled) {
			menuInflater.inflate(R.menu.add_to_collections, menu);
		}

		shareMenuItem = menu.findItem(R.id.menu_actionmode_share);

		AppHelper.forceMenuIconsVisible(menu);
	}

	@Override
	public final void clearSelection() {
		adapter.setSelectionMode(false, true);
	}

	@Override
	public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
		// Each adapter item is put under its own id, so items that share an id take one slot. The
		// first title uses the adapter item count, and updateSelectionState then sets the title
		// again from the selection size and recomputes shareEnabled.
		if (item.getItemId() == R.id.menu_actionmode_select_all) {
			final List<SPChannelNode> nodes = adapter.items;

			for (final SPChannelNode node : nodes) {
				adapter.selectedNodes.put(node.get_id(), node);
			}

			adapter.notifyDataSetChanged();

			if (actionModeHelper != null) {
				final String title = getContext().getString(R.string.catalog_items_selected, nodes.size());
				if (actionModeHelper.actionMode != null) {
					actionModeHelper.actionMode.setTitle(title);
				}
			}

			updateSelectionState();
			if (actionModeHelper.actionMode != null) {
				actionModeHelper.actionMode.invalidate();
			}
			return true;
		}
		else if (item.getItemId() == R.id.menu_actionmode_deselect_all) {
			resetSelection();
			if (actionModeHelper.actionMode != null) {
				actionModeHelper.actionMode.invalidate();
			}
			// Only the flag is cleared here; the options menu is not invalidated in this branch.
			shareEnabled = false;
			return true;
		}
		else if (item.getItemId() == R.id.menu_actionmode_download) {
			// Links are recorded in report.links and skipped. Other nodes are downloaded only when
			// they have an asset and needsDownload returns true. If five are selected and two
			// qualify, {count} becomes 3 and {total} becomes 5. When buildMessage returns true,
			// the user confirms before downloadNodes runs. An empty selection does nothing but
			// still consumes the click.
			final List<SPChannelNode> selectedNodes = getSelectedNodes();

			if (!selectedNodes.isEmpty()) {
				final DownloadStatusReport report = new DownloadStatusReport(getContext());
				final List<SPChannelNode> nodesToDownload = new ArrayList<>();

				for (final SPChannelNode node : selectedNodes) {
					final Asset asset = node.getAsset();
					final boolean canDownload;

					if (node.isLink()) {
						canDownload = false;
						report.links.add(node);
					}
					else {
						canDownload = asset != null ? report.needsDownload(asset) : false;
					}

					if (canDownload) {
						nodesToDownload.add(node);
					}
				}

				final int skipped = selectedNodes.size() - nodesToDownload.size();
				final int total = selectedNodes.size();
				report.message = report.context.getString(R.string.collection_download_error)
					.replace("{count}", String.valueOf(skipped))
					.replace("{total}", String.valueOf(total));

				if (report.buildMessage()) {
					final DialogConfig config = new DialogConfig((AppCompatActivity) getActivity());
					final AlertBuilder dialog = new ConfirmDialog(config.activity, config.themeRes)
						.setTitle(report.message)
						.setPositiveButtonId(R.string.login_continue)
						.setMessage(report.messageBuilder.toString())
						.setListener(new ThumbnailIcons() {
							@Override
							public boolean onPositiveClick(final DialogInterface dialog) {
								downloadNodes(mode, nodesToDownload);
								return true;
							}
						});
					dialog.show();
				}
				else {
					downloadNodes(mode, nodesToDownload);
				}
			}

			return true;
		}
		else if (item.getItemId() == R.id.menu_actionmode_share) {
			// When no selected node can be shared, a snackbar explains this and no share flow
			// starts.
			if (shareEnabled) {
				shareNodes();
			}
			else {
				final CollectionSnackbar mbrSnackbar = CollectionSnackbar.make(getView(), getString(R.string.asset_sharing_disabled), 0);
				mbrSnackbar.show();
			}

			return true;
		}
		else if (item.getItemId() == R.id.menu_add_to_collection) {
			addSelectedToCollections(mode);
			return true;
		}

		return false;
	}

	/**
	 * Wraps each selected node as a ContentPickerItem and validates the set. If it is valid, the
	 * share is tracked and ShareActivity opens with request 32. If it is invalid, the share is cut
	 * down to the valid items. The user may continue with those when there are any; otherwise only
	 * a warning is shown.
	 */
	private void shareNodes() {
		final List<SPChannelNode> selectedNodes = getSelectedNodes();
		if (selectedNodes.isEmpty()) return;

		final List<ContentPickerItem> contentPickerItems = new ArrayList<>(selectedNodes.size());
		for (final SPChannelNode node : selectedNodes) {
			contentPickerItems.add(new ContentPickerItem(node));
		}

		final EvlenoShare share = new EvlenoShare();
		share.items.addAll(contentPickerItems);

		try {
			ContentPickerValidator.validateItems(getResources(), share.items);

			final Properties properties = new Properties();
			properties.put("Context", "Channel");
			properties.put("shareType", "Email");
			SpAnalytics.track("Share: Started Sharing", properties);

			startActivityForResult(ShareActivity.createIntent(getActivity(), share), 32);
		}
		catch (final ContentPickerItemsInvalidException e) {
			final ArrayList<ContentPickerItem> validItems = e.getValidItems();
			share.items.clear();
			share.items.addAll(validItems);

			if (!e.getValidItems().isEmpty()) {
				final DialogConfig config = new DialogConfig((AppCompatActivity) getActivity());
				final AlertBuilder dialog = new ConfirmDialog(config.activity, config.themeRes).setTitle(e.getTitle()).setPositiveButtonId(R.string.login_continue).setMessage(e
					.getMessage()).setListener(new ThumbnailIcons() {
					@Override
					public boolean onPositiveClick(final DialogInterface dialog) {
						final Properties properties = new Properties();
						properties.put("Context", "Channel");
						properties.put("shareType", "Email");
						SpAnalytics.track("Share: Started Sharing", properties);

						startActivityForResult(ShareActivity.createIntent(getActivity(), share), 32);
						return true;
					}
				});
				dialog.show();
			}
			else {
				final DialogConfig config = new DialogConfig((AppCompatActivity) getActivity());
				final MessageDialogBuilder dialog = new WarningDialog(config.activity, config.themeRes).setTitle(e.getTitle()).setMessage(e.getMessage());
				dialog.show();
			}
		}
	}

	/**
	 * True when at least one selected node reports canBeShared. It is recomputed in
	 * updateSelectionState and set to false on deselect-all and when the selection count reaches
	 * zero.
	 */
	private boolean shareEnabled = false;

	@Override
	public final boolean isAllSelected() {
		// Compares counts only. It returns false without an adapter, and returns true when both
		// the item list and the selection are empty.
		return adapter != null && adapter.selectedNodes.size() == adapter.items.size();
	}

	@Override
	public void addOptionsMenuItems(final Menu menu, final MenuInflater menuInflater) {
		super.addOptionsMenuItems(menu, menuInflater);
		final KioskSettings settings = KioskSettings.getInstance(getActivity());
		final boolean filtered = !TextUtils.isEmpty(settings.kioskChannelId);

		// View-mode and select items are offered only when kioskChannelId is empty. menu_nav_view
		// may still be missing, so it is checked for null.
		if (!filtered) {
			menuInflater.inflate(R.menu.channelnodes, menu);
		}

		final MenuItem item = menu.findItem(R.id.menu_nav_view);
		if (item != null) {
			updateViewModeItem(item);
		}
	}

	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// The host activity must be a BaseActivity, because hiding and showing the item goes
		// through that cast. Tinting then reflects shareEnabled.
		if (shareMenuItem != null) {
			if (!shareEnabled) {
				((BaseActivity) getActivity()).hideMenuItem(shareMenuItem);
			}
			else {
				((BaseActivity) getActivity()).showMenuItem(shareMenuItem);
			}

			ThemeTinter.tintMenuItemWithOptions(shareMenuItem, getActivity(), shareEnabled, true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_nav_view:
				final KioskSettings settings = KioskSettings.getInstance(getActivity());
				// Toggle between grid (2) and list (1) view mode
				settings.viewType = settings.viewType == 2 ? 1 : 2;

				settings.viewTypeBeforeKioskMode = settings.viewType;
				settings.save();

				final int newViewMode = settings.viewType;
				updateViewModeItem(item);
				// The menu item and layout are rebuilt only after save() is called on the changed
				// settings.
				updateLayoutManager();

				final Properties properties = new Properties();
				// The analytics label is "list" for 1 and "grid" for any other value.
				properties.put("newViewMode", newViewMode == 1 ? "list" : "grid");
				SpAnalytics.track("Changed View Mode", properties);
				return true;
			case R.id.menu_select:
				// Starts selection with selectionActive false. When every item is later
				// deselected, onSelectionChanged keeps the action mode open with the "select
				// items" title instead of ending it.
				adapter.setSelectionMode(true, false);
				if (actionModeHelper.actionMode == null) {
					actionModeHelper.selectionActive = false;
					actionModeHelper.actionMode = actionModeHelper.activity.startSupportActionMode(actionModeHelper);
				}
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The title and icon show the mode the toggle switches to: for viewType 1 the item offers the
	 * grid view. Any other value leaves the title and icon unchanged, but the item is still
	 * tinted.
	 */
	private void updateViewModeItem(final MenuItem item) {
		final KioskSettings settings = KioskSettings.getInstance(getActivity());

		switch (settings.viewType) {
			case 1:
				item.setTitle(R.string.nav_gridview);
				item.setIcon(R.drawable.ic_apps_white_24dp);
				break;

			case 2:
				item.setTitle(R.string.nav_listview);
				item.setIcon(R.drawable.ic_list_white_24dp);
				break;

			default:
				break;
		}

		ThemeTinter.tintMenuItem(item, getActivity());
	}

	/**
	 * Called from onNodeClicked when navigation throws ChannelNodeStillUploadingException; it is
	 * public and not final, so a subclass can override it.
	 */
	public void onNodeStillUploading(final SPChannelNode channelNode) {
		// No-op by default
	}

	/**
	 * The anonymous callbacks read folderUri and the settings only when a loader is created, so a
	 * restart from onEvent picks up the current kioskChannelId.
	 */
	private final LoaderManager.LoaderCallbacks<List<SPChannelNode>> loaderCallbacks =
		new LoaderManager.LoaderCallbacks<List<SPChannelNode>>() {
			public Loader<List<SPChannelNode>> onCreateLoader(final int id, final Bundle args) {
				if (id == 12) {
					final KioskSettings settings = KioskSettings.getInstance(getActivity());
					// When kioskChannelId is set, the loader gets this filter. Otherwise it gets no
					// filter.
					final String filterExpression = !TextUtils.isEmpty(settings.kioskChannelId) ? "s_sensitive=0" : null;

					try {
						// The whole folder URI string is URL-encoded and appended as one path
						// segment, so its own slashes do not split the path. UTF-8 support is
						// required of every Java platform, so the null return is not expected in
						// practice.
						final Uri destination = Uri.withAppendedPath(StructureProvider.COLLECTION_URI, URLEncoder.encode(folderUri.toString(), "UTF-8"));
						return new ChannelNodeLoader(getActivity(), destination, filterExpression);
					}
					catch (final UnsupportedEncodingException e) {
						return null;
					}
				}

				return null;
			}

			public void onLoadFinished(final Loader<List<SPChannelNode>> loader, final List<SPChannelNode> data) {
				// Results for other ids, or results that arrive after onDestroyView has cleared
				// the adapter, are dropped.
				if (loader.getId() == 12 && adapter != null) {
					adapter.setItems(data);
				}
			}

			// Nothing is released on reset; the adapter keeps the last list it was given.
			public void onLoaderReset(final Loader<List<SPChannelNode>> loader) {
			}
		};

	@Override
	public Animation onCreateAnimation(final int transit, final boolean enter, final int nextAnim) {
		final KioskSettings settings = KioskSettings.getInstance(getActivity());
		int resourceId;

		switch (settings.viewType) {
			case 2:
				switch (nextAnim) {
					case R.id.anim_enter:
						resourceId = R.anim.scale_in_up;
						break;
					case R.id.anim_exit:
						resourceId = R.anim.scale_out_up;
						break;
					case R.id.anim_pop_enter:
						resourceId = R.anim.scale_in_down;
						break;
					case R.id.anim_pop_exit:
						resourceId = R.anim.scale_out_down;
						break;
					default:
						resourceId = enter ? R.anim.scale_in_up : R.anim.scale_out_down;
						break;
				}
				break;
			case 1:
				switch (nextAnim) {
					case R.id.anim_enter:
						resourceId = R.anim.slide_in_right;
						break;
					case R.id.anim_exit:
						resourceId = R.anim.slide_out_left;
						break;
					case R.id.anim_pop_enter:
						resourceId = R.anim.slide_in_left;
						break;
					case R.id.anim_pop_exit:
						resourceId = R.anim.slide_out_right;
						break;
					default:
						resourceId = enter ? R.anim.scale_in_up : R.anim.scale_out_down;
						break;
				}
				break;
			default:
				resourceId = enter ? R.anim.scale_in_up : R.anim.scale_out_down;
				break;
		}

		return resourceId > 0 ? AnimationUtils.loadAnimation(MainApplication.getInstance(), resourceId) : null;
	}

	@Override
	public final void onSelectionStarted() {
		adapter.setSelectionMode(true, false);
		if (actionModeHelper.actionMode == null) {
			actionModeHelper.selectionActive = true;
			actionModeHelper.actionMode = actionModeHelper.activity.startSupportActionMode(actionModeHelper);
		}
	}

	@Override
	public final void onSelectionChanged(final int totalSelected) {
		if (actionModeHelper != null) {
			if (totalSelected == 0) {
				if (actionModeHelper.selectionActive) {
					actionModeHelper.selectionActive = false;
					if (actionModeHelper.actionMode != null) {
						actionModeHelper.actionMode.finish();
						actionModeHelper.actionMode = null;
					}
				}
				else {
					final String title = getContext().getString(R.string.select_items);
					if (actionModeHelper.actionMode != null) {
						actionModeHelper.actionMode.setTitle(title);
					}
				}

				shareEnabled = false;
				getActivity().invalidateOptionsMenu();
			}
			else {
				updateSelectionState();
			}
		}
	}

	/**
	 * The loop stops at the first shareable node. With an empty selection, shareEnabled and the
	 * menu are left alone and only the title is set, with a count of zero.
	 */
	private void updateSelectionState() {
		final List<SPChannelNode> items = getSelectedNodes();
		if (!items.isEmpty()) {
			shareEnabled = false;

			for (int index = 0; index < items.size(); index++) {
				final SPChannelNode node = items.get(index);

				if (node.canBeShared()) {
					shareEnabled = true;
					break;
				}
			}

			getActivity().invalidateOptionsMenu();
		}

		final String title = getContext().getString(R.string.catalog_items_selected, items.size());
		if (actionModeHelper.actionMode != null) {
			actionModeHelper.actionMode.setTitle(title);
		}
	}

	@Override
	public void onCommentsClicked(String assetId) {
		try {
			final Uri destination = Uri.withAppendedPath(StructureProvider.COLLECTION_URI, URLEncoder.encode(folderUri.toString(), "UTF-8"));
			openComments(assetId, destination);
		}
		catch (final UnsupportedEncodingException e) {
		}
	}

	@Override
	public final void onLikeChanged(final ImageView badgeView, final Asset asset, final boolean like) {
		// updateRating receives the negated like flag. The badge is tinted only when updateRating
		// returns true and the drawable is a LikeBadgeDrawable: active color for a like, inactive
		// color otherwise.
		if (AssetHelper.updateRating(getActivity(), asset, !like)) {
			if (badgeView.getDrawable() instanceof LikeBadgeDrawable) {
				final LikeBadgeDrawable drawable = (LikeBadgeDrawable) badgeView.getDrawable();

				if (like) {
					ThemeTinter.tintDrawableWithColor(drawable, drawable.activeColor);
				}
				else {
					ThemeTinter.tintDrawableWithColor(drawable, drawable.inactiveColor);
				}
			}
		}
	}

	@Override
	public final void onInfoClicked(String description) {
		showInfoDialog(description);
	}

	@Override
	public final void onNodeClicked(final View selectedView, final SPChannelNode node) {
		if (node == null) return;

		try {
			final ActivityOptionsCompat transitionOptions = ActivityOptionsCompat.makeScaleUpAnimation(selectedView, 0, 0, selectedView.getWidth(), selectedView.getHeight());
			final ChannelNodesAssetContext assetContext = new ChannelNodesAssetContext(folderUri, node);
			final Bundle extras = new Bundle();
			extras.putString("coming_from", "Channel");

			final Navigator navigator = new Navigator(this).setChannelNode(node);
			navigator.assetContext = assetContext;
			navigator.animate = true;
			navigator.transitionOptions = transitionOptions;
			// Extras already on the navigator are kept, and putAll adds or overwrites
			// "coming_from".
			if (navigator.extras == null) {
				navigator.extras = extras;
			}
			else {
				navigator.extras.putAll(extras);
			}
			navigator.navigate();
		}
		catch (final ChannelNodeStillUploadingException e) {
			onNodeStillUploading(e.getChannelNode());
		}
		catch (final AssetExpiredException e) {
			final DialogConfig config = new DialogConfig(getActivity());
			final MessageDialogBuilder fragment = new WarningDialog(config.activity, config.themeRes).setTitleId(R.string.asset_expired_title).setMessageId(R.string.asset_expired_message);
			fragment.show();
		}
		catch (final AssetNotAvailableException e) {
			final DialogConfig config = new DialogConfig(getActivity());
			final MessageDialogBuilder fragment = new WarningDialog(config.activity, config.themeRes).setTitleId(R.string.content_unavailable_title).setMessageId(R.string.content_unavailable_message);
			fragment.show();
		}
	}

	/**
	 * Static helper: opens AddToCollectionActivity for the given items through a Navigator with
	 * request code 2048, then ends the action mode once navigate has been called.
	 */
	public static void startAddToCollection(final FolderFragment context, final ActionMode mode, final List<CollectionItem> items) {
		final Intent intent = AddToCollectionActivity.createIntentForItems(context.getContext(), items);
		final Navigator navigator = new Navigator(context);
		navigator.pendingIntent = intent;
		navigator.requestCode = 2048;
		navigator.navigate();
		mode.finish();
	}
}
