package app.ui;

import java.util.HashMap;

/**
 * An {@link WeakIterableMap} with an added index, so that the keys can be quickly found using a {@link HashMap}.
 */
public final class IndexedMap<K, V> extends WeakIterableMap<K, V> {
    
    public IndexedMap() {
        super();
    }
    
    public HashMap<K, Node<K, V>> index = new HashMap<K, Node<K, V>>();
    
    @Override
    protected final Node<K, V> findNode(K key) {
        return index.get(key);
    }

    /**
     * Returns the existing value for a known key. Otherwise it appends and indexes the pair and
     * returns null, so null means it was added.
     */
    @Override
    public final V getOrAdd(K key, V value) {
        Node<K, V> node = index.get(key);
        if (node != null) {
            return node.value;
        } else {
            node = addLast(key, value);
            index.put(key, node);
            return null;
        }
    }
    
    @Override
    public final V remove(K key) {
        // The index entry is removed as well, so findNode stays in step with the list.
        V result = super.remove(key);
        index.remove(key);
        return result;
    }

}
