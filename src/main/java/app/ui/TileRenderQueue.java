package app.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.pdftron.pdf.Page;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One background thread, shared by all page views, that renders page tiles through the shared
 * PageRasterizer and hands each tile back on the main thread.
 */
public final class TileRenderQueue {
    private static TileRenderQueue instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface TileCallback {
        /** bitmap is null when the tile could not be rendered. */
        void onTileRendered(Rect tile, int sampleSize, Bitmap bitmap);
    }

    private TileRenderQueue() {
    }

    public static synchronized TileRenderQueue getInstance() {
        if (instance == null) {
            instance = new TileRenderQueue();
        }
        return instance;
    }

    /** Stops the thread; queued tiles are dropped and the next getInstance starts a new one. */
    public static synchronized void shutdown() {
        if (instance != null) {
            instance.executor.shutdownNow();
            instance = null;
        }
    }

    /**
     * Renders the tile (in the rasterizer's full-size pixel space) at 1/sampleSize of that size.
     */
    public Future<?> render(final Page page, final Rect tile, final int sampleSize, final TileCallback callback) {
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                PageRasterizer rasterizer = PageRasterizer.acquire();
                try {
                    if (rasterizer != null && !Thread.currentThread().isInterrupted()) {
                        bitmap = rasterizer.renderPage(page, new Rect(tile), sampleSize);
                    }
                } catch (Exception e) {
                    Logger.warning(TiledPdfPageView.TAG, e.getMessage(), e);
                } finally {
                    PageRasterizer.release();
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onTileRendered(tile, sampleSize, result);
                    }
                });
            }
        });
    }
}
