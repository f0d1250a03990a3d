/*
 * Checks picker items before sharing and, when any fail, throws one exception. That exception
 * carries the items that passed, a summary message and a grouped error report. validateItems calls
 * validate on each item and sorts each caught failure by exception type into its own list. Items
 * are weighed by getNumberOfItems, so one picker entry can count as several. The append helpers
 * write one titled, bulleted section per non-empty list, in this order: unsharable, expired,
 * unsplittable or page-incomplete, links, folders. The instance fields and setStatus play no part
 * in validation.
 */
package app.ui;

import android.content.res.Resources;

import com.evleno.content.asset.model.Asset;
import com.evleno.content.collections.model.Collection;
import com.evleno.content.picker.model.ContentPickerItem;
import com.evleno.exceptions.AssetCannotBeSplitException;
import com.evleno.exceptions.AssetExpiredException;
import com.evleno.exceptions.AssetLockedPagesIncompleteException;
import com.evleno.exceptions.AssetNotSharableException;
import com.evleno.exceptions.ContentPickerItemsInvalidException;
import com.evleno.exceptions.FolderNotSharableException;
import com.evleno.exceptions.UrlNotSharableException;
import com.evleno.model.SPChannelNode;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class ContentPickerValidator {
    // Fields
    public int itemCount;
    /**
     * setStatus keeps this at unchanged or updated, but direct writes to the public field bypass
     * that check.
     */
    public String status;
    public ArrayList<Collection> collections;

    // Methods
    public ContentPickerValidator() {
        itemCount = 0;
        status = "unchanged";
        collections = new ArrayList<>();
    }

    /**
     * Returns normally when every item validates, which includes an empty list. An exception type
     * not caught below leaves the loop and propagates without any report.
     */
    public static void validateItems(Resources resources, List<ContentPickerItem> items) throws ContentPickerItemsInvalidException {
        List<Asset> expiredList = new LinkedList<>();
        List<Asset> unsharableList = new LinkedList<>();
        List<Asset> unsplittableList = new LinkedList<>();
        List<SPChannelNode> linkList = new LinkedList<>();
        List<SPChannelNode> folderList = new LinkedList<>();
        List<AssetLockedPagesIncompleteException> pagesIncompleteList = new ArrayList<>();
        ArrayList<ContentPickerItem> validatedItems = new ArrayList<>();
        int totalCount = 0;
        int validCount = 0;

        for (ContentPickerItem item : items) {
            // Each item counts toward the total before it is validated, so failed items are
            // included. For example, items weighing 3, 1 and 2, with the 1 failing, give total 6,
            // valid 5 and errorCount 1.
            totalCount += item.getNumberOfItems();
            try {
                // Only items whose validate call returns normally are kept and counted as valid.
                item.validate();
                validatedItems.add(item);
                validCount += item.getNumberOfItems();
            } catch (AssetExpiredException e) {
                expiredList.add(e.getAsset());
            } catch (AssetNotSharableException e) {
                unsharableList.add(e.getAsset());
            } catch (AssetCannotBeSplitException e) {
                unsplittableList.add(e.getAsset());
            } catch (AssetLockedPagesIncompleteException e) {
                // The whole exception is kept because its page range is printed in the report.
                pagesIncompleteList.add(e);
            } catch (UrlNotSharableException e) {
                linkList.add(e.getChannelNode());
            } catch (FolderNotSharableException e) {
                folderList.add(e.getChannelNode());
            }
        }

        int errorCount = totalCount - validCount;
        if (errorCount > 0) {
            // The {count} and {total} placeholders in the resource string are replaced as plain
            // text; the example above fills in 1 and 6.
            String message = resources.getString(com.evleno.R.string.collection_share_error)
                    .replace("{count}", String.valueOf(errorCount))
                    .replace("{total}", String.valueOf(totalCount));

            // Each helper adds a leading separator only when earlier text exists, so the order of
            // these calls is the order of the report.
            StringBuilder messageDetails = new StringBuilder();
            if (!unsharableList.isEmpty()) {
                appendSharingErrors(resources, unsharableList, messageDetails, " ");
            }

            if (!expiredList.isEmpty()) {
                appendExpiredErrors(resources, expiredList, messageDetails, " ");
            }
            // Both split-related lists share one section.
            if (!unsplittableList.isEmpty() || !pagesIncompleteList.isEmpty()) {
                appendSplitErrors(resources, unsplittableList, pagesIncompleteList, messageDetails, " ");
            }

            if (!linkList.isEmpty()) {
                appendLinkErrors(resources, linkList, messageDetails, " ");
            }

            if (!folderList.isEmpty()) {
                appendFolderErrors(resources, folderList, messageDetails, " ");
            }
            // Thrown even when validatedItems is empty, so callers only receive the passing items
            // through this exception.
            throw new ContentPickerItemsInvalidException(validatedItems, message, messageDetails.toString());
        }
    }

    private static void appendFolderErrors(Resources resources, List<SPChannelNode> folderItems,
                                           StringBuilder message, String spacer) {
        // Each section is laid out as: a separator newline if text comes before it, a blank line,
        // the title, a newline, then one line per entry made of three spaces, a bullet, the spacer
        // and the display name.
        message.append(message.length() == 0 ? "" : '\n')
                .append('\n')
                .append(resources.getString(com.evleno.R.string.contentpicker_error_unshareable_folders))
                .append('\n');
        for (SPChannelNode folder : folderItems) {
            message.append('\n')
                    .append("   \u2022").append(spacer)
                    .append(folder.getDisplayName());
        }
    }

    private static void appendLinkErrors(Resources resources, List<SPChannelNode> linkItems,
                                         StringBuilder message, String spacer) {
        message.append(message.length() == 0 ? "" : '\n')
                .append('\n')
                .append(resources.getString(com.evleno.R.string.contentpicker_error_unshareable_links))
                .append('\n');
        for (SPChannelNode link : linkItems) {
            message.append('\n')
                    .append("   \u2022").append(spacer)
                    .append(link.getDisplayName());
        }
    }

    private static void appendSplitErrors(Resources resources, List<Asset> unsplittableItems,
                                          List<AssetLockedPagesIncompleteException> pagesIncompleteList, StringBuilder message, String spacer) {
        message.append(message.length() == 0 ? "" : '\n')
                .append('\n')
                .append(resources.getString(com.evleno.R.string.collection_error_cannot_split_message))
                .append('\n');

        for (Asset unsplittableItem : unsplittableItems) {
            message.append('\n').append("   \u2022")
                    .append(spacer).append(unsplittableItem.getDisplayName());
        }
        for (AssetLockedPagesIncompleteException exception : pagesIncompleteList) {
            message.append('\n').append("   \u2022").append(spacer);
            // With a range, the entry reads the name, a space, and then in parentheses the
            // pdf_search_page label, the spacer and the range. A range from 3 to 7 ends with "3 -
            // 7)".
            if (exception.getRange() != null) {
                message.append(exception.getAsset().getDisplayName())
                        .append(" ").append("(").append(resources.getString(com.evleno.R.string.pdf_search_page)).append(spacer)
                        .append(exception.getRange().startPage).append(" - ").append(exception.getRange().endPage).append(")");
            }
            else {
                message.append(exception.getAsset().getDisplayName());
            }
        }
    }


    private static void appendExpiredErrors(Resources resources, List<Asset> expiredItems,
                                            StringBuilder message, String spacer) {
        message.append(message.length() == 0 ? "" : '\n')
                .append('\n')
                .append(resources.getString(com.evleno.R.string.collection_error_expired_message))
                .append('\n');
        for (Asset expiredItem : expiredItems) {
            message.append('\n')
                    .append("   \u2022").append(spacer)
                    .append(expiredItem.getDisplayName());
        }
    }

    private static void appendSharingErrors(Resources resources, List<Asset> notSharableItems,
                                            StringBuilder message, String spacer) {
        message.append(message.length() == 0 ? "" : '\n')
                .append('\n')
                .append(resources.getString(com.evleno.R.string.collection_share_error_sharing_message))
                .append('\n');
        for (Asset notSharableItem : notSharableItems) {
            message.append('\n')
                    .append("   \u2022").append(spacer)
                    .append(notSharableItem.getDisplayName());
        }
    }

    /**
     * Any value other than unchanged or updated falls back to unchanged. A null status throws
     * NullPointerException from the string switch.
     */
    public final void setStatus(String status) {
        switch (status) {
            case "unchanged":
            case "updated":
                break;
            default:
                status = "unchanged";
                break;
        }
        this.status = status;
    }
}
