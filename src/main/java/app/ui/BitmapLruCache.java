package app.ui;

import android.graphics.Bitmap;

import app.ui.BitmapRequestManager.BitmapCache;

/**
 * In-memory bitmap cache measured in kilobytes.
 */
public final class BitmapLruCache extends MemoryLruCache implements BitmapCache {

  /**
   * Uses an eighth of the maximum heap size.
   */
  public BitmapLruCache() {
    // For example, a 256 MB max heap gives 262144 KB / 8 = 32768 KB.
    this((int) (Runtime.getRuntime().maxMemory() / 1024) / 8);
  }

  /**
   * @param size The size in Kilobytes.
   */
  public BitmapLruCache(final int size) {
    super(size);
  }

  @Override
  public Bitmap getBitmap(final String key) {
    return (Bitmap) get(key);
  }

  @Override
  public void putBitmap(final String key, final Bitmap bitmap) {
    put(key, bitmap);
  }

  @Override
  protected int sizeOf(Object key, Object value) {
    final Bitmap bitmap = (Bitmap) value;
    // Integer division rounds down, so a bitmap under 1 KB weighs 0.
    return bitmap.getRowBytes() * bitmap.getHeight() / 1024; // size in kilobytes
  }
}
