/*
 * Shows a swipeable pager of assets described by a MultipleAssetsContext, and hands most asset
 * actions to whichever child page the adapter marks as primary. onCreate builds the adapter and
 * restores a saved page, then onInitialize starts loader 90. The loader's result reaches
 * onAssetsLoaded, which fills the adapter, picks a start index and drives
 * PageChangeListener.onPageSelected to update the current asset, menu, toolbar title and any
 * scrubber in the host activity. Collection, readiness, progress, slideshow visibility and
 * toggle-callback calls go to the primary page when one exists. Starting a slideshow passes the
 * primary page's asset, plus its current page for PDF pages, to a new slideshow activity and
 * closes this one.
 */
package com.evleno.content.asset.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;
import com.evleno.content.asset.activities.AssetActivity;
import com.evleno.content.asset.model.Asset;
import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.asset.model.AssetContext;
import com.evleno.content.asset.model.MultipleAssetsContext;
import com.evleno.content.slideshow.SlideshowIntent;

import java.util.ArrayList;
import java.util.List;

import app.ui.AssetFragment;
import app.ui.AssetListLoader;
import app.ui.AssetPagerAdapter;
import android.support.v4.content.Loader;
import android.support.v4.app.LoaderManager;
import app.ui.KioskSettings;
import app.ui.PageFragmentProvider;
import app.ui.ScrollLockView;
import app.ui.ScrollingControl;
import app.ui.ScrubberView;
import app.ui.SlideshowVisibility;
import app.ui.StatusProvider;
import app.ui.TextSink;
import app.ui.ToggleListener;

public class MultipleAssetsFragment extends AssetFragment implements ScrollingControl, PageFragmentProvider, StatusProvider, SlideshowVisibility {

	@BindView(R.id.viewpager) ScrollLockView viewPager;

	public AssetPagerAdapter pagerAdapter;
	MultipleAssetsContext assetContext2;

