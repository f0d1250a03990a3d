/*
 * Builds a CRM form description from a JSON object: statuses keyed by id, a map from customer
 * property keys to field names, and the ordered collection of fields. Each JSON section is
 * optional, and each entry is parsed inside its own try, so a bad entry is logged and skipped
 * while the rest still load. After parsing, the constructor derives fieldKeys from the text-valued
 * fields. Parceling writes and reads the four members in one fixed order.
 */
package com.evleno.crm.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.utils.OrderedHashMap;

import java.util.HashMap;
import java.util.Map;

import app.ui.Logger;

public class CrmDefinition implements Parcelable {
	public SparseArray<CrmStatus> statuses = new SparseArray<CrmStatus>();
	public HashMap<String,String> mapping = new HashMap<String, String>();
	public OrderedHashMap<CrmField> fields = new OrderedHashMap<CrmField>();

	/**
	 * Comma-separated, single-quoted names of fields with types 0 to 5; for fields FirstName (0),
	 * Country (6) and Email (1) in that order it becomes 'FirstName','Email'.
	 */
	public final String fieldKeys;

	public CrmDefinition(final JsonObject object) {
		parseDefinition(object);

        final StringBuilder keys = new StringBuilder();
		int i = 0;

        for (final CrmField field : this.fields) {
            switch (field.getType()) { // List only fields which can actually contain a text value.
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    // The counter only grows for listed fields, so a comma goes before every key
                    // but the first.
                    if (i++ > 0) keys.append(',');
                    keys.append("'").append(field.getName()).append("'"); //NON-NLS
                    break;
            }
        }

		fieldKeys = keys.toString();
	}

	private void parseDefinition(final JsonObject object) {
        JsonArray array;
        if (object.has("statuses")) {
			// NONE is put first, so a parsed status with the same id replaces it; without a
			// statuses key the array stays empty.
			statuses.put(CrmStatus.NONE.getId(), CrmStatus.NONE);

            array = object.getAsJsonArray("statuses");
            for (final JsonElement element : array) {
				try {
                    final CrmStatus status = new CrmStatus(element.getAsJsonObject());
					statuses.put(status.getId(), status);
				} catch (Exception e) {
                    Logger.error(getClass().getSimpleName(),e.getMessage(),e);
				}
			}
		}

		if (object.has("mapping")) {
            // Keys such as customer-email-address map to field names, which
            // CrmContact.bindCustomerFields then looks up among its field values.
            for (final Map.Entry<String,JsonElement> entry : object.getAsJsonObject("mapping").entrySet()) {
				try {
					mapping.put(entry.getKey(), entry.getValue().getAsString());
				} catch (Exception e) {
                    Logger.error(getClass().getSimpleName(),e.getMessage(),e);
                }
			}
		}

		if (object.has("formDefinition")) {
            array = object.getAsJsonArray("formDefinition");
            for (final JsonElement element : array) {
                try {
					fields.add(new CrmField(element.getAsJsonObject()));
				} catch (Exception e) {
                    Logger.error(getClass().getSimpleName(),e.getMessage(),e);
                }
			}
		}
	}

	// Parcelable
	public static final Parcelable.Creator<CrmDefinition> CREATOR = new Parcelable.Creator<CrmDefinition>() {
		@Override
		public CrmDefinition createFromParcel(Parcel in) {
			return new CrmDefinition(in);
		}

		@Override
		public CrmDefinition[] newArray(int size) {
			return new CrmDefinition[size];
		}
	};

	@Override
	public int describeContents() {return 0;}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order here must match the reading constructor below.
		out.writeSparseArray(statuses);
		out.writeSerializable(mapping);
		out.writeSerializable(fields);
		out.writeString(fieldKeys);
	}

	protected CrmDefinition(Parcel in) {
		statuses = in.readSparseArray(CrmStatus.class.getClassLoader());
		mapping = (HashMap<String, String>) in.readSerializable();
		fields = (OrderedHashMap<CrmField>)in.readSerializable();
		fieldKeys = in.readString();
	}
}
