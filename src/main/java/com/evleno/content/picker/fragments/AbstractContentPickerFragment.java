/*
 * Base for content picker screens: it inflates a list layout with an empty-state label, holds the
 * AssetContainer being picked from, and hands picker items to the hosting activity through
 * ContentPickerListener. The container survives recreation through onSaveInstanceState and
 * onCreate. To pick pages, openAsset checks for a non-empty local copy of the asset and either
 * starts SelectPagesActivity directly or first opens AssetActivity. Both are started from the
 * activity, so their results arrive in the activity's onActivityResult rather than this
 * fragment's.
 */
package com.evleno.content.picker.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evleno.R;
import com.evleno.content.asset.activities.AssetActivity;
import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.asset.model.AssetPage;
import com.evleno.content.asset.model.AssetPages;
import com.evleno.content.asset.model.ContentPickerAssetContext;
import com.evleno.content.collections.model.CollectionItem;
import com.evleno.content.picker.model.ContentPickerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ui.BaseActivity;
import app.ui.BaseTrackedFragment;
import app.ui.ContentPickerListener;
import app.ui.SelectPagesActivity;
import app.ui.SessionManager;

public abstract class AbstractContentPickerFragment extends BaseTrackedFragment {

    /**
     * Both views are set by the generated binding in onCreateView and set back to null by unbind
     * in onDestroyView, so code that runs outside the view lifecycle must null-check them.
     */
    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;

    @BindView(R.id.emptyview)
    protected TextView emptyView;

    private Unbinder unbinder;

    /**
     * Null unless the host activity implements ContentPickerListener, and cleared again in
     * onDetach.
     */
    public ContentPickerListener listener;

