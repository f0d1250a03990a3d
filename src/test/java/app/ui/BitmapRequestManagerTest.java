/*
 * Tests BitmapRequestManager without any real replies. createRequest is overridden to record each
 * request in created, and the cache is a HashMap. The tests count requests themselves and supply
 * results through storeBitmap and finishRequest, then run the main looper to deliver them. Each
 * caller passes a Recorder that logs every response with its isImmediate flag, plus the last
 * error. The last test checks DiskBackedImageCache's memory limit on its own.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.evleno.volley.Request;
import com.evleno.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One network request per cache key, replies handed to every waiting caller on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class BitmapRequestManagerTest {
    /**
     * What storeBitmap puts here is what later get calls for the same key find.
     */
    private final Map<String, Bitmap> stored = new HashMap<>();
    private final List<Request<?>> created = new ArrayList<>();
    private final BitmapRequestManager manager = new BitmapRequestManager(new RequestQueue(null, null, 0),
            new BitmapRequestManager.BitmapCache() {
                @Override
                public Bitmap getBitmap(String key) {
                    return stored.get(key);
                }

                @Override
                public void putBitmap(String key, Bitmap bitmap) {
                    stored.put(key, bitmap);
                }
            }) {
        @Override
        protected Request<?> createRequest(String url, String cacheKey, int maxWidth, int maxHeight) {
            // The request's listeners are null: results come only from storeBitmap and
            // finishRequest, never from this request.
            Request<?> request = new BaseImageRequest(url, null, maxWidth, maxHeight, Bitmap.Config.RGB_565, null);
            created.add(request);
            return request;
        }
    };

    /**
     * Keeps one entry per onResponse call, so index 0 is the first report. The tests show get
     * reporting once at the start, with a null bitmap when nothing is cached, and again when the
     * bitmap arrives.
     */
    private static final class Recorder implements BitmapRequestManager.ImageListener {
        final List<Bitmap> bitmaps = new ArrayList<>();
        final List<Boolean> immediate = new ArrayList<>();
        VolleyError error;

        @Override
        public void onResponse(BitmapRequestManager.ImageContainer response, boolean isImmediate) {
            bitmaps.add(response.bitmap);
            immediate.add(isImmediate);
        }

        @Override
        public void onError(VolleyError error) {
            this.error = error;
        }
    }

    @Test
    public void callersOfOneKeyShareOneRequestAndAllGetTheBitmap() {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        manager.get("http://h/a.png", "a", first, 10, 10);
        manager.get("http://h/a.png", "a", second, 10, 10);
        // Two callers of key "a" share one created request, and the first is answered at once with
        // no bitmap.
        assertEquals(1, created.size());
        assertNull(first.bitmaps.get(0));

        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        manager.storeBitmap("a", bitmap);
        // Delivery goes through the main looper. Right after storeBitmap, first still has only its
        // initial entry; after idling, both callers get the bitmap at index 1, not immediate.
        assertEquals(1, first.bitmaps.size());
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertSame(bitmap, first.bitmaps.get(1));
        assertSame(bitmap, second.bitmaps.get(1));
        assertEquals(Boolean.FALSE, second.immediate.get(1));

        // Now cached: answered at once, no new request.
        Recorder third = new Recorder();
        manager.get("http://h/a.png", "a", third, 10, 10);
        // The third caller finds "a" in the cache, gets it at index 0 with isImmediate true, and
        // no second request is created.
        assertSame(bitmap, third.bitmaps.get(0));
        assertEquals(Boolean.TRUE, third.immediate.get(0));
        assertEquals(1, created.size());
    }

    @Test
    public void errorsReachTheWaitersAndTheLastCancelCancelsTheRequest() {
        Recorder waiting = new Recorder();
        manager.get("http://h/b.png", "b", waiting, 0, 0);
        // Takes the pending entry out and gives it an error, so finishRequest delivers that error
        // to its waiters.
        BitmapRequestManager.PendingRequest pending = manager.pendingRequests.remove("b");
        pending.error = new VolleyError();
        manager.finishRequest("b", pending);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The waiter receives the very error object that was set, not a copy.
        assertSame(pending.error, waiting.error);

        // JUnit makes a new test instance per test, so created here holds "b" at index 0 and "c"
        // at index 1.
        BitmapRequestManager.ImageContainer container = manager.get("http://h/c.png", "c", new Recorder(), 0, 0);
        // This container is the only waiter on "c", so cancelling it cancels the request and
        // removes the key; "b" was already removed above.
        container.cancelRequest();
        assertTrue(created.get(1).canceled);
        assertTrue(manager.pendingRequests.isEmpty());
    }

    @Test
    public void theThumbnailCacheKeepsOnlyFourMegabytesInMemory() throws Exception {
        DiskBackedImageCache cache = new DiskBackedImageCache(java.nio.file.Files.createTempDirectory("thumbs").toString());
        // Each ARGB_8888 bitmap of 1024 × 256 takes 1024 × 256 × 4 = 1,048,576 bytes, exactly 1
        // MB.
        Bitmap first = Bitmap.createBitmap(1024, 256, Bitmap.Config.ARGB_8888);
        cache.putBitmap("0", first);
        for (int i = 1; i <= 4; i++) {
            cache.putBitmap(String.valueOf(i), Bitmap.createBitmap(1024, 256, Bitmap.Config.ARGB_8888));
        }
        // Five bitmaps of 1 MB each: the first one no longer comes from memory.
        assertNotSame(first, cache.getBitmap("0"));
    }
}
