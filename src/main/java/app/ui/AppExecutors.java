/*
 * Supplies the executors the architecture components' TaskExecutor asks for. Disk work goes to one
 * shared pool of two threads, and main-thread work is posted through a single Handler on the main
 * Looper, built lazily on the first post.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppExecutors extends android.arch.core.executor.TaskExecutor {

    /**
     * Volatile so that the unlocked read in postToMainThread sees a fully built Handler once
     * another thread has set it inside the lock.
     */
    private volatile Handler mainHandler;

    private final Object lock = new Object();

    private ExecutorService executor ;

    public AppExecutors()
    {
        // Two fixed threads mean at most two disk tasks run at once; later tasks wait in the
        // pool's queue.
        executor = Executors.newFixedThreadPool(2);
    }

    @Override
    public void executeOnDiskIO( final Runnable task )
    {
        this.executor.execute( task );
    }


    @Override
    public void postToMainThread( final Runnable task )
    {
        if(this.mainHandler==null) {
            synchronized (this.lock) {
                if(this.mainHandler==null) {
                    this.mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        this.mainHandler.post(task);
    }

    @Override
    public boolean isMainThread()
    {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
