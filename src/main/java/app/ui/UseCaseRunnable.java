package app.ui;

/**
 * Runs a use case with its stored request values.
 */
final class UseCaseRunnable implements Runnable {

  private final UseCase useCase;

  public UseCaseRunnable(UseCase useCase) {
    this.useCase = useCase;
  }

  @Override
  public void run() {
    // Reads requestValues when it runs, so it uses the values UseCaseHandler.execute stored just
    // before.
    useCase.run(useCase.requestValues);
  }
}
