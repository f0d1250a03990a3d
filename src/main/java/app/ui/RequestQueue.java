/*
 * add records a request in currentRequests, numbers it and puts it on the cache queue or the
 * network queue. Dispatcher threads made by start take work from those shared queues, and finish
 * drops the request from the set. Requests added before start simply wait in their queue.
 * Cancelling only sets a flag on the tracked requests. pause and resume act on the network
 * dispatchers alone.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evleno.volley.Request;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Dispatch queue of requests: one cache thread and a pool of network threads, results delivered on
 * the main thread. The network threads can be paused and resumed.
 */
public class RequestQueue {

    /** Selects requests, e.g. for cancelAll. */
    public interface RequestFilter {
        boolean apply(Request<?> request);
    }

    /**
     * incrementAndGet gives every added request a distinct, increasing number (1, 2, 3...) even
     * when add runs on several threads at once.
     */
    private final AtomicInteger sequenceGenerator = new AtomicInteger();
    /**
     * Guarded by synchronizing on the set itself in add, finish and cancelAll.
     */
    private final Set<Request<?>> currentRequests = new HashSet<>();
    private final PriorityBlockingQueue<Request<?>> cacheQueue = new PriorityBlockingQueue<>();
    private final PriorityBlockingQueue<Request<?>> networkQueue = new PriorityBlockingQueue<>();
    private final Cache cache;
    private final Network network;
    private final ResponseDelivery delivery;
    /**
     * The array length is fixed at threadPoolSize. A size of 0 starts no network threads, and a
     * negative size throws here.
     */
    private final NetworkDispatcher[] dispatchers;
    private CacheDispatcher cacheDispatcher;

    public RequestQueue(Cache cache, Network network, int threadPoolSize) {
        // By default, results are posted through a Handler on the main looper.
        this(cache, network, threadPoolSize, new ExecutorDelivery(new Handler(Looper.getMainLooper())));
    }

    public RequestQueue(Cache cache, Network network, int threadPoolSize, ResponseDelivery delivery) {
        this.cache = cache;
        this.network = network;
        this.dispatchers = new NetworkDispatcher[threadPoolSize];
        this.delivery = delivery;
    }

    /** Starts (or restarts) the cache thread and the network threads. */
    public void start(Context context) {
        // Stopping first keeps a restart from leaving the old threads running next to the new
        // ones; the old references are then overwritten.
        stop();
        cacheDispatcher = new CacheDispatcher(cacheQueue, networkQueue, cache, delivery, context);
        cacheDispatcher.start();
        for (int i = 0; i < dispatchers.length; i++) {
            NetworkDispatcher dispatcher = new NetworkDispatcher(networkQueue, network, cache, delivery, context);
            dispatchers[i] = dispatcher;
            dispatcher.start();
        }
    }

    public void stop() {
        if (cacheDispatcher != null) {
            // Each thread gets its quit flag and an interrupt. stop does not wait for the threads
            // to end and does not empty the queues, so queued requests stay for the next start.
            cacheDispatcher.quit = true;
            cacheDispatcher.interrupt();
        }
        for (NetworkDispatcher dispatcher : dispatchers) {
            if (dispatcher != null) {
                dispatcher.quit = true;
                dispatcher.interrupt();
            }
        }
    }

    /** Holds the network threads before their next request until resume. */
    public void pause() {
        for (NetworkDispatcher dispatcher : dispatchers) {
            if (dispatcher != null) {
                // This only sets a flag, and entries that start has not yet filled are skipped.
                dispatcher.paused = true;
            }
        }
    }

    public void resume() {
        for (NetworkDispatcher dispatcher : dispatchers) {
            if (dispatcher != null) {
                dispatcher.resumeDispatching();
            }
        }
    }

    public void cancelAll() {
        cancelAll(new RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Matches every request, so every tracked request is cancelled.
                return true;
            }
        });
    }

    public void cancelAll(RequestFilter filter) {
        synchronized (currentRequests) {
            // Iterating under the lock keeps add and finish from changing the HashSet mid-loop,
            // which would throw ConcurrentModificationException.
            for (Request<?> request : currentRequests) {
                if (filter.apply(request)) {
                    // Cancelling only marks the request. It stays in currentRequests until finish
                    // is called for it.
                    request.canceled = true;
                }
            }
        }
    }

    public void cancelAll(String tag) {
        cancelAll(new TagRequestFilter(tag));
    }

    /** Queues the request: cacheable ones go through the cache thread, the others straight to the network. */
    public <T> Request<T> add(Request<T> request) {
        // The back-reference is set before the request reaches a queue, so a dispatcher that picks
        // it up can already reach this queue.
        request.requestQueue = this;
        synchronized (currentRequests) {
            currentRequests.add(request);
        }
        // Numbered before it enters a queue, so the number is already set when a dispatcher sees
        // the request.
        request.sequenceNumber = sequenceGenerator.incrementAndGet();
        // Cacheable requests go to the cache thread first; all others skip it and go straight to
        // the network threads.
        if (request.cacheable) {
            cacheQueue.add(request);
        } else {
            networkQueue.add(request);
        }
        return request;
    }

    /** Called once a request is done (delivered or canceled). */
    public void finish(Request<?> request) {
        synchronized (currentRequests) {
            // Removing a request that is not in the set does nothing, so finishing the same
            // request twice is harmless.
            currentRequests.remove(request);
        }
    }
}
