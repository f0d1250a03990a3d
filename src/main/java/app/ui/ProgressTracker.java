/*
 * Stores fixed column and row counts, plus span values that setTimestamp derives from a timestamp.
 */
package app.ui;

public final class ProgressTracker {
  public final int columns;
  public final int rows;
  public long lastTimestamp;
  public int spanCount;
  public int spanStart;

  public ProgressTracker(int columns, int rows) {
    this.columns = columns;
    this.rows = rows;

    this.spanCount = 0;
    this.spanStart = 0;
    this.lastTimestamp = -1L;
  }

  public final ProgressTracker setTimestamp(long timestamp) {
    this.lastTimestamp = timestamp;

    // A positive timestamp sets both spans to 1; zero or negative resets both to 0.
    if (lastTimestamp > 0L) {
      spanStart = 1;
      spanCount = 1;
    }
    else {
      spanStart = 0;
      spanCount = 0;
    }

    return this;
  }
}