	private Asset currentAsset;
	private PageChangeListener pageListener;
	private int startPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast below relies on the context the superclass set up, so any other context type
		// fails here, before the adapter is built with it.
		if (!(assetContext instanceof MultipleAssetsContext))
			throw new IllegalArgumentException("assetContext is not an instance of MultipleAssetsContext");
		assetContext2 = (MultipleAssetsContext)assetContext;
		pagerAdapter = new AssetPagerAdapter(getChildFragmentManager(), assetContext2);
		pageListener = new PageChangeListener();
		canAddToCollections = false;
		// currentAsset starts as the superclass's asset and is replaced on each page selection, so
		// getAsset reports the asset of the visible page.
		currentAsset = super.getAsset();
		// -1 means no restored page, and onAssetsLoaded then asks the context for the asset's
		// index instead.
		startPage = -1;
		if (savedInstanceState != null)
			startPage = savedInstanceState.getInt("page", -1);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The pager is null after onDestroyView, so no page is saved then and a later restore
		// falls back to the context's index.
		if (viewPager != null) outState.putInt("page", viewPager.getCurrentItem());
	}

	@Override
	public void onResume() {
		super.onResume();
		trackAssetView();
	}

	@Override
	public void onDestroyView() {
		// Clearing the reference here is what lets onSaveInstanceState tell that the view is gone.
		viewPager = null;
		super.onDestroyView();
	}

	@Override
	public final void addOptionsMenuItems(Menu menu, MenuInflater inflater) {
		super.addOptionsMenuItems(menu, inflater);
				if (assetContext2.canStartSlideshow()) inflater.inflate(R.menu.slideshow_start, menu);
	}

	@Override
	public final void addToCollection() {
		AssetFragment f = pagerAdapter.primaryItem;
		if (f != null) f.addToCollection();
	}

	@Override
	public final boolean isReady() {
		AssetFragment f = pagerAdapter.primaryItem;
		// Having no primary page, or a page that doesn't report status, counts as ready.
		if (f != null && f instanceof StatusProvider) return ((StatusProvider)f).isReady();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_slideshow_start:
				final AssetFragment f = pagerAdapter.primaryItem;
				if (f != null) {
					final AssetContainer container = f.assetContainer;
					// The slideshow context is built from the primary page's own asset and unique
					// id, not from the pager's start asset.
					AssetContext slideContext = assetContext2.withAsset(container.getAsset(), container.getUniqueAssetId());
					if (f instanceof PdfDocumentFragment) {
						PdfDocumentFragment pdfFragment = (PdfDocumentFragment)f;
						// selectedIndex becomes the PDF page on screen, or -1 if the PDF pager or
						// its adapter is not set up yet.
						slideContext.selectedIndex = pdfFragment.viewPager != null && pdfFragment.pagerAdapter != null ? pdfFragment.viewPager.getCurrentItem() : -1;
					}
					if (f instanceof DownloadFileFragment) {
						DownloadFileFragment downloadFragment = (DownloadFileFragment)f;
						int page;
						// A download page counts only when its downloaded content is a PDF;
						// anything else, including nothing downloaded yet, gives -1.
						if (downloadFragment.downloadedFragment instanceof PdfDocumentFragment) {
							PdfDocumentFragment pdfFragment = (PdfDocumentFragment)downloadFragment.downloadedFragment;
							page = pdfFragment.viewPager != null && pdfFragment.pagerAdapter != null ? pdfFragment.viewPager.getCurrentItem() : -1;
						} else {
							page = -1;
						}
						slideContext.selectedIndex = page;
					}
					// The channel id is read only from an AssetActivity host; any other host sends
					// a null extra.
					String channelId = getActivity() instanceof AssetActivity ? ((AssetActivity)getActivity()).singleAssetChannelId : null;
					Intent intent = new SlideshowIntent(getContext());
					intent.putExtra("EXTRA_ASSET_CONTEXT", (Parcelable)slideContext);
					intent.putExtra("EXTRA_CHANNEL_ID_FOR_SINGLE_ASSET", channelId);
					startActivity(intent);
					getActivity().finish();
				}
				// The item counts as handled even when there is no primary page and nothing
				// starts.
				return true;
		}
		return false;
	}

	@Override
	public final boolean isTrackable() {
		if (getFragment() != null) return getFragment().isTrackable();
		return super.isTrackable();
	}

	@Override
	public final void onInitialize() {
		super.onInitialize();
		// LoaderManager reuses an existing loader with id 90, so a recreated fragment gets its
		// last result again without a new load.
		getLoaderManager().initLoader(90, null, new AssetLoaderCallbacks());
	}

	@Override
	public final Asset getAsset() {
		return currentAsset;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_multiple_assets, container, false);
		ButterKnife.bind(this, v);
		viewPager.addOnPageChangeListener(new PageChangeListener());
		// A scrubbing host gets the pager so it can move between pages itself.
		if (getActivity() != null && (getActivity() instanceof ScrubberView)) {
			((ScrubberView)getActivity()).setViewPager(viewPager);
		}

		return v;
	}

	@Override
	public final synchronized void attachCallback(ToggleListener callback) {
		super.attachCallback(callback);
		AssetFragment existing = pagerAdapter.primaryItem;
		if (existing != null) existing.attachCallback(callback);
	}

	@Override
	public final synchronized void detachCallback() {
		super.detachCallback();
		AssetFragment existing = pagerAdapter.primaryItem;
		if (existing != null) existing.detachCallback();
	}

	protected final synchronized void onAssetsLoaded(List<AssetContainer> containers) {
		// An empty result leaves the previous containers and selection untouched.
		if (containers.isEmpty())
			return;

		pagerAdapter.containers = containers == null ? new ArrayList<AssetContainer>() : containers;
		pagerAdapter.notifyDataSetChanged();
		// A restored page beats the context's index; for example, a saved page of 3 opens at 3
		// even if the context points at 0.
		int index = (startPage >= 0) ? startPage : assetContext2.indexOfAsset(containers);
		if (getActivity() instanceof ScrubberView) {
			((ScrubberView)getActivity()).setItems(containers, index);
		}
		// The adapter is attached on the first load, or reattached when the current item lies past
		// the new list's end, for example item 5 after the list shrinks to 3 items; otherwise the
		// pager keeps its position.
		if (viewPager.getAdapter() == null || viewPager.getCurrentItem() >= containers.size()) {
			viewPager.setAdapter(pagerAdapter);
			viewPager.setCurrentItem(index, false);
			// ViewPager clamps an out-of-range index, and if it did not land on index, no page is
			// selected here.
			if (viewPager.getCurrentItem() != index) return;
		}
		// Running the selection handler directly keeps the title, menu and current asset in step
		// even when the pager kept its position.
		pageListener.onPageSelected(viewPager.getCurrentItem());
	}

	@Override
	public void setScrollingEnabled(boolean scrollEnabled) {
		viewPager.setScrollingEnabled(scrollEnabled);
	}

	@Override
	public final void onProgressChanged(int progress, int total) {
		AssetFragment existing = getFragment();
		if (existing != null) existing.onProgressChanged(progress, total);
	}

	@Override
	public final AssetFragment getFragment() {
		// The adapter is created in onCreate, so before that there is no primary page.
		if (pagerAdapter == null) return null;
		return pagerAdapter.primaryItem;
	}

	@Override
	public final void show() {
		if (getFragment() != null && getFragment() instanceof SlideshowVisibility) ((SlideshowVisibility)getFragment()).show();
	}

	@Override
	public final void hide() {
		if (getFragment() != null && getFragment() instanceof SlideshowVisibility) ((SlideshowVisibility)getFragment()).hide();
	}

	final class AssetLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<AssetContainer>> {

		private MultipleAssetsFragment fragment = MultipleAssetsFragment.this;

		@Override
		public final Loader<List<AssetContainer>> onCreateLoader(int loaderId, Bundle args) {
			// The loader is told whether kiosk mode is on, meaning whether a non-empty kiosk
			// channel id is set.
			return new AssetListLoader(fragment.getContext(), fragment.assetContext2, !TextUtils.isEmpty(KioskSettings.getInstance(fragment.getActivity()).kioskChannelId));
		}

		@Override
		public final void onLoadFinished(Loader<List<AssetContainer>> loader, List<AssetContainer> containers) {
			fragment.onAssetsLoaded(containers);
		}

		@Override
		public final void onLoaderReset(Loader<List<AssetContainer>> loader) {
			//do nothing
		}
	}

	final class PageChangeListener implements ViewPager.OnPageChangeListener {

		private MultipleAssetsFragment fragment = MultipleAssetsFragment.this;

		@Override
		public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			//do nothing
		}

		@Override
		public final void onPageSelected(int position) {
			// position must index into the adapter's current containers, or get throws.
			AssetContainer ac = fragment.pagerAdapter.containers.get(position);
			fragment.currentAsset = ac.getAsset();
			// The page for the pager's current item, which the adapter may reuse or create,
			// receives the newly selected asset.
			Object o = fragment.pagerAdapter.instantiateItem(fragment.viewPager, fragment.viewPager.getCurrentItem());
			if (o instanceof AssetFragment)
				((AssetFragment)o).setAsset(fragment.currentAsset);
			// After the menu is refreshed, the host activity gets the title through a TextSink
			// cast, so it must implement that interface.
			fragment.updateMenuItems();
			((TextSink)fragment.getActivity()).setToolbarTitle(ac.getAssetDisplayName());
			if (fragment.getActivity() instanceof ScrubberView)
				((ScrubberView)fragment.getActivity()).showAsset(ac, position);
		}

		@Override
		public final void onPageScrollStateChanged(int state) {
			//do nothing
		}
	}
}
