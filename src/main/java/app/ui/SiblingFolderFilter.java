/*
 * Accepts directories whose names start with prefix, except excludeName itself and its "-"
 * suffixed variants. With prefix "doc" and excludeName "doc-a", "doc-b" passes while "doc-a" and
 * "doc-a-2" are rejected.
 */
package app.ui;

import java.io.File;
import java.io.FileFilter;

public final class SiblingFolderFilter implements FileFilter {

    private String prefix;
    private String excludeName;

    public SiblingFolderFilter(String prefix, String excludeName) {
        this.prefix = prefix;
        this.excludeName = excludeName;
    }

    @Override
    public final boolean accept(File file) {
        return file.isDirectory()
                && file.getName().startsWith(prefix)
                && !file.getName().equals(excludeName)
                && !file.getName().startsWith(excludeName + "-");
    }

}
