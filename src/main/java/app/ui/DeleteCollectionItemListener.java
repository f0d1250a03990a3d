/*
 * Handles the positive button of the collection item removal dialog that AssetFragment builds. The
 * click starts a background task that calls CollectionController.setCollectionItem with the stored
 * internal collection id and item. When that call returns true, the task tracks an analytics
 * event, and its onSuccess finishes the owning fragment's activity.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.evleno.content.collections.model.CollectionItem;

final class DeleteCollectionItemListener extends ThumbnailIcons
{

    final AssetFragment owner;
    final long collectionId;
    final CollectionItem item;

    DeleteCollectionItemListener(AssetFragment fragment, long internalCollectionId, CollectionItem collectionItem)
    {
        super();
        owner = fragment;
        collectionId = internalCollectionId;
        item = collectionItem;
    }

    @Override
    public final boolean onPositiveClick(DialogInterface dialog)
    {
        final DeleteCollectionItemListener listener = this;
        AsyncTaskExecutors.executeDefault(new SafeAsyncTask() {

            @Override
            public final void onSuccess(Object result)
            {
                listener.owner.getActivity().finish();
            }

            @Override
            public final Object compute()
            {
                Context context = listener.owner.getContext();
                // The event is tracked only when setCollectionItem returns true; compute returns
                // null either way.
                if ((new CollectionController(context)).setCollectionItem(listener.collectionId, listener.item))
                {
                    SpAnalytics.track("Collections: Deleted file from asset overflow");
                }
                return null;
            }
        }, new Void[0]);
        return true;
    }
}
