/*
 * Immutable event wrapping one CollectionItem, stored at construction and returned by getItem; the
 * item is not checked for null.
 */
package com.evleno.events;

import com.evleno.content.collections.model.CollectionItem;

public class OnOutdatedCollectionItemClickedEvent {
    private final CollectionItem item;

    public OnOutdatedCollectionItemClickedEvent(CollectionItem item) {
        this.item = item;
    }

    public CollectionItem getItem() {
        return item;
    }
}
