/*
 * FileFilter that accepts only entries for which isDirectory returns true.
 */
package app.ui;

import java.io.File;
import java.io.FileFilter;

public final class DirectoryFilter implements FileFilter {

    @Override
    public final boolean accept(File file) {
        return file.isDirectory();
    }

}
