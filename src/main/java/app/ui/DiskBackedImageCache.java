package app.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

import app.ui.BitmapRequestManager.BitmapCache;

/**
 * Bitmap cache that keeps bitmaps in memory and on disk.
 */
public final class DiskBackedImageCache implements BitmapCache {

  // lock for external reference to disk cache
  final Object lock = new Object();
  DiskCacheWriter diskCache;
  /**
   * True until the background task has opened the disk cache. Readers wait on lock until then.
   */
  boolean diskCacheLoading = true;

  private BitmapLruCache memoryCache;

  /**
   * Opens the disk cache in the given directory in the background.
   */
  public DiskBackedImageCache(String uniqueDiskCacheDirName) {

    File diskCacheDir = new File(uniqueDiskCacheDirName);

    final DiskWriteTask task = new DiskWriteTask();
    AsyncTaskExecutors.executeDefault(task, new File[]{diskCacheDir});

    // BitmapLruCache counts in kilobytes, so this budget is 4096 KB.
    int size = 4096;
    memoryCache = new BitmapLruCache(size);
  }

  @Override
  public Bitmap getBitmap(String key) {
    // The same MD5 hex key is used for both the memory cache and the disk cache.
    final String uniqueKey = TransitionManager.PendingTransitionListener.md5Hex(key);

    Bitmap bitmap = (Bitmap) memoryCache.get(uniqueKey);

    // A memory miss falls back to disk, which blocks until the disk cache has opened. Disk hits
    // are not copied back into memory.
    if (bitmap == null) {
      try {
        bitmap = loadFromDisk(uniqueKey);
      } catch (IOException e) {
        bitmap = null;
        Logger.warning("DAMC", e.getMessage(), e);
      }
    }

    return bitmap;
  }

  @Override
  public void putBitmap(String key, Bitmap bitmap) {
    final String uniqueKey = TransitionManager.PendingTransitionListener.md5Hex(key);
    // Also add this bitmap to our cache for quick retrieval.
    if (memoryCache.get(uniqueKey) == null) {
      memoryCache.put(uniqueKey, bitmap);
    }

    // While the disk cache is still opening, diskCache is null, so a bitmap put then lives only in
    // memory.
    synchronized (lock) {
      if (diskCache != null && diskCache.getBitmap(uniqueKey) == null) {
        diskCache.putBitmap(uniqueKey, bitmap);
      }
    }
  }

  /**
   * Reads from the disk cache, blocking until it has been opened.
   */
  private Bitmap loadFromDisk(String key) throws IOException {
    synchronized (lock) {
      // wait releases lock so the task can clear the flag. Interrupts are swallowed and the wait
      // resumes.
      while (diskCacheLoading) {
        try {
          lock.wait();
        } catch (InterruptedException e) {
          // continue waiting
        }
      }

      if (diskCache == null) {
        return null;
      }

      return diskCache.getBitmap(key);
    }
  }

  final class DiskWriteTask extends AsyncTask<File, Object, Void> {

    private DiskBackedImageCache cache = DiskBackedImageCache.this;

    @Override
    protected Void doInBackground(final File... files) {

      synchronized (cache.lock) {

        File file = files[0];

        // Load the disk cache
        cache.diskCache = new DiskCacheWriter(file, Bitmap.CompressFormat.JPEG);
        // The flag is cleared and waiters are woken under the same lock, so no reader sees loading
        // finished while the cache field is unset.
        cache.diskCacheLoading = false;
        cache.lock.notifyAll();
      }
      return null;
    }
  }
}
