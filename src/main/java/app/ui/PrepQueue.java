/*
 * Turns a list of assets into ItemHandlers and hands them one at a time to a JobQueue, which pulls
 * work through hasMore and next. Each call to next removes a handler from the pending list and
 * starts it on its own PrepTask. When that task finishes on the main thread, it bumps the
 * completed count and reports back to the queue. When the queue reports it is drained, the
 * listener's onReady runs, so listener must be assigned before then.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evleno.sync.updater.SyncCanceledException;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * A queue of asynchronous processing routines of dispatching {@link ItemHandler ItemHandlers} and
 * notifying the {@link PrepListener}.
 */
public final class PrepQueue implements JobQueue.TaskSource {
    /**
     * Initialised at field declaration, before the constructor body runs, so it is already
     * non-null when the JobQueue is built below.
     */
    @NonNull
    private JobQueue.TaskSource queueCallback = this;
    /**
     * Every read and removal locks on the list object itself.
     */
    private LinkedList<ItemHandler> pending;
    @NonNull
    private final Context context;
    @NonNull
    final SessionSource session;
    /**
     * Counts all assets passed in, including those the factory turned into no handler, so it can
     * exceed the number of tasks that run.
     */
    private final int totalCount;
    private int completedCount;
    private final CancelFlag tracker;
    public PrepListener listener;
    @NonNull
    public final JobQueue queue;

    public PrepQueue(@NonNull final Context context, @NonNull final SessionSource session, @NonNull final ArrayList<Asset> assets, CancelFlag tracker) {
        super();
        this.context = context;
        this.session = session;
        this.pending = new LinkedList<ItemHandler>();
        this.totalCount = assets.size();
        this.tracker = tracker;
        this.completedCount = 0;

        queue = new JobQueue(queueCallback);
        for (Asset asset : assets) {
            // Assets for which the factory returns null are skipped and never become tasks.
            ItemHandler itemHandler = ItemHandlerFactory.create(session, asset);
            if (itemHandler != null) {
                pending.add(itemHandler);
            }
        }
    }

    /**
     * Locks on this PrepQueue, a different monitor from the one guarding pending.
     */
    synchronized void incrementCompleted() {
        this.completedCount++;
    }

    @Override
    public boolean hasMore() {
        synchronized (pending) {
            return !pending.isEmpty();
        }
    }

    @Nullable
    @Override
    public JobQueue.Task next() {
        ItemHandler item = null;
        synchronized (pending) {
            if (!pending.isEmpty()) {
                // poll takes the head, so handlers run in the same order as the asset list.
                item = pending.poll();
            }
        }
        if (item != null) {
            PrepTask prepTask = new PrepTask();
            // The handler is the task's single parameter; the task is returned so the JobQueue can
            // track it and later cancel it.
            AsyncTaskExecutors.executeDefault(prepTask, new ItemHandler[]{item});
            return prepTask;
        }
        return null;
    }

    @Override
    public void onDrained() {
        // A cancelled sync reported by the listener is logged instead of propagating to the queue.
        try {
            listener.onReady();
        } catch (final SyncCanceledException e) {
            Logger.warning("Prep", "Sync was canceled");
        }
    }

    @SuppressLint("StaticFieldLeak")
    final class PrepTask extends AsyncTask<ItemHandler, Void, Void> implements JobQueue.Task {
        @NonNull
        private PrepQueue owner = PrepQueue.this;

        @Nullable
        @Override
        protected Void doInBackground(ItemHandler[] itemHandlers) {
            // An empty or null parameter makes the task finish without doing any work.
            if (itemHandlers.length > 0 && itemHandlers[0] != null) {
                itemHandlers[0].handle(owner.session);
            }
            return null;
        }

        /**
         * AsyncTask skips onPostExecute for a cancelled task, so a cancelled PrepTask neither
         * increments the count nor reports back to the queue.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            owner.incrementCompleted();
            owner.queue.onTaskFinished(this);
        }

        @Override
        public void cancel() {
            // true lets AsyncTask interrupt the worker thread if the handler is already running.
            cancel(true);
        }
    }

    public interface PrepListener {
        void onReady() throws SyncCanceledException;
    }
}
