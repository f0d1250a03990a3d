/*
 * Background thread that takes requests from the cache queue and decides, for each one, whether
 * the disk cache can answer it or it must go to the network queue. Fresh entries are parsed and
 * posted through ResponseDelivery. Soft-expired entries are posted as intermediate and the request
 * is then queued for the network. Missing or hard-expired entries send the request straight to the
 * network queue. The thread runs until it is interrupted while quit is true.
 */
package app.ui;

import android.content.Context;
import android.os.SystemClock;

import com.evleno.volley.Request;
import com.evleno.volley.VolleyError;

import java.util.concurrent.BlockingQueue;

public final class CacheDispatcher extends Thread {
    private static final boolean DEBUG = VolleyLog.DEBUG;
    private final Cache cache;
    private final BlockingQueue<Request<?>> cacheQueue;
    private final Context context;
    private final ResponseDelivery delivery;
    private final BlockingQueue<Request<?>> networkQueue;
    volatile boolean quit = false;

    public CacheDispatcher(BlockingQueue<Request<?>> cacheQueue, BlockingQueue<Request<?>> networkQueue, Cache cache2, ResponseDelivery delivery2, Context context2) {
        this.cacheQueue = cacheQueue;
        this.networkQueue = networkQueue;
        this.cache = cache2;
        this.delivery = delivery2;
        this.context = context2;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        if (DEBUG) {
            VolleyLog.d("start new dispatcher", new Object[0]);
        }
        // 10 is Android's background thread priority, so cache work yields to the UI thread. The
        // cache is initialised here, on this thread, before any request is read.
        android.os.Process.setThreadPriority(10);
        this.cache.initialize();
        while (true) {
            try {
                final Request<?> take = this.cacheQueue.take();
                // lastUsedTime is stamped only the first time a request is touched. The later
                // repeats of this check keep that first value.
                if (take.lastUsedTime == 0) {
                    take.lastUsedTime = SystemClock.elapsedRealtime();
                }
                // A request canceled while waiting is finished in its queue without a cache lookup
                // or any delivery.
                if (take.canceled) {
                    if (take.requestQueue != null) {
                        take.requestQueue.finish(take);
                    }
                    SystemClock.elapsedRealtime();
                } else {
                    Cache.Entry entry = this.cache.get(take.getCacheKey());
                    if (entry == null) {
                        if (take.lastUsedTime == 0) {
                            take.lastUsedTime = SystemClock.elapsedRealtime();
                        }
                        this.networkQueue.put(take);
                    } else {
                        // ttl is an absolute wall-clock time in milliseconds. If ttl is now minus
                        // 1 s, the entry is stale: it is kept on the request and the request goes
                        // to the network. softTtl is checked only while ttl is still ahead.
                        if (entry.ttl < System.currentTimeMillis()) {
                            if (take.lastUsedTime == 0) {
                                take.lastUsedTime = SystemClock.elapsedRealtime();
                            }
                            take.cacheEntry = entry;
                            this.networkQueue.put(take);
                        } else {
                            if (take.lastUsedTime == 0) {
                                take.lastUsedTime = SystemClock.elapsedRealtime();
                            }
                            try {
                                // Cached bytes and headers are parsed as if they had just come
                                // from the network. A parse VolleyError is decorated and posted as
                                // an error rather than sending the request to the network.
                                Response parseNetworkResponse = take.parseNetworkResponse(this.context, new HttpResponse(entry.data, entry.responseHeaders));
                                if (take.lastUsedTime == 0) {
                                    take.lastUsedTime = SystemClock.elapsedRealtime();
                                }
                                // Valid entry past softTtl: the cached result is delivered as
                                // intermediate, and the request is queued for the network only
                                // after that delivery has run.
                                if (entry.softTtl < System.currentTimeMillis()) {
                                    if (take.lastUsedTime == 0) {
                                        take.lastUsedTime = SystemClock.elapsedRealtime();
                                    }
                                    take.cacheEntry = entry;
                                    parseNetworkResponse.intermediate = true;
                                    this.delivery.postResponseAndRun(take, parseNetworkResponse, new Runnable() {
                                        @Override // java.lang.Runnable
                                        public final void run() {
                                            try {
                                                CacheDispatcher.this.networkQueue.put(take);
                                            } catch (InterruptedException e) {
                                            }
                                        }
                                    });
                                } else {
                                    this.delivery.postResponse(take, parseNetworkResponse);
                                }
                            } catch (VolleyError e) {
                                this.delivery.postError(take, take.decorateError(this.context, e));
                            }
                        }
                    }
                }
            } catch (InterruptedException e2) {
                // An interrupt ends the loop only when quit is set. Otherwise it is ignored and
                // the thread waits for the next request.
                if (this.quit) {
                    return;
                }
            }
        }
    }
}
