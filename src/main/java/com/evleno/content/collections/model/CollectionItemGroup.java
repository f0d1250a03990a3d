/*
 * Groups collection items that together cover one locked page range of an asset, so several items
 * can act as one. groupItems walks a copy of the input from the front, takes each remaining item
 * as a candidate head, and asks its asset for the locked range at the next page.
 * collectLockedRangeItems then gathers the following same-asset items with consecutive pages, and
 * a group is kept only when their count equals the range length; otherwise the item stands alone.
 * A group answers the AssetContainer calls from its head, merges the rest into one picker item,
 * and can be checked with isComplete, flattened back to items, or sent through a Parcel.
 */
package com.evleno.content.collections.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evleno.content.asset.model.Asset;
import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.asset.model.AssetPage;
import com.evleno.content.picker.model.ContentPickerItem;

import java.util.ArrayList;
import java.util.List;

import app.ui.LockedPageRange;
import app.ui.SparseItemMap;
import app.ui.TextHelper;

/**
 * A collection item may represent multiple items. This class keeps track of them
 */
public class CollectionItemGroup implements Parcelable, AssetContainer {

    /**
     * First item in sortCollectionItems order; every asset and id the group reports comes from it.
     */
    public CollectionItem head;
    /**
     * The remaining items after head, in sorted order; getItems adds this list without a null
     * check.
     */
    public List<CollectionItem> others;

    private CollectionItemGroup(CollectionItem head) {
        this.head = head;
        others = new ArrayList<>();
    }

    @Override
    public Asset getAsset() {
        return head.getAsset();
    }

    @Override
    public String getAssetDisplayName() {
        return head.getAssetDisplayName();
    }

    @Override
    public String getUniqueAssetId() {
        return head.getUniqueAssetId();
    }

    @Override
    public ContentPickerItem createContentPickerItem() {
        // The head's picker item is extended in place: each other item adds its annotations, if it
        // has any, and one AssetPage for its page, in the order of others.
        ContentPickerItem item = head.createContentPickerItem();
        if(others != null && !others.isEmpty()) {
            for (CollectionItem i : others) {
                if (i.getAnnotations().hasAnnotations()) {
                    item.getAnnotations().addAll(i.getAnnotations().getAnnotations());
                }
                item.getPages().add(new AssetPage(i.getPage()));
            }
        }
        return item;
    }

    @Override
    public String getUniqueContentPickerId() {
        return head.getUniqueContentPickerId();
    }

    /**
     * True when head opens a locked range and others fill each following page up to its end.
     * Example: head page 2 gives nextPage 3; with end page 5, others at pages 3 and 4 move
     * nextPage to 4, 5, then 6, and 6 > 5 returns true, while a lone other at page 3 stops at 5
     * and returns false.
     */
    public final boolean isComplete() {
        int nextPage = head.getPage() + 1;
        final LockedPageRange range = head.getAsset().getLockedPagesRange(nextPage);
        // A range that exists but starts elsewhere means head sits inside it rather than at its
        // start.
        if (range != null && nextPage != range.startPage) {
            return false;
        }

        final int endPageOfStartPage = head.getAsset().getLockedEndPageOfStartPage(nextPage);
        if(endPageOfStartPage != -1 && nextPage != endPageOfStartPage) {
            nextPage++;
            for(int i = 0; i < others.size(); i++) {
                if (nextPage > endPageOfStartPage || nextPage != others.get(i).getPage() + 1) {
                    return false;
                }
                nextPage++;
            }
            return nextPage > endPageOfStartPage;
        } else {
            // With no range starting here, or one that ends on its start page, the group is
            // complete only when it holds just the head.
            return others.isEmpty();
        }
    }

    /**
     * Works on a copy, so the caller's list is not changed; each head taken from the front yields
     * exactly one group.
     */
    public static List<CollectionItemGroup> groupItems(List<CollectionItem> items) {
        List<CollectionItemGroup> groups = new ArrayList<>();
        List<CollectionItem> working = new ArrayList<>();
        working.addAll(items);

        while (!working.isEmpty()) {
            CollectionItem head = working.get(0);
            working.remove(head);

            if (working.isEmpty() || head.getPage() < 0) {
                // Nothing left to group with or no page, so the item stands alone
                groups.add(new CollectionItemGroup(head));
                continue;
            }

            LockedPageRange lockedRange = head.getAsset().getLockedPagesRange(head.getPage() + 1);
            if (lockedRange == null) {
                groups.add(new CollectionItemGroup(head));
                continue;
            }

            List<CollectionItem> lockedRangeItems = collectLockedRangeItems(lockedRange, working, head);

            // When the following items do not fill the range exactly, head stands alone and those
            // items stay in working to be taken later as heads.
            if (lockedRangeItems == null || lockedRangeItems.isEmpty()) {
                groups.add(new CollectionItemGroup(head));
                continue;
            }

            // The sorted list's first item becomes the group head; it may be head itself, and then
            // removing it from working does nothing.
            CollectionItem startItem = lockedRangeItems.get(0);
            CollectionItemGroup group = new CollectionItemGroup(startItem);

            lockedRangeItems.remove(startItem);
            working.remove(startItem);

            // Each added item triggers a re-sort, so head stays first in sortCollectionItems order
            // and others holds the rest; each item also leaves working so it is not taken again.
            for (CollectionItem item : lockedRangeItems) {
                if (group.head == null) {
                    group.head = item;
                } else {
                    if (group.others == null) {
                        group.others = new ArrayList<>();
                    }
                    group.others.add(item);
                }
                group.others = CollectionItem.sortCollectionItems(group.getItems());
                group.head = group.others.get(0);
                group.others.remove(0);
                working.remove(item);
            }

            groups.add(group);
        }

        return groups;
    }

