/*
 * Browse context over channel nodes. It is built from a content uri and the node to open, and it
 * keeps that node's asset and uri as the start position. buildUri turns the content uri into a
 * query uri under StructureProvider.COLLECTION_URI, and createAssetContainer turns each cursor row
 * into an SPChannelNode. The display title is the profile id that ContentRouter reads from the
 * content uri.
 */
package com.evleno.content.asset.model;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.evleno.model.SPChannelNode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.ui.CollectionCursorModel;
import app.ui.ContentRouter;
import app.ui.CursorBinding;
import app.ui.StructureProvider;

/**
 * Pages through the channel nodes found at the given content uri
 */
public class ChannelNodesAssetContext extends MultipleAssetsContext {

    /**
     * @param node the node that you want to start on
     */
    public ChannelNodesAssetContext(Uri contentUri, SPChannelNode node) {
        super(contentUri, node.getAsset(), node.getUri());
    }

    private ChannelNodesAssetContext(Uri contentUri, Asset asset, String uniqueAssetId) {
        super(contentUri, asset, uniqueAssetId);
    }

    @Override
    public final MultipleAssetsContext withAsset(Asset asset, String uniqueAssetId) {
        // Keeps the same content uri and only changes the start asset, so paging stays within the
        // same channel listing.
        return new ChannelNodesAssetContext(contentUri, asset, uniqueAssetId);
    }

    @Override
    public final Uri buildUri() {
        try {
            return Uri.withAppendedPath(StructureProvider.COLLECTION_URI, URLEncoder.encode(contentUri.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public final AssetContainer createAssetContainer(Cursor cursor, CursorBinding cursorBinding) {
        // The binding must be a CollectionCursorModel; any other type makes the cast throw
        // ClassCastException.
        return new SPChannelNode(cursor, (CollectionCursorModel) cursorBinding);
    }

    @Override
    public final String getDisplayTitle() {
        return ContentRouter.getProfileId(contentUri);
    }

    public static final Parcelable.Creator<ChannelNodesAssetContext> CREATOR =
            new Parcelable.Creator<ChannelNodesAssetContext>() {
                public ChannelNodesAssetContext createFromParcel(Parcel source) {
                    return new ChannelNodesAssetContext(source);
                }

                public ChannelNodesAssetContext[] newArray(int size) {
                    return new ChannelNodesAssetContext[size];
                }
            };

    protected ChannelNodesAssetContext(Parcel in) {
        super(in);
    }

}
