package app.ui;

/**
 * A retry policy in which the delay after each timeout increases exponentially.
 */
public final class ExponentialBackoffPolicy implements RetryDelayPolicy
{
  private long baseDelayMillis;
  private int multiplier;

  public ExponentialBackoffPolicy()
  {
  }

  public ExponentialBackoffPolicy(byte unused)
  {
    this.baseDelayMillis = 1000L;
    this.multiplier = 8;
  }

  @Override
  public final long getDelay(int retries)
  {
    // Delay is 1000ms times 8 to the power of retries: 1s, 8s and 64s for retries 0, 1 and 2.
    return (long)(1000.0D * Math.pow(8.0D, retries));
  }
}
