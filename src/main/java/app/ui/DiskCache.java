package app.ui;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A size-bounded cache of files in one directory, one file per key. An edit writes to a temporary
 * file that replaces the entry on commit; when the directory grows past MAX_SIZE the least
 * recently used entries are deleted. Edits left open by an earlier run are dropped on open.
 */
public final class DiskCache {
    static final long MAX_SIZE = 10 * 1024 * 1024;

    private final File directory;

    private DiskCache(File directory) {
        this.directory = directory;
    }

    public static DiskCache open(File directory) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create cache directory " + directory);
        }
        File[] files = directory.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().endsWith(".tmp")) {
                files[i].delete();
            }
        }
        return new DiskCache(directory);
    }

    /** The editor for key, or null while another edit of key is open. */
    public synchronized DiskEditor edit(String key) throws IOException {
        File temp = new File(directory, key + ".tmp");
        if (!temp.createNewFile()) {
            return null;
        }
        return new DiskEditor(this, key, temp);
    }

    /** The entry for key, or null when there is none. */
    public synchronized Snapshot get(String key) throws IOException {
        File file = new File(directory, key);
        if (!file.isFile()) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        try {
            return new Snapshot(new InputStream[]{new FileInputStream(file)});
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /** Ends an edit: on success the written file becomes the entry, otherwise it is dropped. */
    public static void completeEdit(DiskCache cache, DiskEditor editor, boolean success) throws IOException {
        synchronized (cache) {
            if (success) {
                File file = new File(cache.directory, editor.key);
                file.delete();
                if (!editor.temp.renameTo(file)) {
                    editor.temp.delete();
                    throw new IOException("Cannot commit " + file);
                }
                file.setLastModified(System.currentTimeMillis());
            } else {
                editor.temp.delete();
            }
        }
    }

    /** Deletes the least recently used entries until the directory fits MAX_SIZE. */
    public synchronized void flush() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; size > MAX_SIZE && i < files.length; i++) {
            if (!files[i].getName().endsWith(".tmp")) {
                size -= files[i].length();
                files[i].delete();
            }
        }
    }

    /** Writes one entry; commit or DiskCache.completeEdit(cache, editor, false) ends it. */
    public static final class DiskEditor {
        private final DiskCache cache;
        final String key;
        final File temp;

        DiskEditor(DiskCache cache, String key, File temp) {
            this.cache = cache;
            this.key = key;
            this.temp = temp;
        }

        public OutputStream newOutputStream() throws IOException {
            return new FileOutputStream(temp);
        }

        public void commit() throws IOException {
            completeEdit(cache, this, true);
        }
    }

    /** An entry's contents; close it after reading. */
    public static final class Snapshot implements Closeable {
        public final InputStream[] inputStreams;

        Snapshot(InputStream[] inputStreams) {
            this.inputStreams = inputStreams;
        }

        @Override
        public void close() {
            for (InputStream in : inputStreams) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
