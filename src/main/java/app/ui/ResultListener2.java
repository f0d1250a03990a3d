package app.ui;

/**
 * Receives a success flag together with a typed result value.
 */
public interface ResultListener2<T> {
  void onResult(final boolean success, final T result);
}
