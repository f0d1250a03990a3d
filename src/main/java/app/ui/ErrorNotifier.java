package app.ui;

/**
 * Delivers an error to a use case callback.
 */
final class ErrorNotifier implements Runnable {

  private final UseCase.Callback callback;
  private final Throwable error;

  public ErrorNotifier(UseCase.Callback callback, Throwable error) {
    this.callback = callback;
    this.error = error;
  }

  @Override
  public void run() {
    // Runs on the handler's thread, posted by DefaultTaskRunner.onError.
    callback.onError(error);
  }
}
