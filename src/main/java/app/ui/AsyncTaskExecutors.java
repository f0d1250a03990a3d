/*
 * Holds three shared thread pools and offers helpers that start an AsyncTask on one of them or on
 * AsyncTask's serial executor, while runOnPool sends a plain Runnable to the default pool. All
 * three pools are built once in the static block. That block must stay after the queue and factory
 * fields, because static initialisers run in source order and would otherwise see null queues.
 */
package app.ui;

import android.os.AsyncTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class AsyncTaskExecutors {
    private static Executor defaultExecutor;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = (CPU_COUNT * 3) + 1;
    /**
     * Names default-pool threads "AsyncTask #1", "AsyncTask #2" and so on. The counter is atomic
     * because the pool may create threads from several callers at once. The fixed and cached pools
     * use the executor's default factory instead.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override // java.util.concurrent.ThreadFactory
        public final Thread newThread(Runnable runnable) {
            return new Thread(runnable, new StringBuilder("AsyncTask #").append(this.threadNumber.getAndIncrement()).toString());
        }
    };
    private static final BlockingQueue<Runnable> poolWorkQueue = new LinkedBlockingQueue(128);
    private static int threadPoolSize;
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    private static final BlockingQueue<Runnable> fixedPoolQueue = new LinkedBlockingQueue();
    private static final Executor fixedPoolExecutor;
    private static final BlockingQueue<Runnable> cachedPoolQueue = new LinkedBlockingQueue();
    private static final Executor cachedPoolExecutor;

    public static final void runOnPool(Runnable task) {
        defaultExecutor.execute(task);
    }

    static {
        // Threads above CORE_POOL_SIZE start only once the 128-slot queue is full, and a task
        // arriving when the queue is full and all MAXIMUM_POOL_SIZE threads are busy is rejected
        // with RejectedExecutionException. With 4 processors: 5 core threads take the first tasks,
        // 128 more wait, then up to 8 extra threads start, and the 142nd concurrent task is
        // rejected.
        defaultExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1L, TimeUnit.SECONDS, poolWorkQueue, threadFactory);
        threadPoolSize = Runtime.getRuntime().availableProcessors();
        fixedPoolExecutor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 1L, keepAliveUnit, fixedPoolQueue);
        // cachedPoolQueue is unbounded and never fills, so this pool stays at CORE_POOL_SIZE
        // threads and further tasks wait in the queue. The fixed pool likewise keeps
        // availableProcessors threads.
        cachedPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1L, keepAliveUnit, cachedPoolQueue);
    }

    public static final <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeDefault(AsyncTask<Params, Progress, Result> receiver, Params... params) {
        return receiver.executeOnExecutor(defaultExecutor, params);
    }

    public static final <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeSerial(AsyncTask<Params, Progress, Result> receiver, Params... params) {
        return receiver.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
    }

    public static final <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeFixed(AsyncTask<Params, Progress, Result> receiver, Params... params) {
        return receiver.executeOnExecutor(fixedPoolExecutor, params);
    }

    public static final <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeCached(AsyncTask<Params, Progress, Result> receiver, Params... params) {
        return receiver.executeOnExecutor(cachedPoolExecutor, params);
    }
}
