package com.evleno.crm.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.evleno.R;
import com.evleno.share.contacts.ShareContact;

import java.util.ArrayList;

import app.ui.FieldValue;
import app.ui.TextHelper;

/**
 * CrmContactEdit extends a regular CrmContact with some features to handle
 * edits (new values, value changes, ...).
 */
@SuppressLint("ParcelCreator")
public class CrmContactEdit extends CrmContact {
    /**
     * Set when a value was added for a field that had no value yet.
     */
    private boolean hasNewFields = false;

    /**
     * ValidationResult holder.
     */
    public final class ValidationResult {
        public boolean valid;
        public int messageId;

        ValidationResult(final boolean valid, final int messageId) {
            this.valid = valid;
            this.messageId = messageId;
        }
    }

    public CrmContactEdit(final int type, final long id) {
        super(type, id);
    }

    /**
     * Creates an edit from a share contact: sets the email and splits the
     * name into first and last name.
     */
    public CrmContactEdit(final ShareContact contact) {
        // Type 1 with id -1 is a new, unstored contact.
        super(1, -1);
        setStringValue(definition.mapping.get("customer-email-address"), contact.getEmail());
        String[] name = new String[] {"", ""};
        final String fullName = contact.getName();
        if (fullName != null) {
            // The name is split at the first space only: "Ann van Dijk" gives "Ann" and "van
            // Dijk". A single word becomes the last name with an empty first name, and a null name
            // leaves both empty.
            if (fullName.contains(" ")) {
                name = fullName.split(" ", 2);
            } else {
                name[1] = fullName;
            }
        }

        setStringValue(definition.mapping.get("customer-first-name"), name[0]);
        setStringValue(definition.mapping.get("customer-last-name"), name[1]);
        // Refreshes email, organisation and names from the values just set.
        bindCustomerFields();
    }

    /**
     * @return True when there are new or changed values.
     */
    public final boolean hasChanges() {
        // Added values count through hasNewFields. Existing values count once they are marked
        // enabled.
        if (hasNewFields) {
            return true;
        }
        for (final FieldValue value : fieldValues.values()) {
            if (value.enabled) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets this edit and updates the completed flag from the validation.
     */
    @Override
    public final void reset() {
        super.reset();
        // completed follows whether the edit currently passes validation.
        completed = validate().valid;
    }

    /**
     * Checks whether this CrmEdit is ready to be stored.
     *
     * @return ValidationResult object containing the outcome of the validation.
     */
    public final ValidationResult validate() {
        // Fields are checked in definition order and the first failure is returned, so only one
        // message is shown. Values are looked up by field name, so field value keys must equal
        // field names.
        for (final CrmField field : definition.fields) {
            if (field.mandatory) {
                final FieldValue value = fieldValues.get(field.getName());
                final boolean hasValue = (value != null && !value.isEmpty());
                if (!hasValue)
                    return new ValidationResult(false, R.string.crm_edit_incomplete);
            }
            // Email fields
            if (field.getType() == 1) {
                final FieldValue value = fieldValues.get(field.getName());
                final boolean hasValue = (value != null && !value.isEmpty());
                if (hasValue) {
                    final FieldValue emailValue = fieldValues.get(field.getName());
                    emailValue.checkType(2);
                    if (!TextHelper.isValidEmail(emailValue.text))
                        return new ValidationResult(false, R.string.crm_email_invalid);
                }
            }
        }

        // -1 means there is no message.
        return new ValidationResult(true, -1);
    }

    /**
     * Sets a boolean value for the field with the given fieldKey.
     */
    public final void setBooleanValue(final String fieldKey, final boolean booleanValue) {
        // A missing value surfaces as the NullPointerException from checkType on null. The catch
        // then adds a new value and sets hasNewFields.
        try {
            final FieldValue value = getFieldValue(fieldKey);
            value.checkType(1);
            // An existing value is only marked changed when the boolean actually differs.
            // setStringValue follows the same rule.
            if (booleanValue != value.booleanValue) {
                value.enabled = true;
            }
            value.booleanValue = booleanValue;
        } catch (NullPointerException e) {
            hasNewFields = true;
            fieldValues.put(fieldKey, new FieldValue(booleanValue));
        }
    }

    /**
     * Sets a string value for the field with the given fieldKey.
     */
    public final void setStringValue(final String fieldKey, final String stringValue) {
        try {
            final FieldValue value = getFieldValue(fieldKey);
            value.checkType(2);
            if (!TextUtils.equals(value.text, stringValue)) {
                value.enabled = true;
                value.text = stringValue;
            }
        } catch (NullPointerException e) {
            hasNewFields = true;
            fieldValues.put(fieldKey, new FieldValue(stringValue));
        }
    }

    /**
     * Attempts to set a CrmSelectOption for the field with the fieldKey provided.
     */
    public final void setOptionValue(final String fieldKey, final CrmSelectOption selectOption) {
        try {
            final FieldValue value = getFieldValue(fieldKey);
            value.checkType(3);
            value.enabled = true;
            //noinspection ConstantConditions
            if (selectOption != null && selectOption == CrmSelectOption.EMPTY) {
                value.option = null;
            } else {
                value.option = selectOption;
            }
        } catch (NullPointerException e) {
            // With no existing value, a null option or index 0 (the select placeholder) adds
            // nothing.
            if (selectOption != null && selectOption.index != 0) {
                hasNewFields = true;
                fieldValues.put(fieldKey, new FieldValue(selectOption));
            }
        }
    }

    /**
     * Set the list of CrmSelectOption values for the field with the fieldKey provided.
     */
    public final void setOptionListValue(final String fieldKey, final ArrayList<CrmSelectOption> selectedOptions) {
        try {
            final FieldValue value = getFieldValue(fieldKey);
            value.checkType(4);
            value.enabled = true;
            // The given list is stored itself, so later changes to it show up in this value.
            value.options = selectedOptions;
        } catch (NullPointerException e) {
            hasNewFields = true;
            fieldValues.put(fieldKey, new FieldValue(selectedOptions));
        }
    }
}
