/*
 * Times the span between start and stop and logs the elapsed milliseconds at verbose level under
 * the log tag. If that tag was not loggable at verbose when the object was built, both calls do
 * nothing.
 */
package app.ui;

import android.os.SystemClock;
import android.util.Log;

import com.segment.analytics.Properties;

/**
 * Simple stop watch with logging support.
 */
public final class Stopwatch
{
  private long startTime;
  private long elapsedMillis;
  private String timerName;
  private String logTag;
  private boolean disabled;

  public Stopwatch()
  {
  }

  /**
   * Instantiates a new stop watch.
   * 
   * @param timerName the timer name
   * @param logTag the log tag
   */
  public Stopwatch(String timerName, String logTag)
  {
    this.timerName = timerName;
    this.logTag = logTag;
    this.disabled = !Log.isLoggable(logTag, Log.VERBOSE);
  }

  /**
   * Start.
   */
  public synchronized void start()
  {
    if (this.disabled) {
      return;
    }
    
    this.startTime = SystemClock.elapsedRealtime();
    this.elapsedMillis = 0L;
  }

  public synchronized void stop()
  {
    if (this.disabled) {
      return;
    }

    // Only the first stop after a start records and logs. The next start resets elapsedMillis to
    // 0, which arms stop again.
    if (this.elapsedMillis != 0L) {
      return;
    }

    this.elapsedMillis = SystemClock.elapsedRealtime() - this.startTime;

    Log.v(this.logTag, this.timerName + ": " + this.elapsedMillis + "ms");
  }

  public static final class StopwatchProperties extends Properties {
  }
}
