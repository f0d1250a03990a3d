/*
 * Background thread that takes requests from the network queue, performs them through Network,
 * caches cacheable results and hands responses or errors to ResponseDelivery. A pause flag lets
 * another thread hold the loop: waitIfPaused blocks on pauseLock until resumeDispatching clears
 * the flag and notifies. Setting quit and interrupting the thread stops it, and a request taken
 * after quit is put back in the queue.
 */
package app.ui;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.evleno.volley.Request;
import com.evleno.volley.VolleyError;

import java.util.concurrent.BlockingQueue;

public final class NetworkDispatcher extends Thread {
    private final Cache cache;
    private final Context context;
    private final ResponseDelivery delivery;
    private final Network network;
    private final BlockingQueue<Request<?>> networkQueue;
    volatile boolean quit = false;
    private final Object pauseLock = new Object();
    volatile boolean paused = false;

    public NetworkDispatcher(BlockingQueue<Request<?>> networkQueue, Network network, Cache cache, ResponseDelivery delivery, Context context) {
        this.networkQueue = networkQueue;
        this.network = network;
        this.cache = cache;
        this.delivery = delivery;
        this.context = context;
    }

    /**
     * The flag is cleared before notifyAll, so a waiter woken in waitIfPaused finds it false and
     * leaves its loop. The waiter holds pauseLock from its check until wait(), so a notify cannot
     * slip in between.
     */
    public final void resumeDispatching() {
        if (this.paused) {
            Log.i("PAUSE", "Resume after pause");
            this.paused = false;
            synchronized (this.pauseLock) {
                this.pauseLock.notifyAll();
            }
        }
    }

    /**
     * Waits on pauseLock until resumed; an interrupt ends the wait early and stays set on the thread.
     */
    private void waitIfPaused() {
        if (this.paused) {
            Log.i("PAUSE", "We should pause!");
            try {
                synchronized (this.pauseLock) {
                    while (this.paused) {
                        this.pauseLock.wait();
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            Log.i("PAUSE", "Pause Lock was notified");
        }
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        android.os.Process.setThreadPriority(10);
        while (true) {
            // Checked both before and after take(). A pause set while the thread is blocked in
            // take still holds back the request it then receives until resumed.
            waitIfPaused();
            try {
                final Request<?> take = this.networkQueue.take();
                waitIfPaused();
                // With quit set, the request just taken goes back to the queue for the dispatchers
                // that replace this one.
                if (!this.quit) {
                    try {
                        if (take.lastUsedTime == 0) {
                            take.lastUsedTime = SystemClock.elapsedRealtime();
                        }
                        // A request canceled while queued is finished without a network call or
                        // any delivery.
                        if (take.canceled) {
                            if (take.requestQueue != null) {
                                take.requestQueue.finish(take);
                            }
                            SystemClock.elapsedRealtime();
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                // Tags traffic from this thread with the request's hostHash for
                                // TrafficStats accounting.
                                TrafficStats.setThreadStatsTag(take.hostHash);
                            }
                            if (VolleyLog.DEBUG) {
                                take.logDebugInfo();
                            }
                            HttpResponse performRequest = this.network.performRequest(take);
                            if (take.lastUsedTime == 0) {
                                take.lastUsedTime = SystemClock.elapsedRealtime();
                            }
                            // A cached network result for a request that already got a delivery,
                            // such as an intermediate cache hit, only finishes the request.
                            if (!performRequest.cached || !take.delivered) {
                                Response parseNetworkResponse = take.parseNetworkResponse(this.context, performRequest);
                                if (take.lastUsedTime == 0) {
                                    take.lastUsedTime = SystemClock.elapsedRealtime();
                                }
                                // Only cacheable requests whose parsed response carries a cache
                                // entry are written, under getCacheKey, and this happens before
                                // delivery is posted.
                                if (take.cacheable && parseNetworkResponse.cacheEntry != null) {
                                    this.cache.put(take.getCacheKey(), parseNetworkResponse.cacheEntry);
                                    if (take.lastUsedTime == 0) {
                                        take.lastUsedTime = SystemClock.elapsedRealtime();
                                    }
                                }
                                take.delivered = true;
                                this.delivery.postResponse(take, parseNetworkResponse);
                            } else if (take.requestQueue != null) {
                                take.requestQueue.finish(take);
                                SystemClock.elapsedRealtime();
                            } else {
                                SystemClock.elapsedRealtime();
                            }
                        }
                    } catch (VolleyError e2) {
                        // Network and parse errors are decorated by the request. Any other
                        // exception is logged and wrapped in a VolleyError, so the loop keeps
                        // running and the caller still gets an error callback.
                        VolleyError decorateError = take.decorateError(this.context, e2);
                        this.delivery.postError(take, decorateError);
                    } catch (Exception e3) {
                        VolleyLog.error(e3, "Unhandled exception %s", e3.toString());
                        this.delivery.postError(take, new VolleyError(e3));
                    }
                } else {
                    this.networkQueue.add(take);
                    return;
                }
            } catch (InterruptedException e4) {
                // An interrupt, including one restored by waitIfPaused, stops the thread only when
                // quit is set. Otherwise the loop continues.
                if (this.quit) {
                    return;
                }
            }
        }
    }
}
