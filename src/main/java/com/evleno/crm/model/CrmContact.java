package com.evleno.crm.model;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import app.ui.FieldValue;
import app.ui.Logger;

@SuppressLint("ParcelCreator")
public class CrmContact extends CrmSimpleContact {
	/**
	 * CrmContact may contain some custom fields and values.
	 * FieldValues are mapped by the id of the associated CrmField.
	 */
	protected final HashMap<String, FieldValue> fieldValues = new HashMap<String, FieldValue>();

	public CrmContact(final int type, final long id) {
		super(type, id);
	}

	/**
	 * Sets a new local record ID for this CrmContact.
	 */
	public final void setRecordId(final long id) {
		this.id = id;
	}

	/**
	 * Creates a set of ContentValues for this contact, provided in an
	 * android data store friendly format.
	 */
	public final ContentValues toContentValues(final boolean toSync) {
		final ContentValues values = new ContentValues();

		// The local record identifier unless none exists
		if (id != -1) {
			// _id is only written for a stored record (id != -1). A new record gets its id from
			// the store.
			values.put("_id", id);
		}

		// The contact submitted type
		values.put("type", type);

		// Completed and deleted flags
		values.put("completed", completed ? 1 : 0);
		values.put("deleted", deleted ? 1 : 0);

		// Empty strings are stored as null, so an empty value and a missing one look the same in
		// the store.
		values.put("evleno_id", TextUtils.isEmpty(evlenoId) ? null : evlenoId);
		values.put("crm_id", TextUtils.isEmpty(crmId) ? null : crmId);
		values.put("crm_last_modified", lastModified);
		values.put("crm_account_id", TextUtils.isEmpty(accountId) ? null : accountId);
		values.put("crm_account_name", TextUtils.isEmpty(accountName) ? null : accountName);
		values.put("crm_converted", converted ? 1 : 0);
		values.put("crm_converted_id", TextUtils.isEmpty(convertedId) ? null : convertedId);

		// Flag whether the contact still has to be synced
		if (toSync || id == -1) {
			switch (type) {
				case 1:
					values.put("synced", toSync ? 0 : 1);
					break;
				case 2:
				case 3:
					values.put("crm_synced", toSync ? 0 : 1);
					break;
			}
		}

		return values;
	}

	/**
	 * Copies all field values from another contact.
	 */
	public final void copyFieldsFrom(final CrmContact update) {
		// Values from a different stored record are ignored. A contact without a local id (-1)
		// accepts any source. The map is replaced, not merged, and the FieldValue objects are then
		// shared with update.
		if (id != -1 && id != update.id) return;

		fieldValues.clear();
		fieldValues.putAll(update.fieldValues);
		bindCustomerFields();
	}

	@Override
	protected final void onFieldValue(final String fieldKey, final String value) {
		final CrmField field = definition.fields.getByKey(fieldKey);
		// Keys that are not in the definition are logged and dropped.
		if (field == null) {
			Logger.warning("CrmContact", "This is weird. Field is null for fieldKey: " + fieldKey);
			return;
		}
		final FieldValue fieldValue = parseFieldValue(field, value);
		// Nothing is stored when parsing yields null: an unmatched option, or a separator or
		// unknown type.
		if (fieldValue != null) {
			fieldValues.put(fieldKey, fieldValue);
		}
	}

	protected static FieldValue parseFieldValue(final CrmField field, final String rawValue) {
		switch (field.getType()) {
			case 8: { // checkbox
				// A checkbox is true for "true" in any case or for "1". Anything else, null
				// included, is false.
				boolean value = Boolean.parseBoolean(rawValue);
				if (!value) {
					value = "1".equalsIgnoreCase(rawValue);
				}
				return new FieldValue(value);
			}
			case 6: { // select
				for (final CrmSelectOption option : field.options) {
					//noinspection ConstantConditions
					if (option.value.equals(rawValue)) {
						return new FieldValue(option);
					}
				}
				return null;
			}
			case 7: { // multi-select
				if (!TextUtils.isEmpty(rawValue)) {
					// Multi-select values are newline-separated. For example "A\nB" selects
					// options A and B. The result follows option order, not value order, and a
					// value given twice adds its option twice.
					final String[] values = rawValue.split("\\n");
					if (values.length > 0) {
						final ArrayList<CrmSelectOption> selected = new ArrayList<CrmSelectOption>();
						for (final CrmSelectOption option : field.options) {
                            for (int i = values.length - 1; i >= 0; --i) {
                                //noinspection ConstantConditions,StringEquality
                                if (option.value.equals(values[i])) {
                                    selected.add(option);
                                }
                            }
						}
						if (!selected.isEmpty()) {
							return new FieldValue(selected);
						}
					}
				}
				return null;
			}
			// String based:
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				return new FieldValue(rawValue);
		}
		// Separator (9) and unknown (10) fields carry no value.
		return null;
	}

	public void reset() {
	}

    public final HashMap<String, FieldValue> getFieldValues() {
		// Returns the live map, so changes made through it change this contact.
		return fieldValues;
	}

	/**
	 * Sets the account name and stores it as the value of the account field.
	 */
	@Override
	public final void setAccountName(final String value) {
		super.setAccountName(value);
		// The account name is mirrored under the key used by CrmAccountField.
		fieldValues.put("AccountName", new FieldValue(value));
	}

	/**
	 * Generic get method for accessing the field value.
	 */
	public final FieldValue getFieldValue(final String key) {
		return fieldValues.get(key);
	}

	/**
	 * Binds email, organisation and name from the field values mapped
	 * to these customer properties.
	 */
	protected final void bindCustomerFields() {
		// Each mapping entry names a field key. The variable first holds that key, then the
		// display string of its value, or null when there is no value.
		email = definition.mapping.get("customer-email-address");
		final FieldValue emailFieldValue = fieldValues.get(email);
		email = (emailFieldValue != null) ? emailFieldValue.toDisplayString() : null;

		organisation = definition.mapping.get("customer-organisation-name");
		final FieldValue organisationFieldValue = fieldValues.get(organisation);
		organisation = organisationFieldValue != null ? organisationFieldValue.toDisplayString() : null;

		firstName = definition.mapping.get("customer-first-name");
		final FieldValue firstNameFieldValue = fieldValues.get(firstName);
		firstName = firstNameFieldValue != null ? firstNameFieldValue.toDisplayString() : null;

		lastName = definition.mapping.get("customer-last-name");
		final FieldValue lastNameFieldValue = fieldValues.get(lastName);
		lastName = lastNameFieldValue != null ? lastNameFieldValue.toDisplayString() : null;
	}
}
