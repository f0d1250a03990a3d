/*
 * Import request for an existing Asset rather than a uri. The local path comes from
 * PathManager.getAssetViewPath, and the mime type is guessed from that path's extension. Size,
 * display name, extension and uri are all read from the wrapped asset on each call. Only the
 * asset, the mime type and the local path are parcelled.
 */
package com.evleno.personalcontent.model.importing;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.evleno.content.asset.model.Asset;
import com.evleno.storage.PathManager;

import app.ui.FileInfo;
import app.ui.ParcelableCreator;

public class AssetImportRequest implements ImportRequestInterface {

    /**
     * The Parcelable creator used to rebuild instances from a parcel.
     */
    public final static ParcelableCreator<AssetImportRequest> CREATOR = new ParcelableCreator<>(AssetImportRequest.class);

    private Asset asset;

    /** Local path to the imported or cached file. */
    private String localPath;
    /** Mime type of the imported resource. */
    private String mimeType;

    public AssetImportRequest(final Asset asset,
                              final PathManager pathManager) {
        this.asset = asset;

        // The local path starts as the asset's view path, and setLocalPath may replace it later.
        this.localPath = pathManager.getAssetViewPath(asset);
        String extension = FileInfo.getFileExtension(this.localPath);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        this.mimeType = (mimeType != null) ? mimeType : "*/*";
    }

    @Override
    public final String getMimeType() {
        return this.mimeType;
    }

    @Override
    public final long getSize() {
        return this.asset.getSize();
    }

    @Override
    public final String getDisplayName() {
        return this.asset.getDisplayName();
    }

    @Override
    public final Uri getUri() {
        // Parses the asset's url again on each call, rather than storing a Uri.
        return Uri.parse(this.asset.getUrl());
    }

    @Override
    public final String getExtension() {
        return this.asset.getExtension();
    }

    @Override
    public final Uri getSecondaryUri() {
        // An asset has no secondary source, so this is always null.
        return null;
    }

    @Override
    public final void applyIntentType(final Intent intent) {
        // The constructor never leaves mimeType null, so this fallback applies only to an empty
        // string, or a null read back from a parcel.
        if (TextUtils.isEmpty(this.mimeType)) {
            this.mimeType = intent.getType();
        }
    }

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
    public int describeContents() {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public void readFromParcel(final Parcel source) {
        // The read order must match writeToParcel: asset, then mime type, then local path.
        this.asset = source.readParcelable(Asset.class.getClassLoader());
        this.mimeType = source.readString();
        this.localPath = source.readString();
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The asset is written with flags 0, whatever flags the caller passed.
        dest.writeParcelable(this.asset, 0);
        dest.writeString(this.mimeType);
        dest.writeString(this.localPath);
    }
}
