/*
 * Receives a task's success flag together with its typed result.
 */
package app.ui;

public interface TaskResultListener<T> {
  void onResult(final boolean success, final T result);
}
