/*
 * Looks up an asset by id in a local store and, when it is missing, fetches it through the shared
 * API client, inserts the response into the "assets" table and converts it to the model type. The
 * result is posted on the default event bus as an AssetInfoDownloadedEvent. A request error or an
 * empty response posts an event whose asset is null instead.
 */
package com.evleno.search.apis;

import android.content.Context;
import app.ui.AssetCursorBinder;

import com.evleno.content.asset.model.Asset;
import com.evleno.volley.VolleyError;

import app.ui.AssetInfoRequest;
import app.ui.AssetLookup;
import app.ui.DatabaseManager;
import app.ui.EventBus;
import app.ui.V3ApiClient;

public final class AssetInfoDownloader implements Runnable {
    private Context m_context;
    private String m_assetId;
    private AssetLookup m_assetStore;

    public AssetInfoDownloader(Context context, AssetLookup assetStore, String assetId) {
        m_context = context;
        m_assetId = assetId;
        m_assetStore = assetStore;
    }

    @Override
    public final void run() {
        try {
            Asset asset = m_assetStore.findAsset(m_assetId);
            if (asset == null) {
                // Not stored locally: fetch it from the API and cache it in the database
                app.ui.Asset response = V3ApiClient.Holder.instance.execute(new AssetInfoRequest(m_assetId));
                if (response == null) {
                    // An empty response is turned into IllegalArgumentException so that it reaches
                    // the same handler that posts a null-asset event.
                    throw new IllegalArgumentException();
                }
                // insertOrThrow reports a failed insert by throwing rather than by returning -1.
                DatabaseManager.getHelper(m_context).getWritableDatabase().insertOrThrow("assets", null, response.toContentValues());
                asset = AssetCursorBinder.toModelAsset(response);
            }

            // The event is posted on whatever thread runs this Runnable.
            AssetInfoDownloadedEvent assetInfoDownloadedEvent = new AssetInfoDownloadedEvent(asset);
            EventBus.getDefault().post(assetInfoDownloadedEvent);
        } catch (VolleyError e) {
            EventBus.getDefault().post(new AssetInfoDownloadedEvent(null));
        } catch (IllegalArgumentException illegalArgumentException) {
            EventBus.getDefault().post(new AssetInfoDownloadedEvent(null));
        }
    }

    /**
     * This inner class is not static, so each event holds a reference to the downloader that
     * created it; its asset is null after a failed lookup.
     */
    public final class AssetInfoDownloadedEvent {
        private Asset m_asset;

        public AssetInfoDownloadedEvent(Asset asset) {
            m_asset = asset;
        }

        public final Asset getAsset() {
            return m_asset;
        }
    }
}
