package app.ui;

/**
 * Delivers a result to a use case callback.
 */
final class SuccessNotifier implements Runnable {

  private final UseCase.Callback callback;
  private final UseCase.ResponseValue result;

  public SuccessNotifier(UseCase.Callback callback, UseCase.ResponseValue result) {
    this.callback = callback;
    this.result = result;
  }

  /**
   * The callback is raw, so the result is delivered unchecked on the handler thread
   * DefaultTaskRunner posts to.
   */
  @Override
  public void run() {
    //noinspection unchecked
    callback.onSuccess(result);
  }
}
