/*
 * Process-wide holder of a four-thread pool backed by a LIFOLinkedBlockingQueue, plus the listener
 * that turns finished previews into events. getInstance lazily builds the single instance and
 * swaps in the caller's callback each time. clearInstance shuts the pool down and drops the
 * instance, so the next getInstance builds a fresh pool. onPreviewReady posts a
 * PreviewCreatedEvent onto the main looper for EventBus subscribers.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evleno.icons.PreviewCreatedEvent;
import com.evleno.utils.LIFOLinkedBlockingQueue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class PreviewCreator implements PreviewTask.PreviewListener {
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    private static PreviewCreator instance;

    public static synchronized PreviewCreator getInstance(SessionSource callback) {
        if (instance == null) {
            instance = new PreviewCreator(MainApplication.getInstance(), callback);
        }
        // This runs on every call, not only on creation, so the most recent caller's callback
        // replaces any earlier one.
        instance.callback = callback;
        return instance;
    }

    public static final void clearInstance() {
        // The old executor is shut down: its threads finish queued tasks and then exit.
        final PreviewCreator old = instance;
        if (old != null) {
            old.executor.shutdown();
        }
        instance = null;
    }

    public final Context context;
    public final ThreadPoolExecutor executor;
    public SessionSource callback;

    private final BlockingQueue<Runnable> taskQueue;
    private final Handler mainHandler;

    private PreviewCreator(Context context, SessionSource callback) {
        this.context = context;
        this.callback = callback;

        taskQueue = new LIFOLinkedBlockingQueue<Runnable>();
        // Core and maximum sizes are both 4, so at most four tasks run at once and any others wait
        // in taskQueue.
        executor = new ThreadPoolExecutor(4, 4, 1, keepAliveUnit, taskQueue);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onPreviewReady(final String assetPath, final String previewPath) {
        // Whatever thread calls this, the event is posted from the main looper, so EventBus
        // delivers it from the UI thread.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                EventBus.getDefault().post(new PreviewCreatedEvent(assetPath, previewPath));
            }
        });
    }
}
