/*
 * Hosts a web view inside an asset screen and switches a click-catching overlay on and off over
 * it. Showing the overlay pauses the web view, shows the host's controls and scrubber, and lets
 * parent fragments scroll. Hiding it resumes the web view and turns parent scrolling off.
 * Lifecycle callbacks, the hamburger click, activity and permission results and web view progress
 * all go through setOverlayVisible, so whichever of them runs last sets the state.
 * onDownloadCanceled keeps the back and forward menu items in step with the web view's history,
 * and subclasses choose the layout through hide().
 */
package com.evleno.content.channelnodes.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.v4.app.Fragment;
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
import com.evleno.content.collections.model.Collection;
import com.evleno.content.showpadjs.JavascriptUiCallback;

import app.ui.AssetFragment;
import app.ui.BaseActivity;
import app.ui.DeferredStringAction;
import app.ui.EvlenoJsInterface;
import app.ui.LocaleEntry;
import app.ui.ScrollingControl;
import app.ui.SnapHamburgerView;
import app.ui.SPWebView;
import app.ui.ToggleListener;

public abstract class AbstractWebViewFragment extends AssetFragment implements
		SPWebView.Listener, SnapHamburgerView.OnHamburgerClickListener {

	/**
	 * Assigned when onCreateView binds the view, so it can be null before that and after the
	 * binding is cleared; later callbacks null-check it.
	 */
	@BindView(R.id.webview)
	protected SPWebView webView;
	@BindView(R.id.overlay)
	protected View overlayView;
	/**
	 * The layout may leave this view out, so it is null-checked before use.
	 */
	@BindView(R.id.showpadhamburgerview)
	protected SnapHamburgerView evlenoHamburgerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// hide() supplies the layout resource, which must contain the webview and overlay ids.
		final View view = inflater.inflate(hide(), container, false);
		// A web view left over from an earlier onCreateView is destroyed before binding replaces
		// the field, so that earlier instance is not left alive.
		if (webView != null) {
			webView.destroy();
		}
		ButterKnife.bind(this, view);

		Context context = getContext();
		// LocaleList and getLocales exist only from API 24 (N), so older devices skip the locale
		// adjustment.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Resources resources = context.getResources();
			Configuration configuration = resources.getConfiguration();
			LocaleList locales = configuration.getLocales();
			// Replace an unsupported primary locale with the supported ones
			if (!LocaleEntry.isSupported(locales.get(0))) {
				LocaleList supportedLocales = LocaleEntry.filterSupported(locales);
				// If none of the device locales are supported, the configuration stays as it was
				// instead of getting an empty list.
				if (!supportedLocales.isEmpty()) {
					configuration.setLocales(supportedLocales);
					resources.updateConfiguration(configuration, resources.getDisplayMetrics());
				}
			}
		}

		if (evlenoHamburgerView != null) {
			evlenoHamburgerView.setOnEvlenoHamburgerClickListener(this);
		}
		webView.setSPWebViewListener(this);
		webView.setFragment(this);
		// Tapping the overlay hides it, which resumes the web view.
		overlayView.setOnClickListener(v -> setOverlayVisible(false));
		// The menu items may not exist yet; in that case this does nothing, and
		// addOptionsMenuItems runs it again once the menu is built.
		onDownloadCanceled();

		if (getActivity() instanceof AssetActivity) {
			// Paired with the theme reset in onDestroyView.
			getActivity().setTheme(R.style.Evleno_Theme);
		}

		// The starting overlay state follows whether the AssetActivity scrubber is visible; any
		// other host starts with the overlay hidden and the web view active.
		if (getActivity() instanceof AssetActivity) {
			setOverlayVisible(((AssetActivity) getActivity()).scrubber.visible);
		} else {
			setOverlayVisible(false);
		}

		return view;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Without a JS bridge no result reaches the page, but the overlay is still hidden further
		// down.
		if (webView.jsBridge != null) {
			EvlenoJsInterface jsBridge = webView.jsBridge;
			// Result of picking a collection
			if (requestCode == 2048) {
				Collection collection;
				// The short-circuit checks that data is non-null before the extra is read. A
				// cancelled result, a missing intent or a missing collection all send the string
				// "null" to the same JavaScript callback, so the page gets an answer either way.
				if (resultCode == Activity.RESULT_OK && data != null
						&& (collection = data.getParcelableExtra("result_collection")) != null) {
					String callback = JavascriptUiCallback.Companion.getAddAssetsToCollectionMethod();
					String collectionId = String.valueOf(collection.id);
					// Posting queues the JavaScript call on the web view's handler instead of
					// running it inside onActivityResult.
					jsBridge.getWebView().post(new DeferredStringAction(jsBridge, callback, collectionId));
				} else {
					String callback = JavascriptUiCallback.Companion.getAddAssetsToCollectionMethod();
					jsBridge.getWebView().post(new DeferredStringAction(jsBridge, callback, "null"));
				}
			}
		}

		// Runs even without a bridge, so returning from the collection request always reactivates
		// the web view.
		if (requestCode == 2048) {
			setOverlayVisible(false);
		}
	}

	@Override
	public final void onExternalNavigation() {
		onDownloadCanceled();
	}

	@Override
	public void onInitialize() {
		super.onInitialize();
		// Initialisation is treated like a page load, so onPageLoaded's delay reset also happens
		// at start-up.
		onPageLoaded();
	}

	@Override
	public final void onProgressChanged(int newProgress, int maxProgress) {
		super.onProgressChanged(newProgress, maxProgress);

		// Only an exact progress of 0 hides the overlay; for example, 0 out of 100 hides it and 5
		// out of 100 leaves it unchanged.
		if (newProgress == 0) {
			setOverlayVisible(false);
		}
	}

	/**
	 * Enables the back and forward menu items depending on the web view's history.
	 */
	protected final void onDownloadCanceled() {
		// The web view and both menu items can each be null; this does nothing for whichever is
		// missing.
		if (webView != null) {
			if (backMenuItem != null) {
				backMenuItem.setEnabled(webView.canGoBack());
			}
			if (forwardMenuItem != null) {
				forwardMenuItem.setEnabled(webView.canGoForward());
			}
		}
	}

	/**
	 * Set by addOptionsMenuItems; null until the options menu has been built.
	 */
	private MenuItem backMenuItem;
	private MenuItem forwardMenuItem;

	@Override
	public void addOptionsMenuItems(Menu menu, MenuInflater inflater) {
		super.addOptionsMenuItems(menu, inflater);
		inflater.inflate(R.menu.channelnodes_website, menu);
		// References are kept so history changes can update the enabled state later, without
		// searching the menu again.
		backMenuItem = menu.findItem(R.id.menu_website_back);
		forwardMenuItem = menu.findItem(R.id.menu_website_forward);

		onDownloadCanceled();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == R.id.menu_website_back) {
			// The enabled state is read again right after each navigation request.
			webView.goBack();
			onDownloadCanceled();
			return true;
		} else if (item.getItemId() == R.id.menu_website_forward) {
			webView.goForward();
			onDownloadCanceled();
			return true;
		} else if (item.getItemId() == R.id.menu_website_refresh) {
			webView.reload();
			onDownloadCanceled();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public synchronized void attachCallback(final ToggleListener callback) {
		super.attachCallback(callback);
		if (getActivity() instanceof AssetActivity) {
			final AssetActivity assetActivity = (AssetActivity) getActivity();
			setOverlayVisible(assetActivity.scrubber.visible);
		} else {
			setOverlayVisible(false);
		}
	}

	@Override
	public final synchronized void detachCallback() {
		super.detachCallback();
		// The web view is paused and covered only if it exists; without it the host's controls are
		// left as they are.
		if (webView != null) {
			webView.onPause();
			setOverlayVisible(true);
		}
	}

	/**
	 * Sets the visibility of the overlay. While the overlay is visible the {@link #webView} is
	 * paused and scrolling of the parent fragments is enabled; while it is hidden the
	 * {@link #webView} is resumed and parent scrolling is disabled.
	 *
	 * @param visible True if the overlay is visible, false if not
	 */
	protected final void setOverlayVisible(boolean visible) {
		if (visible) {
			// Runs even without a web view, so the host's controls and scrubber still appear.
			pauseActivityInteraction();

			if (webView != null) {
				webView.onPause();

				View overlay = overlayView;
				// Checking the current visibility first avoids setting the same value again.
				if (overlay != null && overlay.getVisibility() != View.VISIBLE) {
					overlay.setVisibility(View.VISIBLE);
				}

				setParentScrollingEnabled(true);
			}

		} else {
			// Counterpart of pauseActivityInteraction: it resets the host's delay and hides the
			// scrubber.
			isReadOnly();

			if (webView != null) {
				webView.onResume();

				View overlay = overlayView;
				if (overlay != null && overlay.getVisibility() != View.GONE) {
					overlay.setVisibility(View.GONE);
				}

				setParentScrollingEnabled(false);
			}
		}
	}

	/**
	 * Does nothing if the activity is null or the fragment isn't added yet.
	 */
	private void pauseActivityInteraction() {
		// The host is expected to be a BaseActivity; any other non-null activity type throws
		// ClassCastException at this cast.
		BaseActivity activity = (BaseActivity) getActivity();
		if (activity != null && isAdded()) {
			activity.showControls(0L);

			if (activity instanceof AssetActivity) {
				((AssetActivity) activity).showScrubber();
			}
		}
	}

	/**
	 * Resets the activity's delay and, if this fragment is added to an {@link AssetActivity},
	 * notifies that activity as well. Does nothing if the activity is null.
	 */
	private void isReadOnly() {
		BaseActivity baseActivity = (BaseActivity) getActivity();
		if (baseActivity != null) {
			baseActivity.setDelay(0L);
			// The delay is reset even when the fragment is not added; only the scrubber call needs
			// isAdded.
			if (isAdded() && baseActivity instanceof AssetActivity) {
				((AssetActivity) baseActivity).hideScrubber();
			}
		}
	}

	/**
	 * Enable/disable scrolling of parent fragments.
	 */
	private void setParentScrollingEnabled(boolean scrollingEnabled) {
		// Only the parent and grandparent are checked. The parent wins if it implements
		// ScrollingControl; otherwise the grandparent is tried, and higher ancestors are never
		// reached.
		if (isAdded()) {
			Fragment parentFragment = getParentFragment();
			if (parentFragment != null) {
				if (parentFragment instanceof ScrollingControl) {
					((ScrollingControl) parentFragment).setScrollingEnabled(scrollingEnabled);

				} else if (parentFragment.getParentFragment() != null
						&& parentFragment.getParentFragment() instanceof ScrollingControl) {
					((ScrollingControl) parentFragment.getParentFragment())
							.setScrollingEnabled(scrollingEnabled);
				}
			}
		}
	}

	@Override
	public void onPageLoaded() {
		final BaseActivity activity = (BaseActivity) getActivity();
		// The delay is left alone while ftueEnabled is set, or when isTrackable() returns false.
		if (activity != null && !activity.ftueEnabled) {
			if (isTrackable()) {
				activity.setDelay(0L);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the Evleno_Theme set in onCreateView for AssetActivity hosts.
		if (getActivity() instanceof AssetActivity) {
			getActivity().setTheme(R.style.Evleno_Theme_TransparentActionBar);
		}

		if (webView != null) {
			// The web view is destroyed when a new view is created or in onDestroy; here it just
			// drops its links back to this fragment.
			webView.removeAllViews();
			webView.setSPWebViewListener(null);
			webView.setFragment(null);
		}
	}

	@Override
	public void onDestroy() {
		// Child views are removed before destroy, as in onDestroyView.
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
			int[] grantResults) {
		switch (requestCode) {
			// A grant for request code 3 reloads the page; any other code goes to the superclass.
			case 3:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					webView.reload();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		// The overlay is hidden after every permission result, whatever the request code or
		// outcome.
		setOverlayVisible(false);

	}

	/**
	 * Returns the layout resource id that onCreateView inflates. It must contain R.id.webview and
	 * R.id.overlay, and may contain the hamburger view.
	 */
	public abstract int hide();

	/**
	 * Shows the overlay over the {@link #webView}.
	 */
	@Override
	public final void onHamburgerClick() {
		setOverlayVisible(true);
	}

}
