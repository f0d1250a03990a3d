/*
 * Extends SPChannelNode with a list of child nodes and carries that list through Android parcels.
 * writeToParcel appends the list after the parent's fields, and the Parcel constructor reads the
 * parent's fields first and then the list, so both must keep that order.
 */
package com.evleno.model;

import android.database.Cursor;
import android.os.Parcel;

import java.util.ArrayList;

import app.ui.CollectionCursorModel;

public class SPAlbumChannelNode extends SPChannelNode {
    /**
     * Starts empty for cursor-built nodes; setItems can replace it with any list, including null.
     */
    private ArrayList<SPChannelNode> items = new ArrayList<>();

    public SPAlbumChannelNode(Cursor model, CollectionCursorModel viewModel) {
        super(model, viewModel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.items);
    }

    protected SPAlbumChannelNode(Parcel in) {
        super(in);
        // Each element is rebuilt with SPChannelNode.CREATOR; a null list written by
        // writeTypedList comes back as null.
        this.items = in.createTypedArrayList(SPChannelNode.CREATOR);
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers affect this node.
     */
    public ArrayList<SPChannelNode> getItems() {
        return items;
    }

    public void setItems(ArrayList<SPChannelNode> items) {
        this.items = items;
    }

    public static final Creator<SPAlbumChannelNode> CREATOR = new Creator<SPAlbumChannelNode>() {
        @Override
        public SPAlbumChannelNode createFromParcel(Parcel source) {
            return new SPAlbumChannelNode(source);
        }

        @Override
        public SPAlbumChannelNode[] newArray(int size) {
            return new SPAlbumChannelNode[size];
        }
    };
}
