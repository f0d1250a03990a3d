package app.ui;

import java.io.File;
import java.io.FileFilter;

/**
 * Picks the user's own sub folders of the account folder: every folder except the app's working
 * folders temp, catalogs and personalcontent.
 */
public final class UserFolderFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        String name = file.getName();
        return file.isDirectory() && !"temp".equals(name) && !"catalogs".equals(name) && !"personalcontent".equals(name);
    }
}
