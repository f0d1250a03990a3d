/*
 * Describes one file to download: its source URL, its final destination, a temporary path beside
 * it and its expected size. It can be passed through a Parcel. The worker field holds the thread
 * assigned to the item and is not written to the Parcel, so it is null after unparceling.
 */
package com.evleno.sync.download;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadRequestItem implements Parcelable
{
    public final String id;
    public final String name;
    public final String url;
    public final String destinationPath;
    public final String tempPath;
    public final int size;

    public Thread worker;

    public static final Parcelable.Creator<DownloadRequestItem> CREATOR = new Parcelable.Creator<DownloadRequestItem>()
    {
        @Override
        public DownloadRequestItem createFromParcel(Parcel in)
        {
            return new DownloadRequestItem(in);
        }

        @Override
        public DownloadRequestItem[] newArray(int size)
        {
            return new DownloadRequestItem[size];
        }
    };

    public DownloadRequestItem(String id, String name, String url, String destinationPath, int size)
    {
        this.id = id;
        this.name = name;
        this.url = url;

        this.destinationPath = destinationPath;
        // The temp path is the destination plus "-temp-" plus the creation time in milliseconds,
        // e.g. "doc.pdf-temp-12345". Items created at different times for the same destination
        // therefore get different partial-file names.
        this.tempPath = this.destinationPath + "-temp-" + System.currentTimeMillis();

        this.size = size;
    }

    @Override
    public String toString()
    {
        return "DownloadRequestItem: " + url;
    }

    /**
     * Restores tempPath as written rather than generating a new one, so an unparceled item still
     * points at the same partial file. The field order must match writeToParcel.
     */
    private DownloadRequestItem(Parcel in)
    {
        id = in.readString();
        name = in.readString();
        url = in.readString();

        destinationPath = in.readString();
        tempPath = in.readString();

        size = in.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(id);
        out.writeString(name);
        out.writeString(url);
        out.writeString(destinationPath);
        out.writeString(tempPath);
        out.writeInt(size);
    }
}