    /**
     * Matches on id rather than object identity; the first matching group wins, and null means
     * none matched.
     */
    public static CollectionItemGroup findGroupContaining(List<CollectionItemGroup> groups, CollectionItem item) {
        long itemId = item.getId();
        for (CollectionItemGroup group : groups) {
            for (CollectionItem groupItem : group.getItems()) {
                if (groupItem.getId() == itemId) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * Collects head plus the same-asset items that follow it with consecutive pages, starting at
     * the range start minus one and skipping head's page. Mismatching items are skipped only while
     * head is the sole entry; after that they break the run and null is returned. Example: start
     * 3, end 5, head page 2: desiredPage 2 equals head, so it becomes 3; items at pages 3 and 4
     * make three entries, which equals 5 - 3 + 1.
     */
    private static List<CollectionItem> collectLockedRangeItems(LockedPageRange lockedRange, List<CollectionItem> items, CollectionItem head) {
        List<CollectionItem> rangeItems = new ArrayList<>();
        rangeItems.add(head);

        final String assetId = head.getAsset().getId();
        int desiredPage = lockedRange.startPage - 1;
        if (desiredPage == head.getPage()) {
            desiredPage++;
        }

        for (CollectionItem item : items) {
            if (!TextHelper.contentEquals(assetId, item.getAsset().getId())) {
                if (rangeItems.size() != 1) {
                    return null;
                }
                continue;
            }

            if (desiredPage == head.getPage()) {
                desiredPage++;
            }

            if (desiredPage != item.getPage()) {
                if (rangeItems.size() != 1) {
                    return null;
                }
                continue;
            }

            rangeItems.add(item);
            if (lockedRange.matchesItems(assetId, rangeItems)) {
                break;
            }

            desiredPage++;
        }

        // Any count other than the range length yields null.
        int lockedRangeCount = lockedRange.endPage - lockedRange.startPage + 1;
        if (lockedRangeCount != rangeItems.size()) {
            return null;
        }

        return CollectionItem.sortCollectionItems(rangeItems);
    }

    /**
     * Returns a new list with head first, so callers can sort or edit it without changing the
     * group.
     */
    public final List<CollectionItem> getItems() {
        List<CollectionItem> items = new ArrayList<>();

        if (head != null) {
            items.add(head);
        }

        items.addAll(others);
        return items;
    }

    static public List<CollectionItem> flattenItems(List<CollectionItemGroup> groups) {
        List<CollectionItem> items = new ArrayList<>(groups.size());
        if (!groups.isEmpty()) {
            for (CollectionItemGroup group : groups) {
                items.addAll(group.getItems());
            }
        }
        return items;
    }

    static public List<CollectionItem> flattenGroupList(SparseItemMap<CollectionItemGroup> groupList) {
        // The map is compacted first when its garbage flag is set, so the size and indexed values
        // below are read after that.
        if (groupList.garbage) {
            groupList.gc();
        }

        int count = groupList.size;
        List<CollectionItem> items = new ArrayList<>(count);
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                CollectionItemGroup group = groupList.valueAt(i);
                items.addAll(group.getItems());
            }
        }
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Head is written before others, and the Parcel constructor reads them back in that same
        // order.
        dest.writeParcelable(this.head, flags);
        dest.writeList(this.others);
    }

    protected CollectionItemGroup(Parcel in) {
        this.head = in.readParcelable(CollectionItem.class.getClassLoader());
        // readList fills an existing list, so others is created before the read.
        this.others = new ArrayList<>();
        in.readList(this.others, CollectionItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<CollectionItemGroup> CREATOR = new Parcelable.Creator<CollectionItemGroup>() {
        @Override
        public CollectionItemGroup createFromParcel(Parcel source) {
            return new CollectionItemGroup(source);
        }

        @Override
        public CollectionItemGroup[] newArray(int size) {
            return new CollectionItemGroup[size];
        }
    };
}
