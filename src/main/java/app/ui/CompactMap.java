/*
 * Adds the rest of the Map interface to CompactMapBase, whose get, put, size and removeAt it
 * keeps. Most other methods delegate to an AbstractMap whose entry set reads the base arrays
 * directly. AbstractMap derives containsValue, keySet, values, equals, hashCode and toString from
 * that entry set, so these never copy the map.
 */
package app.ui;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A {@link Map} over a {@link CompactMapBase}; iteration follows the key-hash order of its arrays.
 */
public class CompactMap<K, V> extends CompactMapBase<K, V> implements Map<K, V> {
    private final Map<K, V> view = new AbstractMap<K, V>() {
        @Override
        public Set<Entry<K, V>> entrySet() {
            return new AbstractSet<Entry<K, V>>() {
                @Override
                public Iterator<Entry<K, V>> iterator() {
                    return new Iterator<Entry<K, V>>() {
                        int index;
                        // Set by next and cleared by remove, so each returned entry can be removed
                        // once.
                        boolean removable;

                        @Override
                        public boolean hasNext() {
                            // Reads the live size, so removals made through this iterator are seen
                            // at once.
                            return index < size;
                        }

                        @SuppressWarnings("unchecked")
                        @Override
                        public Entry<K, V> next() {
                            if (!hasNext()) {
                                throw new NoSuchElementException();
                            }
                            removable = true;
                            int i = index++;
                            // Entries are SimpleEntry copies, so setValue on one changes only the
                            // entry, not the map.
                            return new SimpleEntry<>((K) keysAndValues[i << 1], (V) keysAndValues[(i << 1) + 1]);
                        }

                        @Override
                        public void remove() {
                            if (!removable) {
                                throw new IllegalStateException();
                            }
                            removable = false;
                            // removeAt shifts later entries left by one, so index steps back onto
                            // the vacated slot: after returning entries 0 to 2, index is 3; remove
                            // deletes entry 2, index becomes 2, and next returns the former entry
                            // 3.
                            removeAt(--index);
                        }
                    };
                }

                @Override
                public int size() {
                    return size;
                }
            };
        }
    };

    @Override
    public boolean isEmpty() {
        return size == 0;
    }

    @Override
    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    @Override
    public boolean containsValue(Object value) {
        // No value index exists, so this is a linear scan of the entries.
        return view.containsValue(value);
    }

    @Override
    public V remove(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? removeAt(index) : null;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        for (Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void clear() {
        // Replaced with new empty arrays; the old arrays stay unchanged.
        hashes = new int[0];
        keysAndValues = new Object[0];
        size = 0;
    }

    @Override
    public Set<K> keySet() {
        return view.keySet();
    }

    @Override
    public java.util.Collection<V> values() {
        return view.values();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return view.entrySet();
    }

    @Override
    public boolean equals(Object o) {
        // Compares entry contents, so this equals any Map holding the same pairs.
        return view.equals(o);
    }

    @Override
    public int hashCode() {
        return view.hashCode();
    }

    @Override
    public String toString() {
        return view.toString();
    }
}
