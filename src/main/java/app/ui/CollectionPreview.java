/*
 * Builds one image request for a whole collection, keyed and stored at a temp path derived from
 * the collection and its items. It holds one TrimmedPreview per item, in the order the collection
 * returns its items.
 */
package app.ui;

import com.evleno.content.collections.model.Collection;
import com.evleno.content.collections.model.CollectionItem;
import com.evleno.storage.PathManager;

import java.util.ArrayList;

public final class CollectionPreview extends ImageRequest {

    public static final CollectionPreview create(PathManager pathManager, Collection collection) {
        String filePath = ThumbnailIcons.collectionPreviewPath(pathManager, collection);

        // The same path serves as both key and image path, and item type 3 is fixed for every
        // collection preview.
        CollectionPreview newImage = new CollectionPreview(filePath, 3, filePath);

        for (CollectionItem item : collection.getItems()) {
            TrimmedPreview previewImage = TrimmedPreview.create(pathManager, item.getAsset(), item.getPage(), item.getUniqueAssetId(), item.getAssetPreviewUrl());
            newImage.previews.add(previewImage);
        }

        return newImage;
    }

    private final int itemType;
    /**
     * Only create fills this list; a collection with no items leaves it empty.
     */
    public final ArrayList<TrimmedPreview> previews;

    public CollectionPreview(String imageKey, int itemType, String imagePath) {
        super(imageKey, imagePath);
        this.itemType = itemType;
        previews = new ArrayList<TrimmedPreview>();
    }
}
