/*
 * Stores bitmaps in a DiskCache. putBitmap compresses the bitmap through an editor, then flushes
 * and commits. getBitmap decodes the snapshot's first stream. If opening the cache fails,
 * diskCache stays null and both methods do nothing.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.ui.BitmapRequestManager.BitmapCache;
import app.ui.DiskCache.DiskEditor;
import app.ui.DiskCache.Snapshot;

/**
 * A bitmap cache backed by the disk cache.
 */
public final class DiskCacheWriter implements BitmapCache {

  private DiskCache diskCache;
  /**
   * The 8 KB buffer size is shared by the write and read streams.
   */
  private static int bufferSize = 8 * 1024;
  private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
  private int quality = 70;

  public DiskCacheWriter(final File diskCacheDir, final Bitmap.CompressFormat format) {
    try {
      diskCache = DiskCache.open(diskCacheDir);
      this.format = format;
      // The quality rises to 90 only once the cache opens; after a failed open, 70 remains but is
      // never used.
      quality = 90;
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private boolean write(final Bitmap bitmap, final DiskEditor editor)
      throws IOException {
    OutputStream os = null;
    try {
      os = new BufferedOutputStream(editor.newOutputStream(), bufferSize);
      // compress returns false when encoding fails; the stream is closed in either case.
      return bitmap.compress(format, quality, os);
    } finally {
      if (os != null) {
        os.close();
      }
    }
  }

  @Override
  public void putBitmap(final String key, final Bitmap bitmap) {
    if (diskCache == null) {
      return;
    }
    DiskEditor editor = null;
    try {
      editor = diskCache.edit(key);
      if (editor == null) {
        return;
      }

      if (write(bitmap, editor)) {
        // The journal is flushed before the commit makes the entry readable.
        diskCache.flush();
        editor.commit();
      } else {
        // A failed compress aborts the edit so that no partial entry remains.
        DiskCache.completeEdit(diskCache, editor, false);
      }
    } catch (IOException e) {
      try {
        // An IOException from writing or committing aborts the edit; an error during the abort
        // itself is ignored.
        if (editor != null) {
          DiskCache.completeEdit(diskCache, editor, false);
        }
      } catch (IOException ignored) {
      }
    }
  }

  @Override
  public Bitmap getBitmap(final String key) {
    if (diskCache == null) {
      return null;
    }
    Snapshot snapshot = null;
    Bitmap bitmap = null;
    try {
      snapshot = diskCache.get(key);
      if (snapshot == null) {
        return null;
      }
      // Only index 0 of the entry is read.
      final InputStream is = snapshot.inputStreams[0];
      if (is != null) {
        bitmap = BitmapFactory.decodeStream(new BufferedInputStream(is, bufferSize));

      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (snapshot != null) {
        // The snapshot is closed even when decoding throws.
        snapshot.close();
      }
    }
    return bitmap;
  }
}
