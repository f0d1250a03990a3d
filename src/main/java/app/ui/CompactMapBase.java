/*
 * Keeps a map in parallel arrays sorted by key hash and finds keys with a binary search over the
 * hashes. Every put of a new key and every removeAt allocates arrays of the exact new size and
 * copies the rest around the changed slot, so each change costs time linear in the size.
 */
package app.ui;

import java.util.Arrays;

/**
 * A map kept in two arrays, sorted by key hash: hashes[i] is the hash of the key at
 * keysAndValues[2i], whose value is at keysAndValues[2i+1].
 */
public class CompactMapBase<K, V> {
    int[] hashes = new int[0];
    public Object[] keysAndValues = new Object[0];
    int size;

    /** Index of the key, or the bitwise complement of where it would be inserted. */
    int indexOfKey(Object key) {
        // A null key hashes to 0, the same as in put, so it can be found again.
        int hash = key == null ? 0 : key.hashCode();
        int index = Arrays.binarySearch(hashes, 0, size, hash);
        // A negative result is already the complement of the insertion point.
        if (index < 0) {
            return index;
        }
        // equal hashes sit next to each other; look both ways for the key itself
        int end = index;
        // Stops past the run of equal hashes, so a missing key is inserted at the end of that run.
        while (end < size && hashes[end] == hash) {
            if (equal(key, keysAndValues[end << 1])) {
                return end;
            }
            end++;
        }
        // binarySearch may land in the middle of a run, so the entries before it are checked too.
        // Example: for hashes [3,5,5,8] and an absent key with hash 5, the forward scan ends at 3
        // and ~3 is returned, so put inserts at index 3.
        for (int i = index - 1; i >= 0 && hashes[i] == hash; i--) {
            if (equal(key, keysAndValues[i << 1])) {
                return i;
            }
        }
        return ~end;
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @SuppressWarnings("unchecked")
    public V get(Object key) {
        int index = indexOfKey(key);
        // A missing key and a key mapped to null both give null.
        return index >= 0 ? (V) keysAndValues[(index << 1) + 1] : null;
    }

    @SuppressWarnings("unchecked")
    public V put(K key, V value) {
        int index = indexOfKey(key);
        if (index >= 0) {
            V old = (V) keysAndValues[(index << 1) + 1];
            keysAndValues[(index << 1) + 1] = value;
            return old;
        }
        // Converts the complement back into the insertion index.
        index = ~index;
        int[] newHashes = new int[size + 1];
        Object[] newArray = new Object[(size + 1) << 1];
        System.arraycopy(hashes, 0, newHashes, 0, index);
        System.arraycopy(keysAndValues, 0, newArray, 0, index << 1);
        System.arraycopy(hashes, index, newHashes, index + 1, size - index);
        // Pair offsets are doubled, since each entry takes two slots in keysAndValues.
        System.arraycopy(keysAndValues, index << 1, newArray, (index + 1) << 1, (size - index) << 1);
        newHashes[index] = key == null ? 0 : key.hashCode();
        newArray[index << 1] = key;
        newArray[(index << 1) + 1] = value;
        hashes = newHashes;
        keysAndValues = newArray;
        size++;
        return null;
    }

    @SuppressWarnings("unchecked")
    public V removeAt(int index) {
        V old = (V) keysAndValues[(index << 1) + 1];
        int[] newHashes = new int[size - 1];
        Object[] newArray = new Object[(size - 1) << 1];
        System.arraycopy(hashes, 0, newHashes, 0, index);
        System.arraycopy(keysAndValues, 0, newArray, 0, index << 1);
        System.arraycopy(hashes, index + 1, newHashes, index, size - index - 1);
        System.arraycopy(keysAndValues, (index + 1) << 1, newArray, index << 1, (size - index - 1) << 1);
        hashes = newHashes;
        keysAndValues = newArray;
        size--;
        return old;
    }

    public int size() {
        return size;
    }
}
