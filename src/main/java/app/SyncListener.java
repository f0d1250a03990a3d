package app;

import com.evleno.volley.VolleyError;

import java.util.Collection;
import java.util.HashSet;

import app.ui.Logger;
import app.ui.Response;

/**
 * Receives the described field names of one object type, caches the fields the app reads and hands
 * them to the waiting listener.
 */
public final class SyncListener implements Response.ResponseListener<Object>, Response.ErrorListener {
    private final SyncManager manager;
    final SyncManager.IdsListener listener;
    String type;
    String key;

    public SyncListener(SyncManager manager, SyncManager.IdsListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onResponse(Object names) {
        HashSet<String> fields = SyncManager.selectFields(type, (Collection<String>) names);
        synchronized (manager.cache) {
            manager.cache.put(key, fields);
        }
        listener.onIdsReceived(type, fields);
    }

    @Override
    public void onError(VolleyError error) {
        Logger.warning("SyncListener", "describe " + type + " failed", error);
    }
}
