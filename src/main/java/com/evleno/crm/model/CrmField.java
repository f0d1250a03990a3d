/*
 * Holds one form field of a CRM definition, parsed from a JSON object or restored from a parcel.
 * The JSON constructor reads name and label, a mandatory flag, and a type string mapped to an
 * integer code, and for select types it also builds a list of options. The name doubles as the
 * field's map id, so CrmDefinition and CrmContact key fields and values by it. The visible and
 * enabled flags are not read from JSON but are kept through parceling.
 */
package com.evleno.crm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;

import app.ui.HashMapIdProvider;
import app.ui.JsonFields;

public class CrmField implements HashMapIdProvider, Parcelable {
    public boolean visible = true;
    public boolean mandatory;
    /**
     * CrmAccountField sets this to false.
     */
    protected boolean enabled = true;

    public ArrayList<CrmSelectOption> options = new ArrayList<CrmSelectOption>();

    protected int type;
    protected String name;
    protected String label;
    private String extType;
    protected String originalName;

    @Override
    public String getHashMapId() {return name;}

    public CrmField(){}
    public CrmField(final JsonObject definition) {
        options.clear();
        this.name = JsonFields.getString(definition,"name");
        this.label = JsonFields.getString(definition,"label");

        this.mandatory = false;
        final JsonElement mandatoryElement;
        // Only a JSON primitive is read, so a missing key or JSON null leaves the field optional;
        // Gson parses a string primitive, so "true" also counts.
        if (definition != null && (mandatoryElement = definition.get("mandatory")) != null && mandatoryElement instanceof JsonPrimitive){
            this.mandatory = mandatoryElement.getAsBoolean();
        }

        final String fieldType = JsonFields.getString(definition, "type");
        // Codes 0 to 5 are text-valued, 6 is select, 7 multi-select, 8 checkbox and 9 the
        // separator; CrmContact.parseFieldValue and CrmDefinition's key list rely on these
        // numbers.
        switch (fieldType) {
            case "textfield": this.type = 0; break;
            case "textfield-email": this.type = 1; break;
            case "textfield-url": this.type = 3; break;
            case "textfield-phone": this.type = 2; break;
            case "textarea": this.type = 4; break;
            case "textarea-large": this.type = 5; break;
            case "select": this.type = 6; break;
            case "multi-select": this.type = 7; break;
            case "checkbox": this.type = 8; break;
            case "seperator": this.type = 9; break;
            // Any unknown type string gets 10, for which CrmContact.parseFieldValue returns null.
            default: this.type = 10; break;
        }

        this.extType = JsonFields.getString(definition, "extType");

        this.originalName = JsonFields.getString(definition, "originalName");

        // Select and multi-select fields carry their options
        if (this.type == 6 || this.type == 7) {
            final JsonElement optionsElement = definition.get("options");
            if (optionsElement != null && optionsElement instanceof JsonArray) {
                final JsonArray optionsArray = (JsonArray) optionsElement;
                int i = 0;
                // A single select gets EMPTY at index 0, so its real options start at 1. With
                // options A and B the list is EMPTY(0), A(1), B(2), while a multi-select gives
                // A(0), B(1).
                if (this.type == 6) {
                    //noinspection ConstantConditions
                    this.options.add(CrmSelectOption.EMPTY);
                    ++i;
                }

                for (final JsonElement option : optionsArray) {
                    // Each entry is cast to JsonObject, so a non-object entry throws and, inside
                    // CrmDefinition, the whole field is logged and dropped.
                    this.options.add(new CrmSelectOption(i++, (JsonObject) option));
                }
            }
        }
    }

    public final String getName() {return this.name;}
    public final String getLabel() {return this.label;}
    public final int getType() {return this.type;}
    public final boolean isEnabled() {return enabled;}
    public final String getOriginalName() {return this.originalName;}

    // Parcelable
    public static final Parcelable.Creator<CrmField> CREATOR = new Parcelable.Creator<CrmField>() {
        @Override
        public CrmField createFromParcel(Parcel in) {
            return new CrmField(in);
        }

        @Override
        public CrmField[] newArray(int size) {
            return new CrmField[size];
        }
    };

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the reading constructor field for field.
        out.writeInt(this.type);
        out.writeByte((byte)(this.mandatory ? 1 : 0));
        out.writeString(this.name);
        out.writeString(this.label);
        out.writeByte((byte)(this.enabled ? 1 : 0));
        out.writeByte((byte)(this.visible ? 1 : 0));
        out.writeString(this.extType);
        out.writeString(this.originalName);
        out.writeList(this.options);
    }

    protected CrmField(Parcel in) {
        this.type = in.readInt();
        this.mandatory = in.readByte() != 0;
        this.name = in.readString();
        this.label = in.readString();
        this.enabled = in.readByte() != 0;
        this.visible = in.readByte() != 0;
        this.extType = in.readString();
        this.originalName = in.readString();
        // A fresh list is needed because readList adds into the list it is given.
        this.options = new ArrayList<CrmSelectOption>();
        in.readList(this.options, CrmSelectOption.class.getClassLoader());
    }
}
