package app;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A queue of byte entries appended to a file, each stored as a 4-byte length and its bytes.
 */
public final class EventQueueFile implements Closeable {
    private final RandomAccessFile file;

    public EventQueueFile(File file) throws IOException {
        this.file = new RandomAccessFile(file, "rw");
    }

    /** Appends the first count bytes of data as one entry. */
    public synchronized void write(byte[] data, int count) throws IOException {
        file.seek(file.length());
        file.writeInt(count);
        file.write(data, 0, count);
    }

    /** Bytes used by the entries. */
    public synchronized int size() {
        try {
            return (int) file.length();
        } catch (IOException e) {
            return 0;
        }
    }

    public synchronized boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public synchronized void close() throws IOException {
        file.close();
    }
}
