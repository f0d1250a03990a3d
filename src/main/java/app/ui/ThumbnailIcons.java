/*
 * Maps content metadata to file names and drawable resources for thumbnails. It derives
 * "-thumb"/"-preview" file names from a base name, builds a temp path for a collection preview
 * from its item and asset ids, and chooses folder, file and placeholder drawables by node type,
 * numeric file type, extension and a view type where 0 means grid. Folder icons come from the
 * current session's icon info, falling back to its default icon and then to grey outline
 * drawables. Instances carry an id and name read from JSON and accept every dialog action.
 * isAvailableLocally checks whether an item's asset file is on disk.
 */
package app.ui;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.R;
import com.evleno.content.collections.model.Collection;
import com.evleno.content.collections.model.CollectionItem;
import com.evleno.enums.SPChannelNodeType;
import com.evleno.model.SPChannelNode;
import com.evleno.storage.PathManager;
import com.evleno.sync.model.BasicIconInfo;

import java.io.File;

public class ThumbnailIcons implements DialogCallbacks {

    /**
     * Drops the text from the last dot onward and appends "-thumb.jpg"; with no dot the suffix is
     * simply appended. Example: "photo.png" gives "photo-thumb.jpg", and "a.b.c" gives
     * "a.b-thumb.jpg".
     */
    public static String thumbnailFileName(String fileName) {
        int extensionPoint = fileName.lastIndexOf(".");
        String path = extensionPoint >= 0 ? fileName.substring(0, extensionPoint) : fileName;
        return path + "-thumb.jpg";
    }

    /**
     * Same trimming rule with "-preview.jpg": "report.pdf" gives "report-preview.jpg".
     */
    public static String previewFileName(String fileName) {
        int extensionPoint = fileName.lastIndexOf(".");
        String path = extensionPoint >= 0 ? fileName.substring(0, extensionPoint) : fileName;
        return path + "-preview.jpg";
    }

    /**
     * The name grows with every item. Example: collection 7 holding one item 1 whose asset is 10
     * gives tempPath + "/collection_preview_7_1_10-preview.jpg", and an empty collection gives
     * "collection_preview_7_-preview.jpg".
     */
    public static String collectionPreviewPath(PathManager pathManager, Collection collection) {
        StringBuilder nameBuilder = new StringBuilder("collection_preview_").append(collection.id).append("_");
        for (CollectionItem item : collection.getItems()) {
            nameBuilder.append(item.getId()).append("_").append(item.getAsset().getId());
        }
        nameBuilder.append("-preview.jpg");
        return pathManager.tempPath + File.separatorChar + nameBuilder.toString();
    }

    /**
     * Looks up the session's icon name for this folder, falls back to the default name, and maps
     * the result through folderIconByType. Only when both names are empty does it pick a grey
     * outline drawable itself, grid or list. A name that matches no known pattern yields 0.
     */
    static int folderIconResource(String folderId, int viewType) {
        // Determine grid or list view
        boolean isGridView = viewType == 0;

        // Look up the configured folder icon, falling back to the default one
        BasicIconInfo icons = SessionManager.getSession().getIconInfo();
        // A folder with no configured entry ends up with an empty name here and falls through to
        // the default icon.
        String folderIcon = icons.getFolderIcons().get(folderId);
        if (TextUtils.isEmpty(folderIcon)) {
            folderIcon = icons.getDefaultFolderIcon();
        }

        int resourceId;

        if (!TextUtils.isEmpty(folderIcon)) {
            resourceId = folderIconByType(isGridView, folderIcon);
        } else if (isGridView) {
            resourceId = R.drawable.icon_folder_outline_grey_grid;
        } else {
            resourceId = R.drawable.icon_folder_outline_grey_list;
        }

        return resourceId;
    }

