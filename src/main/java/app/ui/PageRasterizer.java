/*
 * Shares one lazily created PDF page rasterizer among all users through a reference count. acquire
 * cancels any pending teardown, creates the instance if needed and counts the caller. Each acquire
 * must be paired with a release. When the count falls to zero, a delayed message on IdleHandler
 * destroys the native rasterizer unless another acquire arrives first. renderPage turns a pixel
 * region of a page into a Bitmap, running all renders under one lock and reusing one pixel buffer.
 * instanceLock guards the instance and the count, renderLock guards the rendering state, and
 * teardown takes them in that order.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.pdftron.common.Matrix2D;
import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFRasterizer;
import com.pdftron.pdf.Page;

import java.util.concurrent.atomic.AtomicInteger;

public class PageRasterizer
{
    private static final String  TAG          = PageRasterizer.class.getSimpleName();
    private static final Object  renderLock   = new Object();
    private static final Object  instanceLock = new Object();
    private static AtomicInteger refCount     = new AtomicInteger(0);
    private static Handler       idleHandler  = new IdleHandler();

    // Scale from PDF points to rendered pixels
    private static final float RENDER_DPI    = 5.9027777F;
    private static final int   IDLE_DURATION = 5000;

    private static PageRasterizer instance;

    /**
     * Returns null if the rasterizer could not be constructed, but the count is still incremented,
     * so the caller must still pair this with release.
     */
    public final static PageRasterizer acquire()
    {
        synchronized (instanceLock) {
            idleHandler.removeMessages(IdleHandler.MSG_DESTROY);

            if (instance == null) {
                try {
                    instance = new PageRasterizer();
                } catch (PDFNetException e) {
                    Logger.error(TAG, "Couldn't create a pdf decoder", e);
                }
            }

            refCount.incrementAndGet();
            return instance;
        }
    }

    // Once the last user releases the rasterizer it is destroyed after an idle delay
    public static void release()
    {
        synchronized (instanceLock) {
            int count = refCount.decrementAndGet();
            if (count != 0) {
                return;
            }

            idleHandler.removeMessages(IdleHandler.MSG_DESTROY);
            // The delay is measured from the last release. A later acquire removes this message,
            // so an acquire made quickly after release reuses the existing instance.
            idleHandler.sendEmptyMessageDelayed(IdleHandler.MSG_DESTROY, 5000);
        }
    }

    private final PDFRasterizer rasterizer = new PDFRasterizer();
    private Matrix2D            matrix;
    private Matrix2D            baseMatrix;
    private int[]               pixels;

    /**
     * Configures rendering once: annotations are left out of the raster, and image smoothing is
     * off while antialiasing, path hinting, thin-line adjustment and caching are on.
     */
    private PageRasterizer() throws PDFNetException
    {
        rasterizer.setDrawAnnotations(false);
        rasterizer.setImageSmoothing(false);
        rasterizer.setPathHinting(true);
        rasterizer.setAntiAliasing(true);
        rasterizer.setOverprint(0);
        rasterizer.setThinLineAdjustment(true, true);
        rasterizer.setCaching(true);
        baseMatrix = new Matrix2D(1, 0, 0, 1, 0, 0);
    }

    /**
     * Returns the page's width and height multiplied by RENDER_DPI and truncated to ints. If the
     * page size cannot be read it returns (0, 0).
     */
    public static Point getPageSize(Page page)
    {
        Point size = new Point(0, 0);
        try {
            size.set((int) (page.getPageWidth(3) * RENDER_DPI),
                (int) (page.getPageHeight(3) * RENDER_DPI));
        } catch (PDFNetException e) {
            Logger.warning(TAG, e.getMessage(), e);
        }
        return size;
    }

    /**
     * Takes renderBounds in the pixel space of getPageSize and rewrites the caller's Rect in place
     * into page units by dividing by RENDER_DPI. The output scale is RENDER_DPI divided by the
     * third argument. With 2, a region 400 pixels wide becomes about 400 / RENDER_DPI units and
     * renders just under 200 pixels wide, because of truncation.
     */
    public final Bitmap renderPage(Page page, final Rect renderBounds, int pageNumber)
        throws PDFNetException
    {
        renderBounds.set((int) (renderBounds.left / RENDER_DPI),
            (int) (renderBounds.top / RENDER_DPI), (int) (renderBounds.right / RENDER_DPI),
            (int) (renderBounds.bottom / RENDER_DPI));
        final float renderScale = RENDER_DPI / pageNumber;
        final int renderWidth = (int) Math.floor(renderBounds.width() * renderScale);
        final int renderHeight = (int) Math.floor(renderBounds.height() * renderScale);
        final int numPixels = renderWidth * renderHeight;

        synchronized (renderLock) {
            // The page's default matrix is shifted so the region's top-left corner becomes the
            // origin, then combined with a uniform scale held in the reused baseMatrix.
            matrix = page.getDefaultMatrix(true, 3, 0);
            matrix.translate(-renderBounds.left, -renderBounds.top);

            baseMatrix.set(renderScale, 0, 0, renderScale, 0, 0);
            matrix = baseMatrix.multiply(matrix);

            // The buffer only grows, so after a larger render it keeps the extra capacity.
            if (pixels == null || pixels.length < numPixels) {
                pixels = new int[numPixels];
            }
            rasterizer.rasterize(page, pixels, renderWidth, renderHeight, true, matrix, null);

            // The Bitmap is built before the lock is released because the next render overwrites
            // the shared buffer.
            return Bitmap
                .createBitmap(pixels, renderWidth, renderHeight, Bitmap.Config.ARGB_8888);
        }
    }

    static final class IdleHandler extends Handler
    {
        static final int MSG_DESTROY = 0;

        @Override
        public final void handleMessage(Message msg)
        {
            switch (msg.what) {
                case MSG_DESTROY:
                    synchronized (instanceLock) {
                        // Checks again under instanceLock because an acquire may have raised the
                        // count after this message was dispatched, or the instance may already be
                        // gone.
                        if (instance == null || refCount.get() != 0) {
                            break;
                        }
                        PageRasterizer rasterizer = instance;
                        // Holding renderLock waits for any render in progress to finish before the
                        // native rasterizer is destroyed.
                        synchronized (renderLock) {
                            instance = null;
                            rasterizer.pixels = null;
                            rasterizer.matrix = null;
                            try {
                                rasterizer.rasterizer.destroy();
                            } catch (PDFNetException ex) {
                                Logger.error("PdfPreparer", ex.getMessage(), ex);
                            }
                            Logger.info(TAG,
                                "Destroyed rasterizer after being idle for " + IDLE_DURATION + "ms");
                        }
                    }
                    break;
                default:
                    break; //do nothing
            }
        }
    }
}
