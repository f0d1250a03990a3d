/*
 * Runs tasks on a small thread pool and posts success and error callbacks through a Handler to the
 * thread that built the runner.
 */
package app.ui;

import android.os.Handler;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on a thread pool and posts results to the thread that created this runner.
 */
public final class DefaultTaskRunner implements TaskRunner {

  /**
   * The no-argument Handler binds to the creating thread's Looper, so the runner must be built on
   * a thread that has one.
   */
  private final Handler mainHandler = new Handler();

  private ThreadPoolExecutor backgroundExecutor;

  public DefaultTaskRunner() {
    // Two core threads, at most four, idle extras stop after 30 s, and the queue holds two; a
    // seventh concurrent task is rejected by the default policy.
    this.backgroundExecutor = new ThreadPoolExecutor(2, 4, 30, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(2));
  }

  @Override
  public void runInBackground(Runnable task) {
    backgroundExecutor.execute(task);
  }

  @Override
  public <V extends UseCase.ResponseValue> void onSuccess(final V result, UseCase.Callback<V> callback) {
    mainHandler.post(new SuccessNotifier(callback, result));
  }

  @Override
  public <V extends UseCase.ResponseValue> void onError(final Throwable error, UseCase.Callback<V> callback) {
    mainHandler.post(new ErrorNotifier(callback, error));
  }

}
