package app.ui;

/**
 * Runs use cases through a {@link TaskRunner}.
 */
public final class UseCaseHandler {

  public static UseCaseHandler instance;

  final TaskRunner executor;

  public UseCaseHandler(TaskRunner executor) {
    this.executor = executor;
  }

  /**
   * Runs the use case in the background and delivers its result to the callback through the executor.
   */
  public <T extends UseCase.RequestValues, R extends UseCase.ResponseValue> void execute(
      final UseCase<T, R> useCase, T values, UseCase.Callback<R> callback) {
    // Both fields are written on the shared use case object before scheduling. Executing the same
    // instance again before it runs overwrites the pending run's values and callback.
    useCase.requestValues = values;
    useCase.callback = new CallbackAdapter<>(callback, this);
    executor.runInBackground(new UseCaseRunnable(useCase));
  }

  /**
   * Wraps the given callback so that results are delivered through the executor.
   */
  static final class CallbackAdapter<V extends UseCase.ResponseValue> implements UseCase.Callback {

    private final UseCase.Callback callback;
    private final UseCaseHandler handler;

    public CallbackAdapter(UseCase.Callback callback, UseCaseHandler handler) {
      this.callback = callback;
      this.handler = handler;
    }

    @Override
    public void onSuccess(Object response) {
      // Throws ClassCastException if a use case reports a value that is not a ResponseValue.
      UseCase.ResponseValue result = (UseCase.ResponseValue) response;
      handler.executor.onSuccess(result, callback);
    }

    @Override
    public void onError(Throwable e) {
      // Errors take the same route as results, through the executor to the original callback.
      handler.executor.onError(e, callback);
    }
  }
}
