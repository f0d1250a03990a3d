/*
 * Holds one page's annotation record (a page number, a schema version and a raw data string) and
 * carries it between components as a Parcelable or through Java serialization. The data string is
 * read as JSON only on demand: createArrayFromData returns a JSON array or null. Null covers empty
 * text, valid JSON that is not an array, and malformed text; the malformed case is logged and
 * reported instead of thrown. Parcel order is page, schema version, data, and the Parcel
 * constructor reads the fields back in that same order.
 */
package com.evleno.content.asset.annotations;

import android.os.Parcel;
import android.os.Parcelable;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;

import app.ui.Logger;
import app.ui.TextHelper;

public class AssetAnnotation implements Parcelable, Serializable {
    public static final Creator<AssetAnnotation> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new AssetAnnotation(parcel);
        }

        @Override
        public final Object[] newArray(int size) {
            return new AssetAnnotation[size];
        }
    };
    /**
     * Stored as given; AssetAnnotations matches it one-based against a zero-based index and
     * rejects negative values on add.
     */
    private int page;

    public AssetAnnotation() {
    }

    public int getPage() {
        return this.page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSchemaVersion() {
        return this.schemaVersion;
    }

    public void setSchemaVersion(int schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public JsonArray createArrayFromData() {
        String annotationData = this.getData();
        if (TextHelper.isEmpty(annotationData)) {
            return null;
        } else {
            try {
                JsonElement element = (new JsonParser()).parse(annotationData);
                // An object or a number here also yields null, so callers get the same result for
                // every unusable input.
                return element.isJsonArray() ? element.getAsJsonArray() : null;
            } catch (JsonSyntaxException exception) {
                Logger.warning("AssetAnnotation", exception.getMessage(), exception);

                // A failure inside the crash reporter is only logged, so the method still returns
                // null and never lets the exception escape.
                try {
                    Crashlytics.logException(exception);
                } catch (IllegalStateException stateException) {
                    Logger.warning("SPC", stateException.getMessage(), stateException);
                }

                return null;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor; reordering either side would
        // load page and schema version into each other's fields.
        dest.writeInt(this.page);
        dest.writeInt(this.schemaVersion);
        dest.writeString(this.data);
    }

    protected AssetAnnotation(Parcel in) {
        this.page = in.readInt();
        this.schemaVersion = in.readInt();
        this.data = in.readString();
    }

    private int schemaVersion;
    private String data;
}
