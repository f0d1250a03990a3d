/*
 * Holds selected assets, folders and names, and sums asset sizes lazily.
 */
package app.ui;

import java.util.ArrayList;
import java.util.LinkedList;

public final class FileSelection {

    public LinkedList<Asset> items;
    public ArrayList<Asset> folders;
    public ArrayList<String> names;
    public boolean includeHidden;

    public long totalSize = 0;

    public FileSelection() {
        includeHidden = true;
    }

    /**
     * A total of zero counts as not computed, so it is summed again; a nonzero total is returned
     * unchanged even if items change.
     */
    public final long getTotalSize() {
        if (totalSize == 0 && items != null) {
            for (Asset asset2 : items) {
                totalSize += asset2.getSize();
            }
        }

        return totalSize;
    }
}
