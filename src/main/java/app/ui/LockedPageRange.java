package app.ui;

import com.evleno.content.collections.model.CollectionItem;
import com.evleno.exceptions.LockedPagesFormatException;

import java.util.List;

public final class LockedPageRange implements Comparable {
    public int startPage;
    public int endPage;

    public LockedPageRange(String value) throws LockedPagesFormatException {
        // Expects "start-end", for example "3-5". A missing part or a non-number becomes
        // LockedPagesFormatException.
        String[] tokens = value.split("-");
        try {
            startPage = Integer.parseInt(tokens[0].trim());
            endPage = Integer.parseInt(tokens[1].trim());
        } catch (Exception e) {
            throw new LockedPagesFormatException(e);
        }
    }

    /**
     * The items must cover the range exactly and in order: for 3-5, three items of this asset with
     * 0-based pages 2, 3 and 4.
     */
    public final boolean matchesItems(String assetId, List<CollectionItem> items) {
        if (items.size() != endPage - startPage + 1)
            return false;
        int position = startPage-1;
        for (CollectionItem i : items) {
            if (!TextHelper.contentEquals(assetId, i.getAsset().getId()))
                return false;
            if (position != i.getPage()) {
                return false;
            } else
                position++;
        }
        return true;
    }

    /**
     * Sorts by start ascending. On equal starts the longer range comes first, so 3-7 sorts before
     * 3-5.
     */
    public final int compareRange(LockedPageRange other) {
        if (startPage != other.startPage) {
            return ((Integer) startPage).compareTo(other.startPage);
        }
        return -((Integer) endPage).compareTo(other.endPage);
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof LockedPageRange) {
            LockedPageRange range = (LockedPageRange) other;
            return startPage == range.startPage && endPage == range.endPage;
        }
        return false;
    }

    @Override
    public final int compareTo(Object object) {
        return compareRange((LockedPageRange) object);
    }
}