    /**
     * Tests the name by substring in a fixed order, and the first match wins. Example:
     * "folder-type2-grey-1.png" in list view gives icon_folder_flat_grey_list. A name matching
     * none of the patterns returns 0.
     */
    private static int folderIconByType(boolean isGridView, String folderIcon) {
        if (TextHelper.isEmpty(folderIcon)) {
            return 0;
        }

        int resourceId = 0;

        if (folderIcon.contains("folder-default-2")) {
            if (isGridView) {
                resourceId = R.drawable.icon_folder_outline_grey_grid;
            } else {
                resourceId = R.drawable.icon_folder_outline_grey_list;
            }
        } else if (folderIcon.contains("folder-type1-red-1")) {
            if (isGridView) {
                resourceId = R.drawable.icon_folder_gradient_red_grid;
            } else {
                resourceId = R.drawable.icon_folder_gradient_red_list;
            }
        } else if (folderIcon.contains("folder-type2-darkgrey-1")) {
            if (isGridView) {
                resourceId = R.drawable.icon_folder_flat_black_grid;
            } else {
                resourceId = R.drawable.icon_folder_flat_black_list;
            }
        } else if (folderIcon.contains("folder-type2-grey-1")) {
            if (isGridView) {
                resourceId = R.drawable.icon_folder_flat_grey_grid;
            } else {
                resourceId = R.drawable.icon_folder_flat_grey_list;
            }
        } else if (folderIcon.contains("folder-type2-yellow-1")) {
            if (isGridView) {
                resourceId = R.drawable.icon_folder_outline_yellow_grid;
            } else {
                resourceId = R.drawable.icon_folder_outline_yellow_list;
            }
        } else if (folderIcon.contains("folder-type3-yellow-1")) {
            if (isGridView) {
                resourceId = R.drawable.icon_folder_gradient_yellow_grid;
            } else {
                resourceId = R.drawable.icon_folder_gradient_yellow_list;
            }
        } else if (folderIcon.contains("folder-type4-yellow-1")) {
            if (isGridView) {
                resourceId = R.drawable.icon_folder_flat_yellow_grid;
            } else {
                resourceId = R.drawable.icon_folder_flat_yellow_list;
            }
        }

        return resourceId;
    }

    /**
     * The result is a view category, not a drawable: 3 for albums, 1 or 2 for items and uploads
     * through viewTypeForItem, and 2 for every other node type.
     */
    static int viewType(SPChannelNodeType nodeType, int fileType, String fileExtension) {
        switch (nodeType) {
            case album:
                return 3;
            case item:
            case upload:
                return viewTypeForItem(fileType, fileExtension);
            default:
                return 2;
        }
    }

    /**
     * Only document type 3 can give anything but 2; every other listed or unlisted file type
     * returns 2.
     */
    private static int viewTypeForItem(int fileType, String fileExtension) {
        switch (fileType) {
            case 1: // image
                return 2;
            case 2: // video
                return 2;
            case 3: // document
                return viewTypeForExtension(fileExtension);
            case 5: // audio
                return 2;
            case 7: // html
                return 2;
            case 11:
                return 2;
        }

        return 2;
    }

    /**
     * Spreadsheet and presentation extensions give 2; an empty or unlisted extension gives 1.
     * Matching is exact and case-sensitive, so "XLSX" gives 1.
     */
    private static int viewTypeForExtension(String fileExtension) {
        if (TextHelper.isEmpty(fileExtension)) {
            return 1;
        }

        switch (fileExtension) {
            case "xls":
            case "xlsx":
            case "ppt":
            case "pptx":
            case "ppts":
            case "pps":
            case "key":
            case "keynote":
            case "ppsx":
                return 2;
        }

        return 1;
    }

    /**
     * Picks the small file icon, which does not depend on grid or list. Types 7 and 11 share the
     * html icon, documents go by extension, and unknown types return 0.
     */
    public static int fileIconResource(int fileType, String fileExtension) {
        switch (fileType) {
            case 1: // image
                return R.drawable.icon_file_image;
            case 2: // video
                return R.drawable.icon_file_video;
            case 3: // document
                return fileIconForExtension(fileExtension);
            case 5: // audio
                return R.drawable.icon_file_audio;
            case 7: // html
            case 11:
                return R.drawable.icon_file_html;
        }

        return 0;
    }

