/*
 * Shared base for import requests built from a uri and an optional secondary uri. The constructor
 * sets a default display name, then calls the subclass's loadMetadata, which fills the name, mime
 * type, extension and size from the uri. Callers can later supply a mime type from an intent and a
 * local cache path. Every field is written to and read from a Parcel in one fixed order.
 */
package com.evleno.personalcontent.model.importing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

/**
 * Holds the source uris, the metadata that loadMetadata derives, and an optional local path.
 */
public abstract class AbstractImportRequest implements ImportRequestInterface {

    /** Uri which references the resource to be imported. */
    private Uri uri;
    /** Secondary uri of the resource to be imported. */
    private Uri secondaryUri;
    /** Local path to the imported or cached file. */
    private String localPath;
    /** Display name of the imported resource. */
    String sourceName;
    /** Mime type of the imported resource. */
    String mimeType;
    /** File extension of the resource (without the leading '.'). */
    String extension;
    /** Size of the imported resource. */
    long size;

    public AbstractImportRequest(final Context context,
                                 final Uri uri,
                                 final Uri secondaryUri) {
        this.uri = uri;
        this.secondaryUri = secondaryUri;

        // Default display name, kept if loadMetadata does not overwrite it, for example when the
        // content query finds no row.
        this.sourceName = "File";
        // This runs inside the base constructor, before any subclass field initializers.
        // Implementations must therefore only write the fields declared here.
        this.loadMetadata(context, this.uri);
    }

    @Override
    public final void applyIntentType(final Intent intent) {
        // The intent's type is used only as a fallback: a mime type already found by loadMetadata
        // is never replaced.
        if (TextUtils.isEmpty(this.mimeType)) {
            this.mimeType = intent.getType();
        }
    }

    @Override
    public final String getMimeType() {
        return this.mimeType;
    }

    @Override
    public final String getDisplayName() {
        return this.sourceName;
    }

    @Override
    public final String getExtension() {
        return this.extension;
    }

    @Override
    public final Uri getUri() {
        return this.uri;
    }

    @Override
    public final long getSize() {
        return this.size;
    }

    @Override
    public final Uri getSecondaryUri() {
        return this.secondaryUri;
    }

    /**
     * Called exactly once, from the constructor, with the uri passed to it.
     */
    protected abstract void loadMetadata(final Context context, final Uri uri);

    /** {@inheritDoc} */
    @Override
    public final void setLocalPath(final String localPath) {
        this.localPath = localPath;
    }

    /** {@inheritDoc} */
    @Override
    public final String getLocalPath() {
        return this.localPath;
    }

    /** {@inheritDoc} */
    @Override
    public void readFromParcel(final Parcel parcel) {
        // The read order must match writeToParcel exactly: two uris, three strings, a long, then
        // the local path.
        uri = parcel.readParcelable(Uri.class.getClassLoader());
        secondaryUri = parcel.readParcelable(Uri.class.getClassLoader());
        sourceName = parcel.readString();
        mimeType = parcel.readString();
        extension = parcel.readString();
        size = parcel.readLong();
        localPath = parcel.readString();
    }

    /** {@inheritDoc} */
    @Override
    public int describeContents() {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Writes the same seven values, in the same order, that readFromParcel reads back.
        dest.writeParcelable(uri, flags);
        dest.writeParcelable(secondaryUri, flags);
        dest.writeString(sourceName);
        dest.writeString(mimeType);
        dest.writeString(extension);
        dest.writeLong(size);
        dest.writeString(localPath);
    }
}
