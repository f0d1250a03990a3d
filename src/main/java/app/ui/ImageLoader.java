/*
 * Shows images loaded from file paths in ImageView or ImageTarget targets. display first checks
 * the memory cache, keyed by the string form of the data. On a miss it puts an AsyncDrawable into
 * the target that weakly points to a new BitmapWorkerTask, then runs that task. The task can
 * publish a sibling thumbnail, decodes a sampled bitmap, caches it, and applies it only if the
 * target's drawable still points to that task. Through the same drawable link, shouldLoad cancels
 * stale tasks and skips duplicate ones.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.evleno.model.SPSize;

import java.io.File;
import java.lang.ref.WeakReference;

public class ImageLoader {

    protected Context context;

    /**
     * Memory cache read by display and filled by worker tasks; when it is null, nothing is cached.
     */
    protected ImageCache cache;

    /**
     * Square bound set to the largest screen dimension, used to pick the decode sample size.
     */
    private SPSize imageSize;

    public ImageLoader(Context context, ImageCache cache) {
        this.context = context;
        this.cache = cache;
        int maxScreenDimension = AppState.getInstance().getMaxScreenDimension();
        imageSize = new SPSize(maxScreenDimension, maxScreenDimension);
    }

    public final <T> void display(Object data, T target) {
        display(data, target, false);
    }

    public final <T> void display(Object data, T target, boolean download) {

        Bitmap bitmap = null;
        if (cache != null) {
            // The key is String.valueOf(data), so equal strings share one entry and null data
            // gives the key "null".
            String key = String.valueOf(data);
            if (cache.lruCache != null) {
                bitmap = cache.lruCache.get(key);
            }
        }
        if (bitmap != null) {
            // A cache hit is applied at once, with no background work.
            if (target != null) {
                CornerMarkerDrawable.applyBitmap(target, bitmap);
            }
        } else {
            // shouldLoad returns false when the target already has a task for equal data, so a
            // repeated call starts no second decode.
            if (shouldLoad(data, target)) {

                BitmapWorkerTask task = new BitmapWorkerTask(target, download);
                if (target != null) {
                    // The placeholder links the target to its task. Other target types get no
                    // placeholder, so getBitmapWorkerTask finds nothing for them and their result
                    // is only cached, never applied.
                    if (target instanceof ImageTarget) {
                        ImageTarget imageTarget = (ImageTarget) target;
                        imageTarget.setImageDrawable(new AsyncDrawable(context.getResources(), task));
                    } else if (target instanceof ImageView) {
                        ImageView imageView = (ImageView) target;
                        imageView.setImageDrawable(new AsyncDrawable(context.getResources(), task));
                    }
                }
                AsyncTaskExecutors.executeFixed(task, data);
            }
        }
    }

    protected Bitmap decodeSampledBitmap(String data) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions, which the sample size calculation needs.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(data, options);
        options.inJustDecodeBounds = false;
        // Purgeable decoding flags are set only below Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            options.inPurgeable = true;
            options.inInputShareable = true;
        }
        SPSize size = imageSize;
        // A maxDimension of 0 is filled in once from width and height; this loader's size has both
        // equal to the max screen dimension.
        if (size.maxDimension == 0) {
            size.maxDimension = Math.max(size.width, size.height);
        }
        options.inSampleSize = ImageDecoder.calculateInSampleSize(options, size.maxDimension);

        // The second pass decodes pixels; decodeFile returns null for an unreadable file, and the
        // task then caches and shows nothing.
        return BitmapFactory.decodeFile(data, options);
    }

    public final void removeFromCache(Object data) {
        if (cache != null) {
            String key = String.valueOf(data);
            if (key != null && cache.lruCache != null) {
                cache.lruCache.remove(key);
            }
        }
    }

    public final void clearCache() {
        if (cache != null) {
            cache.lruCache.evictAll();
        }
    }

    private static <T> boolean shouldLoad(Object data, T imageView) {

        // Returns false only when the target's current task holds equal data. A task for other
        // data, or one whose data is not set yet, is cancelled with interruption and loading goes
        // ahead.
        if (imageView instanceof ImageTarget) {
            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
            if (bitmapWorkerTask != null) {
                final Object bitmapData = bitmapWorkerTask.data;
                if (bitmapData == null || !bitmapData.equals(data)) {
                    bitmapWorkerTask.cancel(true);
                } else {
                    return false;
                }
            }
        } else if (imageView instanceof ImageView) {
            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
            if (bitmapWorkerTask != null) {
                final Object bitmapData = bitmapWorkerTask.data;
                if (bitmapData == null || !bitmapData.equals(data)) {
                    bitmapWorkerTask.cancel(true);
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Finds the task behind a target's AsyncDrawable; returns null for other target types, other
     * drawables, or a task already collected.
     */
    final static BitmapWorkerTask getBitmapWorkerTask(Object imageView) {

        if (imageView instanceof ImageTarget) {
            ImageTarget imagetarget = (ImageTarget) imageView;
            if (imagetarget != null) {
                final Drawable drawable = imagetarget.getDrawable();
                if (drawable instanceof AsyncDrawable) {
                    final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                    return asyncDrawable.bitmapWorkerTaskReference.get();
                }
            }
        } else if (imageView instanceof ImageView) {
            final ImageView imageV = (ImageView) imageView;
            if (imageV != null) {
                final Drawable drawable = imageV.getDrawable();
                if (drawable instanceof AsyncDrawable) {
                    final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                    return asyncDrawable.bitmapWorkerTaskReference.get();
                }
            }
        }
        return null;
    }

    public static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so a drawable left on a view does not keep a finished task alive.
         */
        final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, BitmapWorkerTask bitmapWorkerTask) {
            super(res);
            bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        /**
         * Used for the thumbnail: it shows a bitmap yet still links the target to the running
         * task.
         */
        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }
    }

    public interface DrawableHost {
        public boolean isReady();

        public boolean isRecycled();

        public View getView();

        public Drawable getDrawable();

        public void setSize(int h, int w);

        public void setPadding(int padding, int padding1, int padding2, int padding3);

        public void setDrawable(Drawable drawable);
    }

    public final class BitmapWorkerTask extends AsyncTask<Object, Bitmap, Bitmap> {

        /**
         * Weak, so a queued or running task does not keep a reused or discarded view alive.
         */
        private final WeakReference<Object> imageViewReference;
        private final DrawableHost unusedTarget;
        private final boolean useThumbnail;
        /**
         * Set only when doInBackground starts, so until then shouldLoad sees null and cancels this
         * task even for equal data.
         */
        Object data;
        private ImageLoader imageLoader = ImageLoader.this;

        public BitmapWorkerTask(Object target, boolean showThumb) {
            imageViewReference = new WeakReference<Object>(target);
            unusedTarget = null;
            useThumbnail = showThumb;
        }

        @Override
        protected final Bitmap doInBackground(Object... params) {
            data = params[0];
            final String dataString = String.valueOf(data);
            Bitmap bitmap = null;

            if (useThumbnail) {
                // Show the "-thumb.jpg" file next to the image while the full image is decoded
                String thumbUri = dataString;
                // Example: /d/photo.png becomes /d/photo-thumb.jpg, and a path with no dot just
                // gets -thumb.jpg appended.
                int pos = thumbUri.lastIndexOf(".");
                if (pos >= 0) {
                    thumbUri = dataString.substring(0, pos);
                }
                thumbUri = thumbUri + "-thumb.jpg";

                File thumb = new File(thumbUri);
                // A missing or empty thumbnail file gives null, which onProgressUpdate ignores.
                Bitmap thumbBitmap = thumb.exists() && thumb.length() > 0 ? BitmapFactory.decodeFile(thumbUri) : null;

                publishProgress(thumbBitmap);
            }

            // Skips the full decode if the task was cancelled during the thumbnail step.
            if (!isCancelled())
                bitmap = imageLoader.decodeSampledBitmap(dataString);

            // A decoded bitmap is cached even if the task is cancelled afterwards, so a later
            // display call can hit it.
            if (bitmap != null && imageLoader.cache != null) {
                imageLoader.cache.putBitmap(dataString, bitmap);
            }

            return bitmap;
        }

        @Override
        protected final void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }

            final Object imageView = imageViewReference.get();
            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
            // The target may have been reused for other data, so the result is applied only while
            // its AsyncDrawable still points to this task.
            if (this == bitmapWorkerTask) {
                if (bitmap != null && imageView != null) {
                    CornerMarkerDrawable.applyBitmap(imageView, bitmap);
                }
            }
        }

        @Override
        protected final void onProgressUpdate(Bitmap... thumbnail) {
            if (thumbnail.length > 0) {
                Bitmap progressBitmap = thumbnail[0];
                final Object imageView = imageViewReference.get();
                final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
                if (this == bitmapWorkerTask) {
                    if (progressBitmap != null && imageView != null) {
                        // Wraps the thumbnail in an AsyncDrawable that points to this task, so the
                        // identity check in onPostExecute still passes.
                        if (imageView instanceof ImageTarget) {
                            ((ImageTarget) imageView).setImageDrawable(new AsyncDrawable(imageLoader.context.getResources(), progressBitmap, this));
                        } else if (imageView instanceof ImageView) {
                            ((ImageView) imageView).setImageDrawable(new AsyncDrawable(imageLoader.context.getResources(), progressBitmap, this));
                        }
                    }
                }

            }
        }
    }

}
