/*
 * Storage contract for personal content: item counts and last-update time, key-value saves,
 * channel nodes, URI copies, batched updates between beginUpdate and endUpdate, and removal by id,
 * by URI or of everything.
 */
package app.ui;

import android.net.Uri;

import com.evleno.model.SPChannelNode;

public interface PersonalContentStore {
    long getLastUpdated();
    long countItems();
    UploadController getCursor();
    void saveValue(String key, String value);

    void reset();
    void removeById(long localId);
    void saveChannelNode(SPChannelNode channelNode);
    void copyUri(Uri uri, Uri file);
    void flush();
    void beginUpdate();
    void endUpdate();
    void clearAll();

    boolean isEmpty();
    void deleteByUri(Uri uri, String[] selectionArgs);
}
