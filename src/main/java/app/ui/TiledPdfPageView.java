/*
 * Draws one PDF page through a single page-to-view matrix built from a fit scale, a zoom of 1 to 5
 * and a clamped pan. Touches reach the scale and gesture detectors through handleTouch; these
 * change zoom and pan, then call updateMatrix and requestTiles. requestTiles maps the screen into
 * page space, picks a power-of-two sample size and queues each missing 512-pixel tile on
 * TileRenderQueue. Results return on the main thread and are kept only if their generation, key
 * and sample size are still current. onDraw paints a white page, the thumbnail, then the tiles.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.pdftron.pdf.Page;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Shows one PDF page fitted into the view, zoomable and pannable. The page's thumbnail is shown
 * until the visible tiles, rendered by TileRenderQueue at the current zoom, arrive. Page space is
 * the rasterizer's full-size pixel space (PageRasterizer.getPageSize).
 */
public class TiledPdfPageView extends View implements PageGeometry, ImageTarget {
    /**
     * Also used by TileRenderQueue as its log tag.
     */
    public static final String TAG = "TiledPdfPageView";
    /**
     * Side of a rendered tile in bitmap pixels; in page space a tile covers TILE_SIZE times the
     * sample size.
     */
    private static final int TILE_SIZE = 512;
    /**
     * Zoom is relative to the fitted page and stays between 1 and this value.
     */
    private static final float MAX_ZOOM = 5f;

    /**
     * showProgress fires when the first tile of a batch is queued; hideProgress fires when none
     * are pending or rendering is cancelled. The annotation calls follow every matrix change.
     */
    public interface OnStateChangedListener {
        void showProgress();

        void hideProgress();

        void requestAnnotationLayout();

        void invalidateAnnotation(int left, int top, int right, int bottom);
    }

    public OnStateChangedListener listener;
    public TileRenderQueue tileLoader;
    public ImageLoader imageCache;
    public Page page;
    public PdfDocument pdfDocument;
    public int pageNumber;
    public boolean interactive;
    public int viewWidth;
    public int viewHeight;

    private ToolActionListener toolListener;
    private boolean canRenderPdf = true;
    private boolean annotating;
    private Drawable thumbnail;
    private final Point pageSize = new Point();
    private float zoom = 1f;
    /**
     * Offset in view pixels from the centred position; updateMatrix clamps it.
     */
    private float panX;
    private float panY;
    /**
     * Maps page space to view coordinates; rebuilt by updateMatrix.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Keyed "column:row"; every entry belongs to the grid of tileSampleSize, and this view
     * recycles the bitmaps.
     */
    private final Map<String, Bitmap> tiles = new HashMap<>();
    private final Map<String, Future<?>> pending = new HashMap<>();
    /**
     * Starts at 0, so the first requestTiles always resets the tile set.
     */
    private int tileSampleSize;
    /**
     * Raised by cancelRendering; a callback carrying an older value discards its bitmap.
     */
    private int renderGeneration;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TiledPdfPageView(Context context) {
        this(context, null);
    }

