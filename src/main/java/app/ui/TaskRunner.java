package app.ui;

/**
 * Implementations need to run some code in the background, and call back on the main thread when done.
 */
public interface TaskRunner {

  /**
   * onSuccess and onError receive the caller's callback and choose the thread that invokes it.
   */
  void runInBackground(Runnable task);

  <V extends UseCase.ResponseValue> void onSuccess(V result, UseCase.Callback<V> callback);

  <V extends UseCase.ResponseValue> void onError(Throwable error, UseCase.Callback<V> callback);

}
