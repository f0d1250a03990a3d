package app.ui;

/**
 * How long to wait before the next retry, given the number of retries so far.
 */
public interface RetryDelayPolicy {
    long getDelay(int retries);
}