    public TiledPdfPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (toolListener != null) {
                    toolListener.isToolEnabled(1);
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zoom follows the pinch, but tiles are requested only at onScaleEnd, not for
                // every step.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                requestTiles();
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event lets the detector go on to report scrolls and
                // double taps.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At fitted zoom the page cannot move, so the scroll is left unhandled.
                if (zoom <= 1f) {
                    return false;
                }
                panBy(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles: when zoomed, the factor 1/zoom returns to 1 (zoom 3 gives 1/3); at zoom
                // 1 it doubles about the tapped point.
                zoomBy(zoom > 1f ? 1f / zoom : 2f, e.getX(), e.getY());
                requestTiles();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return toolListener != null && toolListener.canUndo();
            }
        });
        paint.setColor(Color.WHITE);
    }

    /** Shows page index (1-based) of the document whose thumbnails start with title. */
    public void setData(ImageLoader imageLoader, Page page, String title, int index, boolean isPlayable) {
        // Cancelling first raises the generation, so tiles still rendering for the previous page
        // are dropped.
        cancelRendering();
        this.imageCache = imageLoader;
        this.page = page;
        this.pageNumber = index;
        this.zoom = 1f;
        this.panX = 0;
        this.panY = 0;
        // The size must be set before updateMatrix, which derives the fit scale from it.
        Point size = PageRasterizer.getPageSize(page);
        pageSize.set(size.x, size.y);
        thumbnail = null;
        if (imageLoader != null && title != null) {
            // This view is passed as the loader's target; setImageDrawable stores what it receives
            // as the thumbnail.
            imageLoader.display(title + '-' + index + "-trim.png", this);
        }
        updateMatrix();
        // Runs after updateMatrix, so the tiles clearTiles requests at its end use the new page's
        // matrix.
        clearTiles();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    public void setActive(ToolActionListener toolActionListener) {
        this.toolListener = toolActionListener;
        this.interactive = true;
        requestTiles();
    }

    public void setInactive() {
        this.interactive = false;
        this.toolListener = null;
        // Rendered tiles are kept; only pending renders are cancelled before the zoom resets.
        cancelRendering();
        zoom = 1f;
        panX = 0;
        panY = 0;
        updateMatrix();
    }

    public void setCanRenderPdf(boolean canRenderPdf) {
        this.canRenderPdf = canRenderPdf;
        if (canRenderPdf) {
            requestTiles();
        } else {
            cancelRendering();
        }
    }

    /** While annotating, touches draw instead of zooming or panning. */
    public void setIsAnnotating(boolean annotating) {
        this.annotating = annotating;
    }

    public boolean handleTouch(MotionEvent event) {
        // Returning false leaves the event to the caller while inactive, annotating or without a
        // page.
        if (!interactive || annotating || page == null) {
            return false;
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        // The gesture detector is called first, so it sees every event even when the scale
        // detector already handled it.
        handled = gestureDetector.onTouchEvent(event) || handled;
        if (zoom > 1f && getParent() != null) {
            // While zoomed the parent may not intercept, so a drag pans the page instead of being
            // taken by the parent.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled;
    }

    /** Drops the rendered tiles so they are rendered again, e.g. with new search highlights. */
    public void clearTiles() {
        cancelRendering();
        for (Bitmap bitmap : tiles.values()) {
            // Tiles belong to this view, so their bitmaps are recycled before being dropped.
            bitmap.recycle();
        }
        tiles.clear();
        requestTiles();
    }

    /** Clears a selection: tiles are rendered again and the page becomes interactive. */
    public void clearAndEnable() {
        clearTiles();
        interactive = true;
    }

    public void cancelRendering() {
        // cancel(true) may not stop a render already running, so the raised generation makes its
        // callback discard the result.
        renderGeneration++;
        for (Future<?> future : pending.values()) {
            future.cancel(true);
        }
        pending.clear();
        if (listener != null) {
            listener.hideProgress();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        updateMatrix();
        requestTiles();
    }

    private float fitScale() {
        if (pageSize.x <= 0 || pageSize.y <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            // 0 means the page or view has no size yet; requestTiles, isScrollable and isZoomed
            // treat it as nothing to show.
            return 0f;
        }
        // Example: a 1200 by 1600 page in a 600 by 1000 view gives min(0.5, 0.625) = 0.5, so the
        // width fits.
        return Math.min(viewWidth / (float) pageSize.x, viewHeight / (float) pageSize.y);
    }

    private void updateMatrix() {
        float scale = fitScale() * zoom;
        float contentWidth = pageSize.x * scale;
        float contentHeight = pageSize.y * scale;
        // Centred while smaller than the view, otherwise kept from leaving empty space.
        panX = contentWidth <= viewWidth ? 0 : Math.max((viewWidth - contentWidth) / 2f, Math.min(-(viewWidth - contentWidth) / 2f, panX));
        panY = contentHeight <= viewHeight ? 0 : Math.max((viewHeight - contentHeight) / 2f, Math.min(-(viewHeight - contentHeight) / 2f, panY));
        matrix.setScale(scale, scale);
        // The content is first centred, an offset that is negative when it is larger than the
        // view, then shifted by the pan.
        matrix.postTranslate((viewWidth - contentWidth) / 2f + panX, (viewHeight - contentHeight) / 2f + panY);
        if (listener != null) {
            listener.requestAnnotationLayout();
            listener.invalidateAnnotation(0, 0, viewWidth, viewHeight);
        }
        invalidate();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        // applied is the factor actually used after clamping, so a pinch past either limit changes
        // neither zoom nor pan.
        float applied = newZoom / zoom;
        float centerX = viewWidth / 2f + panX;
        float centerY = viewHeight / 2f + panY;
        // Shifts the pan so the focus point stays under the finger. Example: view 600, pan 0,
        // focus 100, zoom 1 to 2: the pan becomes (300 - 100) * 1 = 200, and the page point at 100
        // stays at 100.
        panX += (centerX - focusX) * (applied - 1f);
        panY += (centerY - focusY) * (applied - 1f);
        zoom = newZoom;
        updateMatrix();
    }

    private void panBy(float dx, float dy) {
        panX += dx;
        panY += dy;
        updateMatrix();
        // Every scroll step requests tiles; those already present or pending are skipped.
        requestTiles();
    }

    /** Largest power of two that keeps rendered tiles at least as sharp as the screen. */
    private int sampleSizeForZoom() {
        float scale = fitScale() * zoom;
        int sample = 1;
        // Example: scale 0.3 gives sample 2 (tiles at 0.5, shown at 0.3), and scale 0.2 gives 4.
        // The scale > 0 check keeps the loop from running forever.
        while (scale > 0 && sample * 2 * scale <= 1f) {
            sample *= 2;
        }
        return sample;
    }

    private void requestTiles() {
        if (page == null || !canRenderPdf || fitScale() <= 0) {
            return;
        }
        int sample = sampleSizeForZoom();
        // A key names a different page area at another sample size, so every tile and pending
        // render is dropped.
        if (sample != tileSampleSize) {
            cancelRendering();
            for (Bitmap bitmap : tiles.values()) {
                bitmap.recycle();
            }
            tiles.clear();
            tileSampleSize = sample;
        }
        RectF visible = new RectF(0, 0, viewWidth, viewHeight);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        // The view rectangle is mapped through the inverse matrix into page space to find the
        // visible tiles.
        inverse.mapRect(visible);
        int tileSpan = TILE_SIZE * sample;
        int firstColumn = Math.max(0, (int) (visible.left / tileSpan));
        int firstRow = Math.max(0, (int) (visible.top / tileSpan));
        // Capped at the page's last tile. Example: page width 2000 with tile span 1024 allows
        // columns 0 and 1 only.
        int lastColumn = (int) Math.min((pageSize.x - 1) / tileSpan, visible.right / tileSpan);
        int lastRow = (int) Math.min((pageSize.y - 1) / tileSpan, visible.bottom / tileSpan);
        for (int row = firstRow; row <= lastRow; row++) {
            for (int column = firstColumn; column <= lastColumn; column++) {
                final String key = column + ":" + row;
                // Captured per tile, so the callback can tell whether a cancel has happened since
                // the tile was queued.
                final int requestGeneration = renderGeneration;
                if (tiles.containsKey(key) || pending.containsKey(key)) {
                    continue;
                }
                // Tiles on the right and bottom edges are cut to the page size.
                Rect tile = new Rect(column * tileSpan, row * tileSpan,
                        Math.min(pageSize.x, (column + 1) * tileSpan), Math.min(pageSize.y, (row + 1) * tileSpan));
                // The shared queue, started again if a destroyed page view shut it down.
                tileLoader = TileRenderQueue.getInstance();
                // Progress is shown only when this is the first pending tile.
                if (pending.isEmpty() && listener != null) {
                    listener.showProgress();
                }
                pending.put(key, tileLoader.render(page, tile, sample, new TileRenderQueue.TileCallback() {
                    @Override
                    public void onTileRendered(Rect rendered, int sampleSize, Bitmap bitmap) {
                        // Stale results are recycled and ignored: those from an older generation,
                        // with a key already removed, or at another sample size.
                        if (requestGeneration != renderGeneration || pending.remove(key) == null || sampleSize != tileSampleSize) {
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            return;
                        }
                        // A failed tile is not stored, but its key has left pending, so a later
                        // requestTiles queues it again.
                        if (bitmap != null) {
                            tiles.put(key, bitmap);
                            invalidate();
                        }
                        if (pending.isEmpty() && listener != null) {
                            listener.hideProgress();
                        }
                    }
                }));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (page == null) {
            return;
        }
        RectF bounds = getBounds();
        // White page background, then the thumbnail stretched to the page, then the sharper tiles
        // over it.
        canvas.drawRect(bounds, paint);
        if (thumbnail != null) {
            thumbnail.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
            thumbnail.draw(canvas);
        }
        // Tile positions are rebuilt from their keys with the current sample size, which all
        // stored tiles share.
        int tileSpan = TILE_SIZE * tileSampleSize;
        RectF target = new RectF();
        for (Iterator<Map.Entry<String, Bitmap>> it = tiles.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Bitmap> entry = it.next();
            String[] cell = entry.getKey().split(":");
            float left = Integer.parseInt(cell[0]) * tileSpan;
            float top = Integer.parseInt(cell[1]) * tileSpan;
            target.set(left, top, Math.min(pageSize.x, left + tileSpan), Math.min(pageSize.y, top + tileSpan));
            matrix.mapRect(target);
            canvas.drawBitmap(entry.getValue(), null, target, paint);
        }
    }

    @Override
    public Matrix mapMatrix(Matrix out) {
        // Copies into the caller's matrix, so callers cannot change this view's own.
        out.set(matrix);
        return out;
    }

    /** The page's area in view coordinates. */
    @Override
    public RectF getBounds() {
        RectF bounds = new RectF(0, 0, pageSize.x, pageSize.y);
        matrix.mapRect(bounds);
        return bounds;
    }

    /** The page is laid out at a zoom (fitted or closer): touches map to page space, so the annotator may draw. */
    @Override
    public boolean isZoomed() {
        // Since zoom is at least 1, this is true whenever both the page and the view have sizes.
        return fitScale() * zoom > 0;
    }

    /** The part of the page that is on screen, in view coordinates. */
    @Override
    public RectF getVisibleRect() {
        RectF visible = getBounds();
        // intersect clips the bounds in place; a page wholly off screen gives an empty rect.
        if (!visible.intersect(0, 0, viewWidth, viewHeight)) {
            visible.setEmpty();
        }
        return visible;
    }

    @Override
    public boolean isScrollable() {
        return page != null && fitScale() > 0;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageDrawable(bitmap == null ? null : new android.graphics.drawable.BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // onDraw paints this beneath the tiles.
        thumbnail = drawable;
        invalidate();
    }

    @Override
    public Drawable getDrawable() {
        return thumbnail;
    }
}
