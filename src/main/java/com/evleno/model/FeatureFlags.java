/*
 * Holds fourteen on/off switches for app features, fills them from a JSON object, copies them
 * between instances and carries them across process boundaries as an Android Parcelable. The
 * no-arg constructor sets the defaults, readFromJson overwrites every flag from a JSON object, and
 * copyFrom overwrites one instance with another. writeToParcel and the protected Parcel
 * constructor must keep the same fourteen-byte order. CREATOR is the entry point Android uses to
 * rebuild an instance from that byte stream.
 */
package com.evleno.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class FeatureFlags implements Parcelable {

    /**
     * The only flag that a new instance starts with switched off; every other flag begins true,
     * onlineSearchEnabled through the constructor.
     */
    public boolean personalContentEnabled = false;
    public boolean salesEngagementEnabled = true;
    public boolean salesforceConnectEnabled = true;
    public boolean kioskModeEnabled = true;
    public boolean fileCommentsEnabled = true;
    public boolean notificationsEnabled = true;
    public boolean collectionsEnabled = true;
    public boolean contactBrowserEnabled = true;
    public boolean contactFormEnabled = true;
    public boolean contactSyncingEnabled = true;
    public boolean contactExportEnabled = true;
    public boolean tagSearchEnabled = true;
    /**
     * Package-private, unlike every other flag.
     */
    boolean onlineSearchEnabled;
    public boolean gdprConsentEnabled = true;

    /**
     * Field initializers run before this body, so a new instance has every flag true except
     * personalContentEnabled.
     */
    public FeatureFlags() {
        // Online search gets its default here
        onlineSearchEnabled = true;
    }

    /**
     * Overwrites all fourteen flags, each from its own key, and accepts a null object as if it
     * were empty. Two rules apply: personalContentEnabled and gdprConsentEnabled are true only for
     * a primitive that reads as true, while the other twelve are false only for a primitive that
     * reads as false. A missing key, a JSON null, an array or an object therefore leaves those
     * twelve on. For example, {"enableKioskMode": false} gives kioskModeEnabled false,
     * personalContentEnabled and gdprConsentEnabled false, and the rest true.
     */
    public final void readFromJson(JsonObject feature) {
        final JsonElement personalContentEnabled = feature != null ? feature.get("enablePersonalContent") : null;
        // A primitive that is not a boolean goes through Gson's string parse, so the string "TRUE"
        // counts as true while the number 1 or the string "yes" counts as false.
        this.personalContentEnabled = personalContentEnabled != null && personalContentEnabled instanceof JsonPrimitive
                && personalContentEnabled.getAsBoolean();

        final JsonElement salesEngagementEnabled = feature != null ? feature.get("enableSalesEngagement") : null;
        // Default-on rule: the instanceof test short-circuits first, so getAsBoolean is only ever
        // called on a primitive and never on an object, array or JSON null.
        this.salesEngagementEnabled = salesEngagementEnabled == null || !(salesEngagementEnabled instanceof JsonPrimitive)
                || salesEngagementEnabled.getAsBoolean();

        final JsonElement salesforceConnectEnabled = feature != null ? feature.get("enableSalesforceConnect") : null;
        this.salesforceConnectEnabled = salesforceConnectEnabled == null || !(salesforceConnectEnabled instanceof JsonPrimitive)
                || salesforceConnectEnabled.getAsBoolean();

        final JsonElement kioskModeEnabled = feature != null ? feature.get("enableKioskMode") : null;
        this.kioskModeEnabled = kioskModeEnabled == null || !(kioskModeEnabled instanceof JsonPrimitive)
                || kioskModeEnabled.getAsBoolean();

        final JsonElement fileCommentsEnabled = feature != null ? feature.get("enableFileComments") : null;
        this.fileCommentsEnabled = fileCommentsEnabled == null || !(fileCommentsEnabled instanceof JsonPrimitive)
                || fileCommentsEnabled.getAsBoolean();

        final JsonElement notificationsEnabled = feature != null ? feature.get("enableNotifications") : null;
        this.notificationsEnabled = notificationsEnabled == null || !(notificationsEnabled instanceof JsonPrimitive)
                || notificationsEnabled.getAsBoolean();

        final JsonElement collectionsEnabled = feature != null ? feature.get("enableCollections") : null;
        this.collectionsEnabled = collectionsEnabled == null || !(collectionsEnabled instanceof JsonPrimitive)
                || collectionsEnabled.getAsBoolean();

        final JsonElement contactBrowserEnabled = feature != null ? feature.get("enableContactBrowser") : null;
        this.contactBrowserEnabled = contactBrowserEnabled == null || !(contactBrowserEnabled instanceof JsonPrimitive)
                || contactBrowserEnabled.getAsBoolean();

        final JsonElement contactFormEnabled = feature != null ? feature.get("enableContactForm") : null;
        this.contactFormEnabled = contactFormEnabled == null || !(contactFormEnabled instanceof JsonPrimitive)
                || contactFormEnabled.getAsBoolean();

        final JsonElement contactSyncingEnabled = feature != null ? feature.get("enableContactSyncing") : null;
        this.contactSyncingEnabled = contactSyncingEnabled == null || !(contactSyncingEnabled instanceof JsonPrimitive)
                || contactSyncingEnabled.getAsBoolean();

        final JsonElement contactExportEnabled = feature != null ? feature.get("enableContactExport") : null;
        this.contactExportEnabled = contactExportEnabled == null || !(contactExportEnabled instanceof JsonPrimitive)
                || contactExportEnabled.getAsBoolean();

        final JsonElement tagSearchEnabled = feature != null ? feature.get("enableTagSearch") : null;
        this.tagSearchEnabled = tagSearchEnabled == null || !(tagSearchEnabled instanceof JsonPrimitive)
                || tagSearchEnabled.getAsBoolean();

        final JsonElement onlineSearchEnabled = feature != null ? feature.get("enableOnlineSearch") : null;
        // Follows the default-on rule and assigns the package-private field through this, because
        // the local of the same name shadows it, as in every block of this method.
        this.onlineSearchEnabled = onlineSearchEnabled == null || !(onlineSearchEnabled instanceof JsonPrimitive)
                || onlineSearchEnabled.getAsBoolean();

        final JsonElement gdprConsentEnabled = feature != null ? feature.get("enableGdprConsent") : null;
        // Same default-off rule as personalContentEnabled, so an absent key turns this flag off
        // even though a new instance has it on.
        this.gdprConsentEnabled = gdprConsentEnabled != null && gdprConsentEnabled instanceof JsonPrimitive
                && gdprConsentEnabled.getAsBoolean();
    }

    /**
     * Copies all fourteen flags, including onlineSearchEnabled. A null
     * source throws NullPointerException.
     */
    public final void copyFrom(FeatureFlags from) {
        // Plain boolean assignments, so the two instances share no state afterwards and the source
        // is left unchanged.
        personalContentEnabled = from.personalContentEnabled;
        salesEngagementEnabled = from.salesEngagementEnabled;
        salesforceConnectEnabled = from.salesforceConnectEnabled;
        kioskModeEnabled = from.kioskModeEnabled;
        fileCommentsEnabled = from.fileCommentsEnabled;
        notificationsEnabled = from.notificationsEnabled;
        collectionsEnabled = from.collectionsEnabled;
        contactBrowserEnabled = from.contactBrowserEnabled;
        contactFormEnabled = from.contactFormEnabled;
        contactSyncingEnabled = from.contactSyncingEnabled;
        contactExportEnabled = from.contactExportEnabled;
        tagSearchEnabled = from.tagSearchEnabled;
        onlineSearchEnabled = from.onlineSearchEnabled;
        gdprConsentEnabled = from.gdprConsentEnabled;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Fourteen bytes, one per flag, with onlineSearchEnabled last. The parcel constructor reads them
     * in exactly this order, so any write that is added, removed or moved must be mirrored there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag becomes the byte 1 or 0.
        dest.writeByte((byte) (personalContentEnabled ? 1 : 0));
        dest.writeByte((byte) (salesEngagementEnabled ? 1 : 0));
        dest.writeByte((byte) (salesforceConnectEnabled ? 1 : 0));
        dest.writeByte((byte) (kioskModeEnabled ? 1 : 0));
        dest.writeByte((byte) (fileCommentsEnabled ? 1 : 0));
        dest.writeByte((byte) (notificationsEnabled ? 1 : 0));
        dest.writeByte((byte) (collectionsEnabled ? 1 : 0));
        dest.writeByte((byte) (contactBrowserEnabled ? 1 : 0));
        dest.writeByte((byte) (contactFormEnabled ? 1 : 0));
        dest.writeByte((byte) (contactSyncingEnabled ? 1 : 0));
        dest.writeByte((byte) (contactExportEnabled ? 1 : 0));
        dest.writeByte((byte) (tagSearchEnabled ? 1 : 0));
        // gdprConsentEnabled is written before onlineSearchEnabled, which is not the declaration
        // order, and the constructor reads them in that same swapped order.
        dest.writeByte((byte) (gdprConsentEnabled ? 1 : 0));
        dest.writeByte((byte) (onlineSearchEnabled ? 1 : 0));
    }

    /**
     * This does not chain to the public constructor, so every flag, onlineSearchEnabled
     * included, takes its value from the parcel.
     */
    protected FeatureFlags(Parcel in) {
        // Any nonzero byte reads as true, so only 0 gives false.
        this.personalContentEnabled = in.readByte() != 0;
        this.salesEngagementEnabled = in.readByte() != 0;
        this.salesforceConnectEnabled = in.readByte() != 0;
        this.kioskModeEnabled = in.readByte() != 0;
        this.fileCommentsEnabled = in.readByte() != 0;
        this.notificationsEnabled = in.readByte() != 0;
        this.collectionsEnabled = in.readByte() != 0;
        this.contactBrowserEnabled = in.readByte() != 0;
        this.contactFormEnabled = in.readByte() != 0;
        this.contactSyncingEnabled = in.readByte() != 0;
        this.contactExportEnabled = in.readByte() != 0;
        this.tagSearchEnabled = in.readByte() != 0;
        this.gdprConsentEnabled = in.readByte() != 0;
        this.onlineSearchEnabled = in.readByte() != 0;
    }

    /**
     * Android looks up this public static field named CREATOR when unparcelling a FeatureFlags, so
     * its name and modifiers must stay as they are.
     */
    public static final Creator<FeatureFlags> CREATOR = new Creator<FeatureFlags>() {
        @Override
        public FeatureFlags createFromParcel(Parcel source) {
            // Delegates to the protected constructor, which reads the fourteen bytes in write
            // order.
            return new FeatureFlags(source);
        }

        @Override
        public FeatureFlags[] newArray(int size) {
            // Returns an array of nulls of the requested length, used when Android unparcels
            // arrays of this type.
            return new FeatureFlags[size];
        }
    };
}
