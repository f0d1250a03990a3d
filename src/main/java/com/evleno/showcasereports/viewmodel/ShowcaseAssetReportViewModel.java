/*
 * Parcelable view model that pairs a showcase asset report with its Asset, asset id and page
 * index. It builds a localized page title and compares reports by asset id. The parent's parcel
 * data is written and read before this class's own fields, in matching order.
 */
package com.evleno.showcasereports.viewmodel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evleno.R;
import com.evleno.content.asset.model.Asset;
import com.evleno.showcasereports.model.ShowcaseAssetReport;

import app.ui.TextHelper;
import app.ui.TrimmedPreview;

public class ShowcaseAssetReportViewModel extends ShowcaseAssetReport {

    public Asset asset;
    public String assetId;
    public int pageIndex;
    public TrimmedPreview sharedInfo;

    /**
     * Starts with an empty Asset so that getPageTitle has an asset to read a name from; pageIndex
     * starts at 0, so the page suffix is added unless it is set negative.
     */
    public ShowcaseAssetReportViewModel() {
        super();
        asset = new Asset();
    }

    /**
     * Appends a space and the localized page text with "{index}" replaced by the one-based page
     * number, so pageIndex 0 writes "1" and pageIndex 2 writes "3". A negative pageIndex gives
     * just the display name.
     */
    public final String getPageTitle(Context context) {
        StringBuilder title = new StringBuilder(asset.getDisplayName());
        if (pageIndex >= 0) {
            title.append(' ');
            String pageTitle = context.getString(R.string.si_page_index);
            pageTitle = pageTitle.replace("{index}", String.valueOf(pageIndex + 1));
            title.append(pageTitle);
        }
        return title.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ShowcaseAssetReportViewModel) {
            ShowcaseAssetReportViewModel asr = (ShowcaseAssetReportViewModel) o;
            // Equality rests only on assetId, so two pages of the same asset compare equal
            // whatever their pageIndex or asset fields hold.
            return TextHelper.contentEquals(asr.assetId, assetId);
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first, then asset, assetId and pageIndex; the Parcel constructor
        // must read them in exactly this order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.asset, 0);
        dest.writeString(this.assetId);
        dest.writeInt(this.pageIndex);
    }

    protected ShowcaseAssetReportViewModel(Parcel in) {
        super(in);
        this.asset = in.readParcelable(Asset.class.getClassLoader());
        this.assetId = in.readString();
        this.pageIndex = in.readInt();
    }

    public static final Creator<ShowcaseAssetReportViewModel> CREATOR = new Creator<ShowcaseAssetReportViewModel>() {
        @Override
        public ShowcaseAssetReportViewModel createFromParcel(Parcel source) {
            return new ShowcaseAssetReportViewModel(source);
        }

        @Override
        public ShowcaseAssetReportViewModel[] newArray(int size) {
            return new ShowcaseAssetReportViewModel[size];
        }
    };
}
