package app.ui;

import android.support.v4.util.LruCache;

/** The app's in-memory LRU cache: support LruCache (size in entries unless sizeOf is overridden). */
public class MemoryLruCache<K, V> extends LruCache<K, V> {
    public MemoryLruCache(int maxSize) {
        super(maxSize);
    }
}
