package app.ui;

import java.util.Comparator;

/**
 * Uses the same ordering as compareRange: start ascending, longer range first on ties.
 */
public final class LockedPageRangeComparator implements Comparator {
    @Override
    public final int compare(Object one, Object two) {
        return ((LockedPageRange) one).compareRange((LockedPageRange) two);
    }
}
