/*
 * Keeps bitmaps in a MemoryLruCache that weighs each entry by getByteCount, so sizeInBytes is a
 * byte budget; putBitmap skips null keys or bitmaps and never replaces an existing entry.
 */
package app.ui;

import android.graphics.Bitmap;

/**
 * Wraps an LRU cache of bitmaps in memory.
 */
public final class ImageCache {

  public MemoryLruCache<String, Bitmap> lruCache;

  public ImageCache(int sizeInBytes) {
    lruCache = new MemoryLruCache<String, Bitmap>(sizeInBytes) {

      @Override
      protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
      }
    };
  }

  public void putBitmap(String key, Bitmap bitmap) {
    if (key == null || bitmap == null) {
      return;
    }
    if (lruCache != null && lruCache.get(key) == null) {
      lruCache.put(key, bitmap);
    }
  }
}
