/*
 * Shows the dialogs used when creating a collection or adding items to one, and converts channel
 * nodes into collection items. The create dialog checks the typed name, then looks the collection
 * up by that name on a pool thread and passes the result to the caller's listener.
 * addItemsToCollection splits the items into valid, expired and unshareable ones. It removes the
 * invalid ones from the caller's list, then either hands the list straight to the callback or
 * first shows a dialog listing what was dropped. The static methods do not read the instance
 * fields.
 */
package app.ui;

import android.support.v4.app.FragmentActivity;

import android.support.v7.view.ActionMode;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;

import com.evleno.R;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.content.asset.annotations.AssetAnnotation;
import com.evleno.content.asset.annotations.AssetAnnotations;
import com.evleno.content.collections.model.Collection;
import com.evleno.content.collections.model.CollectionItem;
import com.evleno.model.SPChannelNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Presents dialogs that are related to Collection CRUD operations, such as creating new collections or adding new items
 * to a collection.
 *
 */
public final class CollectionDialogs {

    /**
     * Stays null when the no-argument constructor is used; only the two-argument constructor sets
     * it.
     */
    public GetAnnouncementApiCall.SettingsStore settingStore;
    public Context context;

    public CollectionDialogs() {
    }

    /**
     * Creates a new CollectionDialogs
     *
     */
    public CollectionDialogs(Context context, GetAnnouncementApiCall.SettingsStore settingStore) {
        this.context = context;
        this.settingStore = settingStore;
    }


    // Creation

