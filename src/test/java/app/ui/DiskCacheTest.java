/*
 * Checks the disk cache in a temporary folder without Robolectric: write() edits, streams and
 * commits an entry, and read() returns the first stream of a snapshot or null. One test covers
 * committed versus aborted edits, one open editor per key, and dropping a stale edit when the
 * cache is reopened. The other covers size-limited eviction by recency.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void write(DiskCache cache, String key, byte[] data) throws IOException {
        DiskCache.DiskEditor editor = cache.edit(key);
        try (OutputStream out = editor.newOutputStream()) {
            out.write(data);
        }
        // Committed only after try-with-resources has closed the stream.
        editor.commit();
    }

    private static byte[] read(DiskCache cache, String key) throws IOException {
        DiskCache.Snapshot snapshot = cache.get(key);
        // No snapshot means no committed entry, and the tests assert on that null.
        if (snapshot == null) {
            return null;
        }
        try {
            InputStream in = snapshot.inputStreams[0];
            // Sizes the buffer by available() and expects a single read to fill it.
            byte[] data = new byte[in.available()];
            assertEquals(data.length, in.read(data));
            return data;
        } finally {
            snapshot.close();
        }
    }

    @Test
    public void onlyCommittedEditsAreReadBackAndOneKeyHasOneOpenEdit() throws IOException {
        DiskCache cache = DiskCache.open(new File(folder.getRoot(), "cache"));
        write(cache, "a", new byte[]{1, 2, 3});
        assertArrayEquals(new byte[]{1, 2, 3}, read(cache, "a"));

        DiskCache.DiskEditor editor = cache.edit("b");
        // While the editor for "b" is open, a second edit of the same key returns null.
        assertNull(cache.edit("b"));
        try (OutputStream out = editor.newOutputStream()) {
            out.write(7);
        }
        // Passing false aborts the edit, so the written byte is never readable.
        DiskCache.completeEdit(cache, editor, false);
        assertNull(read(cache, "b"));
        // An edit left open by an earlier run is dropped when the cache is opened again.
        cache.edit("c");
        // A new instance on the same folder hands out an editor for "c", though the first instance
        // never closed its own.
        assertNotNull(DiskCache.open(new File(folder.getRoot(), "cache")).edit("c"));
    }

    @Test
    public void flushDeletesTheLeastRecentlyUsedEntriesPastTheSizeLimit() throws IOException {
        File dir = new File(folder.getRoot(), "cache");
        DiskCache cache = DiskCache.open(dir);
        // Each block is a quarter of MAX_SIZE, so five entries exceed the limit by one block, and
        // removing one entry brings the total back to at most MAX_SIZE.
        byte[] block = new byte[(int) (DiskCache.MAX_SIZE / 4)];
        for (String key : new String[]{"old", "used", "new1", "new2", "new3"}) {
            write(cache, key, block);
        }
        new File(dir, "old").setLastModified(1000);
        new File(dir, "used").setLastModified(2000);
        // Reading "used" after back-dating it has to mark it as recently used, so "old" is the
        // only entry evicted.
        read(cache, "used");

        cache.flush();
        assertNull(read(cache, "old"));
        assertEquals(block.length, read(cache, "used").length);
        assertEquals(block.length, read(cache, "new3").length);
    }
}
