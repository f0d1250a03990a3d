/*
 * Builds a CRM contact from one Salesforce record JSON object, marked completed and synced from
 * the start. The record type comes from attributes.type; then the id, conversion, modification
 * time, deletion flag and, for contacts, the account are read. Finally the string fields named by
 * the session's CRM definition for that type are parsed into fieldValues before bindCustomerFields
 * runs.
 */
package com.evleno.crm.salesforce.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evleno.crm.model.CrmContact;
import com.evleno.crm.model.CrmDefinition;
import com.evleno.crm.model.CrmField;
import com.evleno.crm.salesforce.SalesforceController;

import java.text.ParseException;

import app.ui.FieldValue;
import app.ui.JsonFields;
import app.ui.Logger;
import app.ui.SessionManager;

@SuppressLint("ParcelCreator")
public class SalesforceRecord extends CrmContact {

	public SalesforceRecord(final JsonObject contactJson) {
		super(getRecordType(contactJson), -1L);
		completed = true;
		synced = true;
		
		crmId = JsonFields.getString(contactJson, "Id");
    // This is true only when IsConverted is present, is a primitive and is true, and only then is
    // ConvertedContactId read.
    converted = (contactJson != null)
            && (contactJson.get("IsConverted") != null)
            && (contactJson.get("IsConverted") instanceof JsonPrimitive)
            && (contactJson.get("IsConverted").getAsBoolean());
    if (converted) {
      convertedId = JsonFields.getString(contactJson, "ConvertedContactId");
    }

    try {
      lastModified = SalesforceController.Instances.instance.dateFormat.get().parse(JsonFields.getString(contactJson, "LastModifiedDate")).getTime();
    } catch (ParseException exp) {
      // An unparseable LastModifiedDate leaves lastModified at 0 rather than aborting
      // construction.
      lastModified = 0;
    }

    deleted = (contactJson != null)
            && (contactJson.get("IsDeleted") != null)
            && (contactJson.get("IsDeleted") instanceof JsonPrimitive)
            && (contactJson.get("IsDeleted").getAsBoolean());

    // only contact records carry their account
    if (type == 2) {
			final JsonElement accountJson = contactJson.get("Account");
			if (accountJson != null && accountJson.isJsonObject()) {
				accountId = JsonFields.getString(accountJson.getAsJsonObject(), "Id");
				setAccountName(JsonFields.getString(accountJson.getAsJsonObject(), "Name"));
			}
		}

		// getDefinition maps 2 to the contact definition and 3 to the lead definition, and returns
		// null for 4, so other objects get no field values.
		final CrmDefinition def =  SessionManager.getInstance().getDialogTinter().getDefinition(type);
    try {
    if (def != null && def.fields != null && !def.fields.isEmpty()) {
      for (CrmField field : def.fields) {
        // Fields are looked up by their original name and stored under the field's name. Only JSON
        // string values are parsed, so numbers, booleans, nulls and nested objects are skipped, as
        // are null parse results.
        if (!TextUtils.isEmpty(field.getOriginalName()) && contactJson.has(field.getOriginalName())) {
          final JsonElement fieldJson = contactJson.get(field.getOriginalName());
          if (fieldJson.isJsonPrimitive() && fieldJson.getAsJsonPrimitive().isString()) {
            final FieldValue value = parseFieldValue(field, fieldJson.getAsString());
            if (value != null) {
              fieldValues.put(field.getName(), value);
            }
          }
        }
      }
    }

    bindCustomerFields();
    } catch (NullPointerException e) {
      try {
        Crashlytics.logException(e);
      } catch (IllegalStateException cause) {
        Logger.warning("SPC", cause.getMessage(), cause);
      }
    }
  }

  // 2 = contact, 3 = lead, 4 = any other CRM object
  private static int getRecordType(final JsonObject contactJson) {
    switch (JsonFields.getString(contactJson.getAsJsonObject("attributes"), "type")) {
      case "Contact":
        return 2;
      case "Lead":
        return 3;
      default:
        return 4;
    }
  }
}
