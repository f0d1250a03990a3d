package app.ui;

/**
 * Where a FileManager keeps its files.
 */
public interface FileStore {
}
