package com.evleno.personalcontent.model.importing;

import android.content.Intent;
import android.net.Uri;

import com.evleno.utils.ITPParcelable;

/**
 * Common view of an import source, whatever backs it. Each implementation writes and reads its own
 * parcel fields.
 */
public interface ImportRequestInterface extends ITPParcelable {

    /** @return Path to cached file. */
    String getLocalPath();

    /** @return File extension (without '.'). */
    String getExtension();

    /**
     * Apply the intent type to be used as a fallback to determine the mime type.
     *
     * @param intent Intent used to import the request.
     */
    void applyIntentType(final Intent intent);

    /** @return The uri which the file or resource will be imported from. */
    Uri getUri();

    /** @return The display name of the request. */
    String getDisplayName();

    /**
     * Set local path to cached file.
     *
     * @param localPath Path to the (cached) resource.
     */
    void setLocalPath(String localPath);

    /**
     * Get the determined mime type. Could be unknown.
     *
     * @return Possible mime type or fallback.
     */
    String getMimeType();

    /** @return Size of the resource in bytes. */
    long getSize();

    /** @return Secondary uri, when present. */
    Uri getSecondaryUri();
}