    /**
     * The asset or collection item this screen picks from; it may be null until a subclass or
     * restored state sets it, and openAsset requires it to be set.
     */
    public AssetContainer container;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (getActivity() instanceof ContentPickerListener) {
            listener = (ContentPickerListener) getActivity();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the container saved under ASSET_CONTAINER; on first creation nothing is
        // restored and the field keeps whatever it already held.
        if (null != savedInstanceState && savedInstanceState.containsKey("ASSET_CONTAINER")) {
            AssetContainer assetContainer = savedInstanceState.getParcelable("ASSET_CONTAINER");

            // A CollectionItem keeps its annotations in separate bundle keys written by
            // writeToBundle in onSaveInstanceState, so they are read back here after unparcelling.
            if (assetContainer instanceof CollectionItem) {
                ((CollectionItem) assetContainer).readFromBundle(savedInstanceState);
            }

            container = assetContainer;
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_contentpicker,
                container,
                false);
        // The Unbinder is kept so onDestroyView can clear the view fields.
        this.unbinder = ButterKnife.bind(this, rootView);

        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Change animations are turned off only when the recycler uses a SimpleItemAnimator (the
        // default one is); any other animator is left as it is.
        if (this.recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            final SimpleItemAnimator noChangeItemAnimator = (SimpleItemAnimator) this.recyclerView.getItemAnimator();
            noChangeItemAnimator.setSupportsChangeAnimations(false);
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Annotations of a CollectionItem go into the bundle through writeToBundle, alongside the
        // parcelled container below.
        if (this.container instanceof CollectionItem) {
            ((CollectionItem)this.container).writeToBundle(outState);
        }

        outState.putParcelable("ASSET_CONTAINER", this.container);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    /**
     * Replaces the listener's entry for this container: an already selected item is first toggled
     * off, then given the new selected page indices and pages, then added again. Nothing happens
     * when no container is set, and a listener must be attached.
     */
    public final void updatePickerItem(final List<Integer> pageIndices, final List<AssetPages> assetPagesList) {
        if (this.container != null) {
            final ContentPickerItem pickerItem = this.container.createContentPickerItem();

            if (this.listener.isSelected(pickerItem)) {
                this.listener.toggleItem(pickerItem);
            }

            pickerItem.setAssetSelectedPages(pageIndices);
            applyPages(pickerItem, assetPagesList);

            this.listener.addItem(pickerItem);
        }
    }

    /**
     * Applies the given {@link AssetPage AssetPages} to the given {@link ContentPickerItem} if necessary (hence, the
     * conditions).
     *
     * @param pickerItem the item to apply the asset pages to
     * @param assetPages the asset pages to apply
     */
    private static void applyPages(final ContentPickerItem pickerItem, final List<AssetPages> assetPages) {
        // Flattens the page numbers of every AssetPages entry into AssetPage objects in list
        // order; entries with no pages add nothing.
        final List<AssetPage> pages = new ArrayList<>();

        for (final AssetPages currentPages : assetPages) {
            if (currentPages.pages.toArray(new Integer[currentPages.pages.size()]) != null && currentPages.pages.toArray(new Integer[currentPages.pages.size()]).length > 0) {
                for (final int pageNumber : currentPages.pages.toArray(new Integer[currentPages.pages.size()])) {
                    pages.add(new AssetPage(pageNumber));
                }
            }
        }

        // Pages are stored only when their count differs from the asset's page count, so selecting
        // every page leaves the item's pages untouched; e.g. 3 of 10 pages sets a 3-page list,
        // while all 10 do not.
        if (pages.size() != pickerItem.getAsset().getPageCount()) {
            pickerItem.setPages(pages);
        }
    }

    /**
     * Shows the empty label when the adapter has no items and hides it otherwise; does nothing
     * while views are unbound or no adapter is set, and calls setVisibility only when the state
     * changes.
     */
    public final void updateEmptyView() {
        if (this.emptyView != null && this.recyclerView != null) {
            final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
                if (adapter.getItemCount() == 0) {
                    if (this.emptyView != null && this.emptyView.getVisibility() != View.VISIBLE) {
                        this.emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (this.emptyView != null && this.emptyView.getVisibility() != View.GONE) {
                        this.emptyView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public final void openAsset() {
        final File assetFile = new File(SessionManager.getInstance().getPathManager().getExistingAssetPath(this.container.getAsset()));

        // A local copy counts as present only if it exists and is longer than zero bytes.
        final boolean fileExists = (assetFile.exists()) && (assetFile.length() > 0);

        if (fileExists) {
            openSelectPages();
        } else {
            if (getActivity() != null) {
                // Without a usable local copy, AssetActivity is opened with select_pages set,
                // carrying the asset, a picker asset context and the container.
                final Intent openAssetIntent = new Intent(getContext(), AssetActivity.class);

                openAssetIntent.putExtra("asset", (Parcelable) this.container.getAsset());
                openAssetIntent.putExtra("asset_context", new ContentPickerAssetContext(this.container.getAsset()));
                openAssetIntent.putExtra("asset_container", this.container);
                openAssetIntent.putExtra("select_pages", true);

                // Request code 4864 identifies this launch in the activity's onActivityResult.
                getActivity().startActivityForResult(openAssetIntent, 4864);
            }
        }
    }

    public final void openSelectPages() {
        if (this.container != null) {
            if (getActivity() != null) {
                // Pre-selects the pages already chosen for this container, looked up by its unique
                // picker id; with no existing item the page screen starts with an empty selection.
                final ContentPickerItem pickerItem = this.listener.getItemById(this.container.getUniqueContentPickerId());
                final List<Integer> assetSelectedPages = pickerItem == null ? new ArrayList<Integer>() : pickerItem.getAssetSelectedPages();
                final Intent selectPagesIntent = SelectPagesActivity.createIntentForPages(getContext(), this.container, assetSelectedPages);
                // Assumes the host is a BaseActivity and passes its ftue flag on.
                selectPagesIntent.putExtra("ftue", ((BaseActivity) getActivity()).ftueEnabled);
                // Request code 4096 marks the page-selection result.
                getActivity().startActivityForResult(selectPagesIntent, 4096);
            }
        }
    }

}
