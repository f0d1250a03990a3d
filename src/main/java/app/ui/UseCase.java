package app.ui;

/**
 * Abstract class for a Use Case (Interactor in terms of Clean Architecture).
 * This class represents an execution unit.
 * <p>
 * By convention each UseCase implementation will return the result using a {@link UseCase.Callback}
 * that will be executed on the UI thread.
 */
public abstract class UseCase<Q extends UseCase.RequestValues, P extends UseCase.ResponseValue> {


  /**
   * UseCaseHandler.execute sets this to an adapter that routes results through the task runner.
   * Subclasses report their results through it.
   */
  protected Callback<P> callback;

  /* package */ Q requestValues;

  /**
   * Runs on a background thread through UseCaseRunnable, with the stored requestValues.
   */
  abstract public void run(Q values);

  /**
   * Data passed to a request.
   */
  public interface RequestValues {
  }

  /**
   * Data received from a request.
   */
  public interface ResponseValue {
  }

  public interface Callback<R> {

    public void onSuccess(R response);

    public void onError(Throwable error);

  }

}
