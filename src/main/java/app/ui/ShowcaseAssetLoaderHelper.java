package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.evleno.showcasereports.model.ShowcaseAsset;

import java.util.List;
import java.util.Vector;

/**
 * Generic helper class that wraps around a ShowcaseAssetLoader, which will only start loading when results are requested.
 */
public final class ShowcaseAssetLoaderHelper {
  public static final Object LOCK = new Object();

  private final Context context;
  private final long assetsId;
  private final String query;
  private boolean loading;

  private List<ShowcaseAsset> assets;
  private List<AssetLoadListener> pendingListeners;

  public List<AssetLoadListener> readyListeners;

  public ShowcaseAssetLoaderHelper(Context context, long assetsId, String query) {
    this.context = context;
    this.assetsId = assetsId;
    this.query = query;

    readyListeners = new Vector<>();
    pendingListeners = new Vector<>();

    loading = false;
  }

  /**
   * Requests the assets from this loader manager. If the assets have been loaded already, then listener will be called immediately. Otherwise, listener will be called
   * when the assets have been succesfully loaded, or when an error occurred while loading.
   *
   * @param listener Listener to report to
   * @param forceReload Whether the assets should be loaded again
   */
  public final void requestAssets(AssetLoadListener listener, boolean forceReload) {
    // Reads and writes of assets, loading and both listener lists happen under LOCK. LOCK is
    // static, so every instance shares the same monitor.
    synchronized (LOCK) {
      // Without forceReload, loaded assets are returned at once and the listener is not queued.
      if (!forceReload && assets != null) {
        // Assets already loaded, so the new listener is immediately ready too
        listener.onAssetsLoaded(assets);
      }
      else {
        // A load starts here whenever none is running. Otherwise the listener waits for the
        // load that is already running.
        if (!loading) {
          // Nothing is loading yet, start loading now
          startLoader(true);
        }
        // A pending listener is notified once, on success or error, and then the pending list is
        // cleared.
        pendingListeners.add(listener);
      }
    }
  }

  /**
   * Ready listeners stay registered and hear about every later result. Adding the same listener
   * again is ignored.
   */
  public final void addListener(AssetLoadListener listener) {
    synchronized (LOCK) {
      if (!readyListeners.contains(listener)) {
        readyListeners.add(listener);
      }

      if (assets != null) {
        // Assets already loaded, since we've already handled all ready listeners the new one is immediately ready too
        listener.onAssetsLoaded(assets);
      }
    }
  }

  /**
   * Returns true only if a request was queued. Returns false if the cache is still valid without
   * forceReload, or if a load is already running.
   */
  private boolean startLoader(boolean forceReload) {
    ShowcaseAssetsRequest showcaseAssetsRequest = new ShowcaseAssetsRequest(assetsId, query);

    final ShowcaseAssetLoaderHelper loader = this;
    ResponseCallback responseCallback = new ResponseCallback() {
      @Override
      public void onFinished(boolean success) {
        // Only failure is handled here. Both ready and pending listeners get the error.
        if (!success) {
          synchronized (LOCK) {
            loading = false;
            // Notify all callbacks
            for (AssetLoadListener al : loader.readyListeners) {
              if (al != null) {
                al.onError(this.error);
              }
            }
            for (AssetLoadListener al : loader.pendingListeners) {
              if (al != null) {
                al.onError(this.error);
              }
            }
            // Clear the pending list
            loader.pendingListeners.clear();
          }
        }
      }
    };

    showcaseAssetsRequest.responseListener = responseCallback;
    showcaseAssetsRequest.errorListener = responseCallback;

    // The loading flag is tested and set inside one lock, so two callers cannot both queue a
    // request.
    if (forceReload || showcaseAssetsRequest.isCacheExpired()) {
      synchronized (LOCK) {
        if (loading) {
          return false;
        }

        loading = true;
      }

      RequestExecutor requestExecutor = V3ApiClient.getInstance();
      showcaseAssetsRequest.requestCode = 92;
      requestExecutor.requestQueue.add(showcaseAssetsRequest);
      return true;
    }
    else {
      return false;
    }
  }

  public final class AssetLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<ShowcaseAsset>> {

    private ShowcaseAssetLoaderHelper owner;

    AssetLoaderCallbacks() {
      owner = ShowcaseAssetLoaderHelper.this;
    }

    @Override
    public final void onLoadFinished(Loader<List<ShowcaseAsset>> loader, List<ShowcaseAsset> assets) {
      synchronized (LOCK) {
        if (owner.loading) {
          owner.loading = false;
        }
      }

      // A null or empty result is not stored and listeners stay pending. The retry uses
      // forceReload false, so it only queues a request once the cache has expired.
      if (assets != null && !assets.isEmpty()) {
        // Save the assets
        synchronized (LOCK) {
          owner.assets = assets;
          // Report
          for (AssetLoadListener al : owner.readyListeners) {
            if (al != null) {
              al.onAssetsLoaded(assets);
            }
          }

          for (AssetLoadListener al : owner.pendingListeners) {
            if (al != null) {
              al.onAssetsLoaded(assets);
            }
          }

          owner.pendingListeners.clear();
        }
      }
      else {
        owner.startLoader(false);
      }
    }

    @Override
    public final Loader<List<ShowcaseAsset>> onCreateLoader(int id, Bundle args) {
      return new ShowcaseAssetLoader(owner.context, owner.assetsId);
    }

    @Override
    public final void onLoaderReset(Loader<List<ShowcaseAsset>> loader) {
      // Do nothing
    }
  }
}