    /**
     * This covers fewer extensions than the thumbnail lookups, so "ppsx", "cad" or "dwg" return 0
     * here even though the thumbnail methods map them. Matching is exact and case-sensitive.
     */
    private static int fileIconForExtension(String fileExtension) {
        if (TextHelper.isEmpty(fileExtension)) {
            return 0;
        }

        int resourceId = 0;

        switch (fileExtension) {
            case "xls":
            case "xlsx":
                resourceId = R.drawable.icon_file_excel;
                break;
            case "numbers":
                resourceId = R.drawable.icon_file_spreadsheet;
                break;
            case "doc":
            case "docx":
                resourceId = R.drawable.icon_file_word;
                break;
            case "ibooks":
            case "epub":
            case "pages":
                resourceId = R.drawable.icon_file_document;
                break;
            case "ppt":
            case "pptx":
                resourceId = R.drawable.icon_file_powerpoint;
                break;
            case "key":
            case "keynote":
                resourceId = R.drawable.icon_file_presentation;
                break;
            case "pdf":
                resourceId = R.drawable.icon_file_pdf;
                break;
        }

        return resourceId;
    }

    /**
     * viewType 0 picks grid drawables and any other value picks list drawables. Albums reuse the
     * image thumbnail, uri nodes use the url thumbnail, and node types without a case return 0.
     */
    static int thumbnailResource(SPChannelNodeType nodeType, int fileType, String fileExtension, int viewType) {
        // Determine grid or list view
        boolean isGridView = viewType == 0;

        // Determine content type
        switch (nodeType) {
            case album:
                if (isGridView) {
                    return R.drawable.icon_thumbnail_image_grid;
                } else {
                    return R.drawable.icon_thumbnail_image_list;
                }
            case item:
            case upload:
                return thumbnailResourceForItem(fileType, fileExtension, isGridView);
            case uri:
                if (isGridView) {
                    return R.drawable.icon_thumbnail_url_grid;
                } else {
                    return R.drawable.icon_thumbnail_url_list;
                }

            default:
                return 0;
        }
    }

    /**
     * Types 7 and 11 share the webapp thumbnail. Documents are resolved by extension through
     * separate grid and list tables, and unlisted file types return 0.
     */
    private static int thumbnailResourceForItem(int fileType, String fileExtension, boolean isGridView) {
        switch (fileType) {
            case 1: // image
                if (isGridView) {
                    return R.drawable.icon_thumbnail_image_grid;
                } else {
                    return R.drawable.icon_thumbnail_image_list;
                }
            case 2: // video
                if (isGridView) {
                    return R.drawable.icon_thumbnail_video_grid;
                } else {
                    return R.drawable.icon_thumbnail_video_list;
                }
            case 3: // document
                if (isGridView) {
                    return thumbnailGridIconForExtension(fileExtension);
                } else {
                    return thumbnailListIconForExtension(fileExtension);
                }
            case 5: // audio
                if (isGridView) {
                    return R.drawable.icon_thumbnail_audio_grid;
                } else {
                    return R.drawable.icon_thumbnail_audio_list;
                }
            case 7: // html
                if (isGridView) {
                    return R.drawable.icon_thumbnail_webapp_grid;
                } else {
                    return R.drawable.icon_thumbnail_webapp_list;
                }
            case 11:
                if (isGridView) {
                    return R.drawable.icon_thumbnail_webapp_grid;
                } else {
                    return R.drawable.icon_thumbnail_webapp_list;
                }
            default:
                return 0;
        }
    }

