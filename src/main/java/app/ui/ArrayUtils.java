package app.ui;

/**
 * Array size and search helpers; an instance holds a pool and a provider.
 */
public final class ArrayUtils {
    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];
    public android.support.v4.util.Pools.Pool pool;
    public Provider target;

    public ArrayUtils(android.support.v4.util.Pools.Pool pool, Provider target) {
        this.target = target;
        this.pool = pool;
    }

    ArrayUtils() {
    }

    /**
     * @param desiredSize  the number of ints the array should hold
     * @return the ideal size for the array in ints
     */
    public static int idealIntArraySize(int desiredSize) {
        // Example: 10 ints is 40 bytes, which rounds to 52, giving 13 ints. desiredSize << 2
        // overflows above 2^29.
        return idealMallocSize(desiredSize << 2) / 4;
    }

    public static int idealByteArraySize() {
        // Always the same value: 80 bytes rounds to 116, and 116 / 8 gives 14.
        return idealMallocSize(20 << 2) / 8;
    }

    // Rounds up to the next power of two minus 12 bytes, for exponents 4 to 31
    public static int idealMallocSize(int desiredSize) {
        // Example: 40 returns 52 (64 − 12). Zero, negative values and values up to 4 return 4.
        for (int r = 4; r < 32; r++) {
            if (desiredSize <= (1 << r) - 12) {
                return (1 << r) - 12;
            }
        }
        return desiredSize;
    }

    public static interface Provider {
        public <T extends PooledItem> T obtain();
    }

    /**
     * Binary search over the first {@code size} entries of a sorted array.
     *
     * @param array sorted array
     * @param size the number of entries to search
     * @param value the value to search the array for
     * @return the index of the value, or the bitwise complement of its insertion index
     */
    public static int binarySearch(int[] array, int size, int value) {
        // Only the first size entries are searched, whatever the array length. Size 0 returns -1.
        // With duplicates, any matching index may come back. Example: in {1, 3, 5}, searching for
        // 4 returns ~2 = -3.
        int lo = 0;
        int hi = size - 1;

        while (lo <= hi) {
            // The unsigned shift keeps the midpoint correct even if lo + hi overflows int.
            int mid = (lo + hi) >>> 1;
            int curVal = array[mid];

            if (curVal < value) {
                lo = mid + 1;
            } else if (curVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }

        return ~lo;
    }

    /**
     * Binary search over the first {@code size} entries of a sorted long array.
     *
     * @param array sorted array
     * @param size the number of entries to search
     * @param value the value to search the array for
     * @return the index of the value, or the bitwise complement of its insertion index
     */
    public static int binarySearch(long[] array, int size, long value) {
        int lo = 0;
        // Same rules as the int version: size bounds the search and a miss returns
        // ~insertionIndex.
        int hi = size - 1;

        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            long curVal = array[mid];

            if (curVal < value) {
                lo = mid + 1;
            } else if (curVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }

        return ~lo;
    }
}