    public static Dialog showCreateCollectionDialog(final FragmentActivity host,
                                             final CollectionRepository collectionRepository,
                                             final CollectionCreatedListener onCollectionCreated) {
        DialogConfig dc = new DialogConfig(host);
        final EditTextDialogBuilder builder = new EditTextDialog(dc.activity, dc.themeRes)
                .setButtonText(android.R.string.ok)
                .setTitleId(R.string.collection_add_create_new_collection);

        // The dialog is built before the listener is attached so the anonymous classes below can
        // capture it as a final local and dismiss it later.
        final AlertDialog dialog = builder.create();

        // Asks the window to keep the soft keyboard shown, so the user can type the name as soon
        // as the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Validate the entered name before looking up the collection
        builder.setListener(new ThumbnailIcons() {
            @Override
            public boolean onPositiveClick(DialogInterface dialogInterface) {
                EditText editText = builder.getEditText();
                final String name = editText.getText().toString();

                // An empty name puts an error on the field and stops here, so no lookup runs.
                if (TextUtils.isEmpty(name)) {
                    editText.setError(host.getString(R.string.collection_error_rename));
                    return false;
                } else {
                    // The lookup by name runs on a pool thread rather than inside the click
                    // handler.
                    AsyncTaskExecutors.runOnPool(new Runnable() {
                        @Override
                        public void run() {
                            // notify the listener with the collection
                            if (onCollectionCreated != null) {
                                // When a listener exists, the collection found under the typed
                                // name is passed on and the dialog is dismissed in the same task.
                                Collection collection = collectionRepository.getCollectionByName(name);
                                onCollectionCreated.onCollectionCreated(collection);
                                dialog.dismiss();
                                return;
                            }
                            // otherwise look it up again and dismiss the dialog
                            AsyncTaskExecutors.runOnPool(new Runnable() {
                                @Override
                                public void run() {
                                    // This branch runs only when no listener was given, so the
                                    // null check below is always false here. The task still looks
                                    // the name up and dismisses the dialog if it is still showing.
                                    Collection collection = collectionRepository.getCollectionByName(name);
                                    if (onCollectionCreated != null) {
                                        onCollectionCreated.onCollectionCreated(collection);
                                    }
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                        }
                    });
                }
                // The same false result is returned here as for an empty name; any dismissal in
                // this branch comes from the background task above.
                return false;
            }
        });

        return dialog;
    }

    /**
     * Returns the item's annotations without filtering when it has none. Returns null for page 0
     * or when filtering throws. Otherwise it removes, through the iterator of getAnnotations(),
     * every annotation whose page is greater than pageNumber. For example, pageNumber 3 with
     * annotations on pages 1, 3 and 5 keeps those on pages 1 and 3.
     */
    public static AssetAnnotations filterAnnotationsByPage(final CollectionItem item, final int pageNumber) {
        AssetAnnotations annotations = item.getAnnotations();
        if (!annotations.hasAnnotations()) {
            return annotations;
        }

        if (pageNumber == 0) {
            return null;
        }

        try {
            if (annotations.hasAnnotations()) {
                Iterator<AssetAnnotation> iterator = annotations.getAnnotations().iterator();
                while (iterator.hasNext()) {
                    AssetAnnotation annotation = iterator.next();
                    if (annotation.getPage() <= pageNumber) {
                        continue;
                    }
                    iterator.remove();
                }
            }
        } catch (Exception ex) {
            // filtering failed
            return null;
        }
        return annotations;
    }

    /**
     * Adds 1 or more items to a collection, displaying a dialog to prevent user error when attempting to add unshareable
     * items.
     *
     * @param listener    Fragment listener that will be notified with items when operation is complete
     * @param actionState Action state
     * @param items       Items to add
     */
    public static void addItemsToCollection(final FragmentActivity host, final ActionMode actionState,
                                     final List<CollectionItem> items,
                                     final ItemsAddedCallback listener) {
        // The first check that matches wins, so a link with an expired asset counts as
        // unshareable, not expired.
        List<CollectionItem> unshareableItems = new ArrayList<CollectionItem>();
        List<CollectionItem> expiredItems = new ArrayList<CollectionItem>();
        int validItems = 0;
        for (CollectionItem item : items) {
            if (item.isLink()) {
                unshareableItems.add(item);
            } else if (item.getAsset() != null && item.getAsset().isExpired()) {
                expiredItems.add(item);
            } else {
                validItems++;
            }
        }

        // Remove errors
        if (validItems != items.size()) {
            // Compile the invalid items list
            String msg1 = host.getString(R.string.add_to_collection_error);
            // The counts are taken before the append helpers shrink items. With 5 items of which 2
            // are invalid, {count} becomes 2 and {total} becomes 5.
            msg1 = msg1.replace("{count}", String.valueOf(items.size() - validItems));
            msg1 = msg1.replace("{total}", String.valueOf(items.size()));

            // String constructor
            StringBuilder msg2 = new StringBuilder();

            // Add expired items
            if (!expiredItems.isEmpty()) {
                // Each append helper also removes its invalid items from the caller's list, so
                // items holds only the valid ones afterwards.
                appendExpiredItems(host, items, expiredItems, msg2);
            }

            // Add unshareable items
            if (!unshareableItems.isEmpty()) {
                appendUnshareableLinks(host, items, unshareableItems, msg2);
            }

            // Show appropriate dialog
            if (items.isEmpty()) {
                // All items removed, show cancel dialog
                DialogConfig dc = new DialogConfig(host);
                // Every item was invalid, so only an information dialog is shown and the callback
                // is never called.
                new InfoDialog(dc.activity, dc.themeRes)
                        .setTitle(msg1)
                        .setMessage(msg2.toString())
                        .show();
            } else {
                // Show confirm dialog
                DialogConfig dc = new DialogConfig(host);
                // Some items are still valid; the callback receives the remaining list only if the
                // user taps the positive button.
                new ConfirmDialog(dc.activity, dc.themeRes)
                        .setTitle(msg1)
                        .setPositiveText(R.string.login_continue)
                        .setMessage(msg2.toString())
                        .setListener(new ThumbnailIcons() {
                            @Override
                            public boolean onPositiveClick(DialogInterface dialog) {
                                listener.onItemsAdded(actionState, items);
                                return true;
                            }
                        })
                        .show();
            }
            // Returning here keeps the direct callback below from running when some items were
            // invalid.
            return;
        }

        // Simply add the items
        listener.onItemsAdded(actionState, items);
    }

    /**
     * Appends a heading, then a bullet entry with each item's display name, and removes each
     * listed item from items.
     */
    private static void appendUnshareableLinks(FragmentActivity host, List<CollectionItem> items, List<CollectionItem> errorItems, StringBuilder sb) {
        // Start message
        sb.append("\n").append(host.getString(R.string.contentpicker_error_unshareable_links)).append("\n");

        for (CollectionItem item : errorItems) {
            // List on multiple lines
            sb.append("   \u2022 ").append(item.getAssetDisplayName());
            items.remove(item);
        }
    }

    /**
     * getAsset() is not null for these items, because an item is sorted as expired only after its
     * asset has been checked for null.
     */
    private static void appendExpiredItems(FragmentActivity host, List<CollectionItem> items, List<CollectionItem> errorItems, StringBuilder sb) {
        // Start message
        sb.append("\n").append(host.getString(R.string.collection_error_expired_message)).append("\n");

        for (CollectionItem item : errorItems) {
            // List on multiple lines
            sb.append("   \u2022 ").append(item.getAsset().getDisplayName());
            items.remove(item);
        }
    }

    /**
     * An empty input gives a new empty list. The capacity is an upper bound, because folder nodes
     * are skipped.
     */
    public static List<CollectionItem> toCollectionItems(List<SPChannelNode> nodes) {
        if (nodes.isEmpty()) {
            return new ArrayList<CollectionItem>();
        }

        List<CollectionItem> items = new ArrayList<CollectionItem>(nodes.size());
        for (SPChannelNode node : nodes) {
            if (node.isFolder()) {
                continue;
            }
            CollectionItem ci = new CollectionItem();
            // A non-link node copies its asset and that asset's preview URL. A link node stores
            // only its display name, through setLink.
            if (!node.isLink()) {
                ci.setAsset(node.getAsset());
                ci.setAssetPreviewUrl(node.getAsset().getPreviewUrl());
            } else {
                ci.setLink(node.getDisplayName());
            }
            items.add(ci);
        }

        return items;
    }

    /**
     * Notified with the collection looked up after the create dialog is confirmed.
     */
    public interface CollectionCreatedListener {
        void onCollectionCreated(Collection collection);
    }

    /**
     * Called with the action mode that started the add and with the list of items that remains
     * after invalid ones were removed.
     */
    public interface ItemsAddedCallback {
        void onItemsAdded(final ActionMode actionState, final List<CollectionItem> items);
    }
}
