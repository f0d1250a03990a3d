package app;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Storage of queued analytics events: the current queue, and batch files moved aside for sending.
 */
public interface EventStorage {
    void write(byte[] bytes) throws IOException;

    int size();

    /** Moves the current queue to a batch file of the given name and starts an empty queue. */
    void moveTo(String fileName) throws IOException;

    List<File> getBatch();

    void deleteSentFiles(List<File> files);

    List<File> getAllFiles();

    void closeAndDelete();

    boolean isEmpty();

    boolean hasRoomFor(int length, int maxSize);
}
