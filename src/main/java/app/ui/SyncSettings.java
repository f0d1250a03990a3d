package app.ui;

import com.evleno.sync.updater.SyncStrategy;

/**
 * Defaults are no auto download, on-demand sync, change notifications on, and retries on.
 */
public final class SyncSettings {

    public boolean autoDownload = false;

    /**
     * Defines the syncing strategy of the sync engine.
     */
    public SyncStrategy syncStrategy = SyncStrategy.downloadOnDemand;

    public boolean notifyOnChange = true;

    public boolean retryOnFailure = true;
}
