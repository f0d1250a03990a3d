/*
 * Collects the files one download job needs. Each added asset becomes a DownloadRequestItem with
 * its URL, target path and size, and totalBytes sums those sizes. Assets enter through create,
 * addAsset, or addFromUri, which walks a URI's child nodes. Empty assets and files already on disk
 * are skipped, so a request can end up with no items. Requests compare by id, and a Parcel round
 * trip keeps every field except the Context.
 */
package com.evleno.sync.download;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evleno.content.asset.model.Asset;
import com.evleno.model.SPChannelNode;
import com.evleno.storage.PathManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ui.NavUtils;
import app.ui.SessionManager;

public final class DownloadRequest implements Parcelable
{
    /**
     * Used only by addFromUri. It is never parceled, so it is null in a copy read from a Parcel.
     */
    private Context context;

    public final String id;
    public final ArrayList<DownloadRequestItem> items;
    /**
     * Sum of item sizes in bytes, kept in step with items by addAsset.
     */
    public long totalBytes;

    public boolean includesOriginal;
    public String label;

    public int status;

    public static final Parcelable.Creator<DownloadRequest> CREATOR = new Parcelable.Creator<DownloadRequest>()
    {
        @Override
        public DownloadRequest createFromParcel(Parcel in)
        {
            return new DownloadRequest(in);
        }

        @Override
        public DownloadRequest[] newArray(int size)
        {
            return new DownloadRequest[size];
        }
    };

    public static final DownloadRequest createFor(Context context, Asset asset)
    {
        return DownloadRequest.create(context, asset, false);
    }

    public static final DownloadRequest create(Context context, Asset asset, boolean original)
    {
        // The id is the asset id with "-original" appended for the original file. The original and
        // the default view of the same asset are therefore distinct, unequal requests.
        DownloadRequest r = new DownloadRequest(context, asset.getId() + (original ? "-original" : ""));
        r.addAsset(asset, original);

        return r;
    }

    public DownloadRequest(Context context, String id)
    {
        this.context = context;
        this.id = id;
        this.items = new ArrayList<DownloadRequestItem>();
        this.totalBytes = 0;
        this.includesOriginal = false;
        this.status = 0;
    }

    public final void addFromUri(Uri uri)
    {
        List<SPChannelNode> nodes = NavUtils.findChildNodes(context, uri);
        for (SPChannelNode node : nodes)
        {
            this.addAsset(node.getAsset(), false);
        }
    }

    public final void addAsset(Asset asset, boolean original)
    {
        PathManager pathManager = SessionManager.getSession().getPathManager();

        String url = asset.getUrl();
        String destinationPath = pathManager.getAssetPath(asset);
        int size = asset.getSize();

        // Unless the original is asked for, an asset that prefers a PDF view downloads that
        // rendition instead, with its own path and size.
        if (!original && asset.prefersAlternativePdfView())
        {
            url = asset.getPdfViewUrl();
            destinationPath = pathManager.getAssetPdfPath(asset);
            size = (int) asset.getPdfViewSize();
        }

        // Don't add empty or already downloaded files.
        File file = new File(destinationPath);
        // A zero-length file at the path counts as not downloaded, so it is fetched again.
        if (asset.isEmpty() || (file.exists() && file.length() > 0))
        {
            return;
        }

        DownloadRequestItem item = new DownloadRequestItem(asset.getId(), asset.getName(), url, destinationPath, size);

        this.totalBytes += item.size;
        this.items.add(item);
    }

    @Override
    public final boolean equals(Object otherObject)
    {
        if (otherObject instanceof DownloadRequest)
        {
            // Equality depends only on id, not on items or status. TextUtils.equals also treats
            // two null ids as equal.
            return TextUtils.equals(((DownloadRequest) otherObject).id, this.id);
        } else
        {
            return super.equals(otherObject);
        }
    }

    @Override
    public final String toString()
    {
        return "DownloadRequest (" + this.id + ")";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field.
     */
    private DownloadRequest(Parcel in)
    {
        id = in.readString();
        totalBytes = in.readLong();
        label = in.readString();
        includesOriginal = in.readByte() != 0;
        status = in.readInt();

        items = new ArrayList<DownloadRequestItem>();

        ClassLoader cl = DownloadRequestItem.class.getClassLoader();
        // Items are read with DownloadRequestItem's class loader so that its CREATOR can be found.
        in.readList(items, cl);
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags)
    {
        out.writeString(id);
        out.writeLong(totalBytes);
        out.writeString(label);
        out.writeByte((byte) (includesOriginal ? 1 : 0));
        out.writeInt(status);

        out.writeList(items);
    }
}
