package app.ui;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the file imports in progress, so other work can wait until none runs.
 */
public final class ImportState {
    private static final AtomicInteger running = new AtomicInteger();

    public static void begin() {
        running.incrementAndGet();
    }

    public static void end() {
        running.decrementAndGet();
    }

    public static boolean isImporting() {
        return running.get() > 0;
    }

    private ImportState() {
    }
}
