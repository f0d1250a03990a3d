/*
 * Deletes the collections selected in a CollectionsFragment's adapter. compute removes each one by
 * id through the fragment's repository, then records one bulk-edit analytics event with the count.
 * onSuccess then turns selection mode off. The selection is read when compute runs, so it must
 * still be set at that point.
 */
package com.evleno.content.home.fragments;

import com.segment.analytics.Properties;
import com.evleno.content.collections.model.Collection;

import app.ui.CollectionRepository;
import app.ui.SafeAsyncTask;
import app.ui.SparseItemMap;
import app.ui.SpAnalytics;

final class DeleteCollectionsTask extends SafeAsyncTask {

    private CollectionsFragment fragment;

    DeleteCollectionsTask(final CollectionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(final Object param) {
        fragment.adapter.setSelectionMode(false);
    }

    @Override
    public Object compute() {
        final SparseItemMap selected = fragment.adapter.selectedCollections;
        if (selected.garbage) {
            selected.gc();
        }

        // The count is read once, after any pending gc, and the loop walks values from index 0 to
        // count minus 1.
        final int count = selected.size;
        for (int i = 0; i < count; i++) {
            CollectionRepository dataStore = fragment.getDataStore();

            if (selected.garbage) {
                selected.gc();
            }
            Collection collection = (Collection) selected.values[i];
            dataStore.removeCollection(collection.id);
        }

        Properties properties = new Properties();
        properties.put("Action", "Delete");
        // Reports the count read before the loop, so three selected collections give 3.
        properties.put("Number of Collections", count);
        SpAnalytics.track("Collections: Bulk Edit", properties);
        return null;
    }
}
