package app.ui;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * View id generator
 *
 */
public final class ViewIdGenerator {

    // Using AtomicInteger below API 17 and View.generateViewId otherwise to generate a new view ID that is unique
    private static final AtomicInteger nextId = new AtomicInteger(1);

    /**
     * @return a unique view id
     */
    public static int generateId() {
        // fallback for API < 17, where View.generateViewId() is unavailable
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // A compare-and-set loop so concurrent callers never get the same id. It retries when
            // another thread advanced the counter first.
            for (;;) {
                final int result = nextId.get();
                int newValue = result + 1;
                // Ids stay within 1 to 0x00FFFFFF. After 0x00FFFFFF has been returned, the counter
                // wraps back to 1.
                if (newValue > 0x00FFFFFF) {
                    newValue = 1;
                }
                if (nextId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }
}
