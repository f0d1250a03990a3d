/*
 * Holds a single static boolean shared process-wide, initially false.
 */
package app.ui;

public final class SyncRunningFlag {
    public static boolean enabled = false;
}