    /**
     * Here 0 means no drawable is mapped. The extension set matches thumbnailGridIconForExtension
     * case for case, so an extension added to one table also needs adding to the other.
     */
    private static int thumbnailListIconForExtension(String fileExtension) {
        if (TextHelper.isEmpty(fileExtension)) {
            return 0;
        }

        int resourceId = 0;

        switch (fileExtension) {
            case "xls":
            case "xlsx":
                resourceId = R.drawable.icon_thumbnail_excel_list;
                break;
            case "ppt":
            case "pptx":
            case "ppts":
            case "pps":
            case "key":
            case "keynote":
            case "ppsx":
                resourceId = R.drawable.icon_thumbnail_ppt_list;
                break;
            case "doc":
            case "docx":
                resourceId = R.drawable.icon_thumbnail_word_list;
                break;
            case "epub":
                resourceId = R.drawable.icon_thumbnail_epub_list;
                break;
            case "cad":
                resourceId = R.drawable.icon_thumbnail_cad_list;
                break;
            case "dwg":
                resourceId = R.drawable.icon_thumbnail_dwg_list;
                break;
            case "pages":
            case "ibooks":
                resourceId = R.drawable.icon_thumbnail_ibooks_list;
                break;
            case "pdf":
                resourceId = R.drawable.icon_thumbnail_pdf_list;
                break;
        }

        return resourceId;
    }

    private static int thumbnailGridIconForExtension(String fileExtension) {
        if (TextHelper.isEmpty(fileExtension)) {
            return 0;
        }

        int resourceId = 0;

        switch (fileExtension) {
            case "xls":
            case "xlsx":
                resourceId = R.drawable.icon_thumbnail_excel_grid;
                break;
            case "ppt":
            case "pptx":
            case "ppts":
            case "pps":
            case "key":
            case "keynote":
            case "ppsx":
                resourceId = R.drawable.icon_thumbnail_ppt_grid;
                break;
            case "doc":
            case "docx":
                resourceId = R.drawable.icon_thumbnail_word_grid;
                break;
            case "epub":
                resourceId = R.drawable.icon_thumbnail_epub_grid;
                break;
            case "cad":
                resourceId = R.drawable.icon_thumbnail_cad_grid;
                break;
            case "dwg":
                resourceId = R.drawable.icon_thumbnail_dwg_grid;
                break;
            case "pages":
            case "ibooks":
                resourceId = R.drawable.icon_thumbnail_ibooks_grid;
                break;
            case "pdf":
                resourceId = R.drawable.icon_thumbnail_pdf_grid;
                break;
        }

        return resourceId;
    }

    /**
     * Filled from the JSON "id" and "name" fields; the no-argument constructor, or a JSON element
     * that is not an object, leaves both null.
     */
    public String itemId;
    public String itemName;

    public ThumbnailIcons() {

    }

    /**
     * A null or non-object element leaves both fields unset instead of failing.
     */
    public ThumbnailIcons(JsonElement json) {
        if (json != null && json.isJsonObject()) {
            JsonObject jsonObject = (JsonObject) json;
            itemId = JsonFields.getString(jsonObject, "id");
            itemName = JsonFields.getString(jsonObject, "name");
        }
    }

    /**
     * Every dialog hook accepts: dismissal is allowed and both buttons return true with no side
     * effects.
     */
    @Override
    public final boolean allowsDismiss() {
        return true;
    }

    @Override
    public boolean onPositiveClick(DialogInterface dialog) {
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogInterface dialog) {
        return true;
    }

    @Override
    public void onDismissed() {

    }

    /**
     * Returns false for a null node or one without an asset. An item node counts as available only
     * when its existing asset path names a non-empty file. Every other node type, and a type for
     * which SPChannelNodeType.create returns null, counts as available.
     */
    public static boolean isAvailableLocally(SPChannelNode channelNode) {
        if (channelNode == null) {
            return false;
        }

        SPChannelNodeType nodeType = SPChannelNodeType.create(channelNode.getType());
        if (channelNode.getAsset() == null) {
            return false;
        } else if (nodeType != null) {
            switch (nodeType) {
                case item:
                    // Check if item is downloaded
                    String existingPath = SessionManager.getSession().getPathManager().getExistingAssetPath(channelNode.getAsset());
                    File file = new File(existingPath);
                    // A zero-length file is treated as not downloaded.
                    return file.exists() && file.length() > 0;
            }
        }
        return true;
    }
}
