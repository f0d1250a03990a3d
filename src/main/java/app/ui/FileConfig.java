package app.ui;

/**
 * The settings a FileManager works with.
 */
public interface FileConfig {
}
