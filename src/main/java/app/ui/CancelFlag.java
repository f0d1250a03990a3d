package app.ui;

import com.evleno.sync.updater.SyncCanceledException;

/**
 * Cancellation flag of a sync run; each phase checks it with throwIfCancelled.
 */
public final class CancelFlag {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void throwIfCancelled() throws SyncCanceledException {
        if (cancelled) {
            throw new SyncCanceledException();
        }
    }
}
