/*
 * Runs file downloads as an Android started service: callers send intents through add and cancel,
 * onStartCommand routes them, and each DownloadRequestItem becomes a DownloadRunnable that reports
 * back through the DownloadListener callbacks. Requests with status 1 run on AsyncTaskExecutors
 * and are tracked in requestDownloads with a notification per request. All other statuses share
 * the four-thread executor, the normalDownloads map, one shared notification and the global byte
 * and item counters. Callbacks update progress, post events to EventBus on the main thread and
 * remove finished tasks, and the service stops itself once both maps are empty. On destruction,
 * unfinished normal items are gathered into a failure notification that offers a retry.
 */
package app.ui;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.evleno.R;
import com.evleno.sync.download.BlockingStack;
import com.evleno.sync.download.DownloadCanceledEvent;
import com.evleno.sync.download.DownloadFailedEvent;
import com.evleno.sync.download.DownloadFinishedEvent;
import com.evleno.sync.download.DownloadProgressEvent;
import com.evleno.sync.download.DownloadRequest;
import com.evleno.sync.download.DownloadRequestItem;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadService2 extends Service implements DownloadListener {
  private Handler mainHandler;
  private Map<String, Map<String, DownloadRunnable>> requestDownloads; // Map<DownloadRequest.id, Map<DownloadRequestItem.id, DownloadRunnable>>
  private Map<String, Map<String, DownloadRunnable>> normalDownloads; // Map<DownloadRequest.id, Map<DownloadRequestItem.id, DownloadRunnable>>
  /**
   * Collects copies of normal-request items that failed or were still unfinished at shutdown;
   * onDestroy turns it into the retry notification and then sets it to null, so later writes
   * depend on the destroyed checks.
   */
  private DownloadRequest failedRequest;
  private ThreadPoolExecutor executor;
  private BlockingQueue<Runnable> queue;
  /**
   * Running totals across all normal (non-status-1) requests, passed to DownloadNotifier for the
   * shared progress notification; enqueue adds to them, and removeTask or cancel_all reset all
   * three to zero once normal work is gone.
   */
  private AtomicLong totalBytes = new AtomicLong(0);
  private AtomicInteger totalItems = new AtomicInteger(0);
  private AtomicInteger completedItems = new AtomicInteger(0);
  /**
   * Once true, enqueue and every listener callback return early, so tasks still reporting after
   * shutdown cannot touch the cleared maps or the null failedRequest.
   */
  private boolean destroyed = false;

  //region STATIC_MEMBERS ==========================================================================

  /**
   * Adds a new download request to download queue
   *
   * @param context A context
   * @param request A download request
   */
  public static void add(Context context, DownloadRequest request) {
    if (request == null) {
      Logger.error("DownloadService", "Couldn't add null request");
      return;
    }

    // The request travels as a parcelable extra under download_request, which onStartCommand hands
    // to enqueue.
    Intent intent = new Intent(context, DownloadService2.class);
    intent.putExtra("download_request", request);
    context.startService(intent);
  }

  /**
   * Cancels a download request
   *
   * @param context A context
   * @param request A download request
   */
  public static void cancel(Context context, DownloadRequest request) {
    if (request == null) {
      Logger.error("DownloadService", "Couldn't cancel null request");
      return;
    }

    // Same delivery as add but under the cancel_request key, which onStartCommand routes to
    // cancelRequest.
    Intent intent = new Intent(context, DownloadService2.class);
    intent.putExtra("cancel_request", request);
    context.startService(intent);
  }

  //endregion STATIC_MEMBERS

  //region LIFECYCLE_METHODS =======================================================================

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    Logger.info("DownloadService", "Download service is starting.");
    super.onCreate();

    this.normalDownloads = new ConcurrentHashMap<>();
    this.requestDownloads = new ConcurrentHashMap<>();
    this.queue = new BlockingStack<>();
    // Four core and four maximum threads with a 200 ms keep-alive; with core equal to maximum,
    // tasks beyond the four running ones wait in queue, which is what lets cancelRequest and
    // cancel_all drop pending work by editing queue.
    this.executor = new ThreadPoolExecutor(4, 4, 200L, TimeUnit.MILLISECONDS, queue);
    this.mainHandler = new Handler(Looper.getMainLooper());
    // Fresh for each service instance; failed normal items accumulate here under the id
    // failed-downloads.
    this.failedRequest = new DownloadRequest(this, "failed-downloads");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      if (intent.hasExtra("download_request")) {
        enqueue(intent.<DownloadRequest>getParcelableExtra("download_request"));
      } else if (intent.hasExtra("retry_failed_request")) {
        // Dismisses the failure notification that onDestroy posts under id 5 before its items are
        // queued again.
        DownloadNotifier.getInstance(this).notificationManager.cancel(5);
        enqueue(intent.<DownloadRequest>getParcelableExtra("retry_failed_request"));
      } else if (intent.hasExtra("cancel_request")) {
        cancelRequest(intent.<DownloadRequest>getParcelableExtra("cancel_request"));
      } else if (intent.hasExtra("cancel_all")) {
        // Cancels every normal download: pending runnables are dropped from the executor queue,
        // each tracked task is cancelled and removed, and the shared counters restart at zero.
        // Status-1 requests in requestDownloads keep running.
        DownloadNotifier.getInstance(this).cancelNotification("normal_notification");
        queue.clear();
        Map<String, DownloadRunnable> map;
        Iterator<DownloadRunnable> mapIter;
        DownloadRunnable task;
        for (Iterator<Map<String, DownloadRunnable>> iterator = normalDownloads.values().iterator(); iterator.hasNext(); ) {
          map = iterator.next();
          for (mapIter = map.values().iterator(); mapIter.hasNext(); ) {
            task = mapIter.next();
            cancelTask(task);
            mapIter.remove();
          }
        }
        normalDownloads.clear();
        totalItems.set(0);
        totalBytes.set(0);
        completedItems.set(0);
      }
    }

    // Not sticky, so if the process is killed the system does not recreate the service just to
    // resume it.
    return START_NOT_STICKY;
  }

  /**
   * Stops download service
   *
   * @param context A context
   */
  public static void stop(Context context) {
    context.stopService(new Intent(context, DownloadService2.class));
  }

  @Override
  public synchronized void onDestroy() {
    Map<String, DownloadRunnable> map;
    Iterator<DownloadRunnable> mapIter;
    DownloadRunnable task;

    // Set before anything else so callbacks arriving from worker threads during teardown return
    // immediately.
    destroyed = true;
    DownloadNotifier.getInstance(this).cancelAllNotifications();
    queue.clear();
    Iterator<Map<String, DownloadRunnable>> iterator = normalDownloads.values().iterator();
    DownloadRequest request;
    DownloadRequestItem item;
    while (iterator.hasNext()) {
      map = iterator.next();

      for (mapIter = map.values().iterator(); mapIter.hasNext(); ) {
        task = mapIter.next();
        cancelTask(task);
        item = task.item;
        request = failedRequest;

        // A new item built from id, name, url, destination path and size goes into failedRequest,
        // so every normal download still unfinished at shutdown is offered for retry.
        item = new DownloadRequestItem(item.id, item.name, item.url, item.destinationPath, item.size);
        request.totalBytes += item.size;
        request.items.add(item);

        mapIter.remove();
      }
    }
    normalDownloads.clear();

    // Status-1 downloads are cancelled but not added to failedRequest, so they get no retry.
    iterator = requestDownloads.values().iterator();
    while (iterator.hasNext()) {
      map = iterator.next();

      for (mapIter = map.values().iterator(); mapIter.hasNext(); ) {
        task = mapIter.next();
        cancelTask(task);
        mapIter.remove();
      }
    }
    requestDownloads.clear();

    queue = null;
    normalDownloads = null;
    requestDownloads = null;

    // shutdownNow interrupts threads still running and discards queued work; the fields are nulled
    // afterwards, so nothing may use the executor or the maps after this point.
    executor.shutdownNow();
    executor = null;
    if (failedRequest != null && failedRequest.items.size() > 0) {
      DownloadNotifier notifier = DownloadNotifier.getInstance(this);
      request = failedRequest;
      Intent intent = new Intent(notifier.context, DownloadService2.class);
      intent.putExtra("retry_failed_request", request);

      // list at most five failed items in the expanded notification
      int shownItems = Math.min(request.items.size(), 5);
      NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
      style.setBigContentTitle(notifier.context.getString(R.string.downloading_failed));
      for (int i = 0; i < shownItems; i++) {
        style.addLine("\u2022 " + request.items.get(i).name);
      }
      // With 6 failed items the sixth name is shown rather than a one-item count line; with 8
      // items five names are listed, then count_more with {count} replaced by 3.
      if (request.items.size() == shownItems + 1) {
        style.addLine("\u2022 " + request.items.get(shownItems).name);
      } else if (request.items.size() > shownItems + 1) {
        style.addLine(notifier.context.getString(R.string.count_more)
            .replace("{count}", String.valueOf(request.items.size() - shownItems)));
      }

      // The Retry action sends the collected request back to this service under
      // retry_failed_request, which restarts it and enqueues those items again.
      NotificationCompat.Builder builder = new NotificationCompat.Builder(notifier.context)
          .setContentTitle(notifier.context.getString(R.string.downloading_failed))
          .setContentText(TextHelper.getPluralString(notifier.context, request.items.size(), R.string.downloading_items_failed_one,
              R.string.downloading_items_failed))
          .setSmallIcon(R.drawable.ic_stat_notify)
          .setColor(ThemeTinter.getCurrentColor())
          .setCategory("err")
          .setPriority(1)
          .setStyle(style)
          .addAction(R.drawable.ic_refresh_white_24dp, notifier.context.getString(R.string.retry),
              PendingIntent.getService(notifier.context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
      // Posted under id 5, the same id onStartCommand cancels on retry.
      notifier.notificationManager.notify(5, builder.build());
      failedRequest = null;
    }

    Logger.info("DownloadService", "Download service has stopped.");
  }

  //endregion LIFECYCLE_METHODS

  //region OTHER_METHODS ===========================================================================

  private void enqueue(DownloadRequest request) {
    if (destroyed) {
      Logger.error("DownloadService", "Download service is being destroyed, can't add more requests.");
      return;
    }

    // Rejects null requests, requests with no items and those whose totalBytes is zero or
    // negative.
    if (request == null || request.items.size() <= 0 || request.totalBytes <= 0) {
      Logger.error("DownloadService", "Download request is empty!");
      return;
    }

    // A request id already present in its status map is ignored, so adding the same request twice
    // does not start duplicate downloads.
    if (getRequestMap(request).get(request.id) != null) {
      Logger.error("DownloadService", "Already request with id: " + request.id);
      return;
    }

    DownloadNotifier notifier = DownloadNotifier.getInstance(this);
    // Only status-0 requests feed the shared totals; with two queued requests of 3 and 2 items,
    // totalItems reaches 5 and the notification counts completion against that sum.
    if (request.status == 0) {
      // calculate totals
      totalBytes.addAndGet(request.totalBytes);
      totalItems.addAndGet(request.items.size());

      notifier.cancelProgress(request, totalItems, completedItems);
    }

    notifier.refreshProgress(request, totalItems, completedItems);

    // Sized to the item count with load factor 1, and registered before any task starts so that
    // callbacks from fast tasks find it in removeTask.
    Map<String, DownloadRunnable> items = new ConcurrentHashMap<>(request.items.size(), 1.f);
    getRequestMap(request).put(request.id, items);
    for (DownloadRequestItem item : request.items) {
      DownloadRunnable runnable = new DownloadRunnable(getApplicationContext(), request, item, this);
      items.put(item.id, runnable);

      switch (request.status) {
        // Status-1 requests bypass the service executor, so the executor.remove in cancelTask and
        // the queue edits in cancelRequest do not reach them; cancelling them rests on the
        // includesOriginal flag and interrupting the worker.
        case 1:
          AsyncTaskExecutors.runOnPool(runnable);

          break;

        default:
          executor.execute(runnable);
          break;
      }
    }
  }

  /**
   * Status 1 maps to requestDownloads and every other status, including 0, maps to
   * normalDownloads; enqueue, cancelRequest and removeTask all use this so a request stays in one
   * map.
   */
  private Map<String, Map<String, DownloadRunnable>> getRequestMap(DownloadRequest request) {
    switch (request.status) {
      case 1:
        return requestDownloads;
      default:
        return normalDownloads;
    }
  }

  /**
   * Cancels all downloads under the request.
   * <br><br>
   *
   * @param request DownoadRequest added to cancel request
   */
  private void cancelRequest(final DownloadRequest request) {
    synchronized (this) {
      if (request == null) {
        Logger.error("DownloadService", "Download request is null.");
        return;
      }

      // Makes the callbacks ignore this request; cancelTask also sets the same flag on each
      // tracked task's own request object, which is the one the callbacks read.
      request.includesOriginal = true;

      DownloadNotifier.getInstance(this).cancelNotification(request.status == 1 ? request.id : "normal_notification");

      // Queued runnables are matched by request equality and removed before they start; this
      // assumes every element in queue is a DownloadRunnable.
      Iterator<Runnable> queueIter = queue.iterator();
      while (queueIter.hasNext()) {
        DownloadRunnable queueRunnable = (DownloadRunnable) queueIter.next();
        if (request.equals(queueRunnable.request)) {
          queueIter.remove();
        }
      }

      // Removing the request's entry first means later removeTask calls for these tasks find no
      // items map.
      Map<String, DownloadRunnable> map = getRequestMap(request).remove(request.id);
      if (map != null) {
        Iterator<Map.Entry<String, DownloadRunnable>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
          DownloadRunnable task = iterator.next().getValue();
          cancelTask(task);
          iterator.remove();
        }
      }

      // Ends the service once no request of either kind remains.
      if (requestDownloads.isEmpty() && normalDownloads.isEmpty()) {
        stopSelf();
      }
    }
  }

  private void cancelTask(DownloadRunnable task) {
    if (task == null) {
      return;
    }

    Logger.info("DownloadService", "Download cancelled: " + task.item.url);

    // Posted through mainHandler so EventBus subscribers receive the cancel event on the main
    // thread.
    final DownloadCanceledEvent Event = new DownloadCanceledEvent(task.request.id);
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        EventBus.getDefault().post(Event);
      }
    });

    task.request.includesOriginal = true;
    // A task already running holds a worker thread, which is interrupted; one still waiting in the
    // executor queue is removed below instead.
    if (task.item.worker != null) {
      task.item.worker.interrupt();
    }

    executor.remove(task);
  }

  /**
   * Callback from {@link DownloadRunnable}.
   */
  @Override
  public final void onStarted(DownloadRunnable task) {
    if (destroyed) {
      return;
    }

    // Tasks of a cancelled request return early in every callback, so late reports produce no
    // events or progress updates.
    if (task.request.includesOriginal) {
      return;
    }

    Logger.info("DownloadService", "Download started: " + task.item.url);
  }

  /**
   * Callback from {@link DownloadRunnable}.
   */
  @Override
  public final synchronized void onCompleted(DownloadRunnable task) {
    if (destroyed) {
      return;
    }

    if (task.request.includesOriginal) {
      return;
    }

    Logger.info("DownloadService", "Download finished: " + task.item.url);

    // update progress
    if (task.request.status == 0) {
      completedItems.incrementAndGet();
      DownloadNotifier.getInstance(this).updateProgress(task.request, 1, totalItems, completedItems, 0);
    }

    // send event related to this task so the viewer can handle it
    final DownloadFinishedEvent Event = new DownloadFinishedEvent(task.request.id, task.item.id, task.item.destinationPath);
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        EventBus.getDefault().post(Event);
      }
    });

    removeTask(task);
  }

  /**
   * Callback from {@link DownloadRunnable}.
   */
  @Override
  public final synchronized void onFailed(final DownloadRunnable task) {
    if (destroyed) {
      return;
    }

    if (task.request.includesOriginal) {
      return;
    }

    Logger.error("DownloadService", "Download failed: " + task.item.url);

    // send event related to this task so the viewer can handle it
    final DownloadFailedEvent Event = new DownloadFailedEvent(task.request.id);
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        EventBus.getDefault().post(Event);
      }
    });

    // Status-1 failures only send the event; normal failures are also copied into failedRequest
    // and counted as completed so the shared progress can still reach its total.
    switch (task.request.status) {
      case 1:
        break;
      default:
        DownloadRequestItem item = task.item;
        DownloadRequest request = failedRequest;

        item = new DownloadRequestItem(item.id, item.name, item.url, item.destinationPath, item.size);
        request.totalBytes += item.size;
        request.items.add(item);

        // update progress
        completedItems.incrementAndGet();
        DownloadNotifier.getInstance(this).updateProgress(task.request, 1, totalItems, completedItems, 0);
        break;
    }

    removeTask(task);
  }

  /**
   * Callback from {@link DownloadRunnable}.
   */
  @Override
  public final synchronized void onProgress(DownloadRunnable task, int progress) {
    if (destroyed) {
      return;
    }

    if (task.request.includesOriginal) {
      return;
    }

    // The notifier computes the progress to show; an event goes out only for status-1 requests and
    // only when the result is not -1.
    int finalProgress = DownloadNotifier.getInstance(this).updateProgress(task.request, 0, totalItems, completedItems, progress);
    if (finalProgress != -1 && task.request.status == 1) {
      Logger.verbose("DownloadService", "Download progress: " + finalProgress);

      // send event related to this task so the viewer can handle it
      final DownloadProgressEvent Event = new DownloadProgressEvent(task.request.id, finalProgress);
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          EventBus.getDefault().post(Event);
        }
      });
    }
  }

  /**
   * Callback from {@link DownloadRunnable}.
   */
  @Override
  public final synchronized void onSizeMismatch(DownloadRunnable task, long oldSize, long newSize) {
    if (destroyed) {
      return;
    }

    if (task.request.includesOriginal) {
      return;
    }

    // A changed size adjusts the matching total by the difference: expecting 1000 bytes and
    // getting 1500 adds 500, to the request itself for status 1 or to the shared totalBytes
    // otherwise.
    switch (task.request.status) {
      case 1:
        task.request.totalBytes += newSize - oldSize;
        break;
      default:
        totalBytes.addAndGet(newSize - oldSize);
        break;
    }
  }

  private void removeTask(DownloadRunnable task) {
    final String requestId = task.request.id;
    String itemId = task.item.id;
    Map<String, Map<String, DownloadRunnable>> map = getRequestMap(task.request);
    Map<String, DownloadRunnable> items = map.get(requestId);
    DownloadNotifier notifier = DownloadNotifier.getInstance(this);

    if (items != null) {
      items.remove(itemId);
      // When a request's last item is removed its entry is dropped, and a status-1 request also
      // loses its own notification here.
      if (items.isEmpty()) {
        map.remove(requestId);

        if (task.request.status == 1) {
          notifier.cancelNotification(task.request.status == 1 ? task.request.id : "normal_notification");
        }
      }
    }

    // Once no normal request remains, the shared notification is removed and the counters reset,
    // so the next batch counts from zero.
    if (map.isEmpty() && task.request.status == 0) {
      notifier.cancelNotification(task.request.status == 1 ? task.request.id : "normal_notification");

      totalBytes.set(0);
      totalItems.set(0);
      completedItems.set(0);
    }

    // Stops the service when no download of either kind is tracked.
    if (requestDownloads.isEmpty() && normalDownloads.isEmpty()) {
      stopSelf();
    }
  }

  //endregion OTHER_METHODS

}
