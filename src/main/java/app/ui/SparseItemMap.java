/*
 * Keeps values keyed by long in two parallel arrays sorted by key, and finds them by binary
 * search. remove only marks a slot, and gc later packs the live entries to the front. size() and
 * valueAt run gc first, so their indices count live entries only.
 */
package app.ui;

import java.util.Arrays;

/**
 * Selected items keyed by their long id, in id order. Removing only marks a slot deleted
 * (garbage); gc() packs the arrays before size, values and valueAt are read directly.
 */
public final class SparseItemMap<E> {
    private static final Object DELETED = new Object();

    public boolean garbage;
    public int size;
    private long[] keys = new long[10];
    public Object[] values = new Object[10];

    public void put(long key, E value) {
        int i = Arrays.binarySearch(keys, 0, size, key);
        if (i >= 0) {
            values[i] = value;
            return;
        }
        i = ~i;
        // A deleted slot at the insertion point can be reused without shifting, because key sorts
        // between that slot's neighbours.
        if (i < size && values[i] == DELETED) {
            keys[i] = key;
            values[i] = value;
            return;
        }
        // Packing may free room and moves slots, so the insertion point is searched for again.
        if (garbage && size >= keys.length) {
            gc();
            i = ~Arrays.binarySearch(keys, 0, size, key);
        }
        if (size >= keys.length) {
            keys = Arrays.copyOf(keys, size * 2);
            values = Arrays.copyOf(values, size * 2);
        }
        // Example: with keys 3 and 7, putting 5 gives a search result of -2, so i is 1; 7 moves to
        // slot 2 and 5 goes into slot 1.
        System.arraycopy(keys, i, keys, i + 1, size - i);
        System.arraycopy(values, i, values, i + 1, size - i);
        keys[i] = key;
        values[i] = value;
        size++;
    }

    @SuppressWarnings("unchecked")
    public E get(long key) {
        int i = Arrays.binarySearch(keys, 0, size, key);
        return i < 0 || values[i] == DELETED ? null : (E) values[i];
    }

    public void remove(long key) {
        int i = Arrays.binarySearch(keys, 0, size, key);
        if (i >= 0 && values[i] != DELETED) {
            values[i] = DELETED;
            garbage = true;
        }
    }

    public void clear() {
        // Values are nulled so cleared items can be collected; the old keys stay but lie beyond
        // size.
        Arrays.fill(values, 0, size, null);
        size = 0;
        garbage = false;
    }

    public int size() {
        if (garbage) {
            gc();
        }
        return size;
    }

    @SuppressWarnings("unchecked")
    public E valueAt(int index) {
        if (garbage) {
            gc();
        }
        return (E) values[index];
    }

    /** Drops the deleted slots. */
    public void gc() {
        int kept = 0;
        for (int i = 0; i < size; i++) {
            if (values[i] != DELETED) {
                keys[kept] = keys[i];
                values[kept] = values[i];
                kept++;
            }
        }
        Arrays.fill(values, kept, size, null);
        size = kept;
        garbage = false;
    }
}
