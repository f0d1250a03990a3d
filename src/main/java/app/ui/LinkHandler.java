package app.ui;

import java.io.File;
import java.io.IOException;

/**
 * Opens a link that had to wait (LinkRunnable runs it later).
 */
public interface LinkHandler {
    void openPendingLink();

    /**
     * Makes sure a folder exists before files are written into it.
     */
    final class DirectoryPreparer {
        private DirectoryPreparer() {
        }

        public static void prepare(File directory) throws IOException {
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new IOException("Cannot create " + directory);
            }
        }
    }
}
