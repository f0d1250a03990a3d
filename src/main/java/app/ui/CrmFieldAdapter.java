/*
 * Renders a CRM contact's fields as a list, with one field view per CrmField chosen by the field's
 * type. Values come from the pending CrmContactEdit when editable is true, and from the stored
 * CrmContact otherwise. Field views report changes back through onField, which writes them into
 * the edit only while editable. setFields swaps the field list and can add an account field at the
 * front, depending on the edit's type.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evleno.crm.model.CrmAccountField;
import com.evleno.crm.model.CrmContact;
import com.evleno.crm.model.CrmContactEdit;
import com.evleno.crm.model.CrmField;
import com.evleno.crm.model.CrmSelectOption;
import com.evleno.utils.OrderedHashMap;

import java.util.ArrayList;

public final class CrmFieldAdapter extends SimpleBaseAdapter implements FieldCallback {
    private final CrmContact     contact;
    private final CrmContactEdit edit;

    /**
     * Keeps the fields in insertion order so positions map to fields through getByIndex.
     */
    private       OrderedHashMap<CrmField> fields;
    /**
     * Read on every getView, so a change takes effect for rows bound afterwards; it also enables
     * or disables each field view.
     */
    public        boolean                  editable;

    /**
     * Creates a new adapter
     *
     * @param contact
     */
    public CrmFieldAdapter(final CrmContact contact, final CrmContactEdit edit) {
        this.contact = contact;
        this.edit = edit;

        this.fields = new OrderedHashMap<>();
        this.editable = false;
    }

    /**
     * Sets the backing fields
     *
     * @param fields
     */
    public final void setFields(final OrderedHashMap<CrmField> fields) {
        // Null becomes an empty map, so getCount never sees a null list.
        this.fields = fields == null ? new OrderedHashMap<CrmField>() : fields;

        // When edit.type is 2 and no "AccountName" key is present, an account field is added
        // first, so the account row appears at position 0.
        if (edit.type == 2 && !this.fields.containsKey("AccountName")) {
            this.fields.addFirst(new CrmAccountField());
        }

        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return fields.size();
    }

    @Override
    public Object getItem(final int position) {
        return fields.getByIndex(position);
    }

    @Override
    public long getItemId(final int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public final int getItemViewType(final int position) {
        CrmField field = fields.getByIndex(position);
        // ListView requires each type to be from 0 up to getViewTypeCount() - 1, so a field type
        // must be below 11.
        return field.getType();
    }

    @Override
    public final int getViewTypeCount() {
        return 11;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        final CrmField fieldInfo = this.fields.getByIndex(position);

        // The cast relies on ListView recycling only views of the same item type, which matches
        // the switch that built them.
        CrmFieldBase fieldView = (CrmFieldBase) convertView;
        if (fieldView == null) {
            final Context context = parent.getContext();
            switch (fieldInfo.getType()) {
                case 0: {
                    fieldView = new CrmTextField(context);
                } break;
                case 1: {
                    fieldView = new CrmSimpleTextField(context);
                } break;
                case 2: {
                    fieldView = new CrmSingleLineField(context);
                } break;
                case 3: {
                    fieldView = new CrmNumericField(context);
                } break;
                case 4: {
                    fieldView = new CrmInputView(context);
                } break;
                case 5: {
                    fieldView = new CrmMultiLineField(context);
                } break;
                case 6: {
                    fieldView = new CrmSingleSelectView(context);
                } break;
                case 7: {
                    fieldView = new CrmMultiSelectField(context);
                } break;
                case 8: {
                    fieldView = new CrmCheckboxField(context);
                } break;
                // Any type other than 0 to 8 gets CrmUnknownView.
                default: {
                    fieldView = new CrmUnknownView(context);
                }
            }

            // The listener is attached only when a view is created; recycled views keep it.
            fieldView.setCrmFieldViewUpdatedListener(this);
        }

        if (fieldView != null) {
            fieldView.setFieldInformation(fieldInfo);

            FieldValue fieldValue;
            if (this.editable) {
                fieldValue = edit.getFieldValue(fieldInfo.getName());
            } else {
                fieldValue = contact.getFieldValue(fieldInfo.getName());
            }
            // Each kind of view checks the value against its expected type code before reading the
            // matching member. A missing value shows as an empty string, false, a null option or a
            // null option list.
            if (fieldView instanceof CrmTextField) {
                final String value;
                if (fieldValue != null) {
                    fieldValue.checkType(2);
                    value = fieldValue.text;
                } else {
                    value = "";
                }

                CrmTextField textView = (CrmTextField) fieldView;
                textView.setValue(value);
            } else if (fieldView instanceof CrmCheckboxField) {
                final boolean value;
                if (fieldValue != null) {
                    fieldValue.checkType(1);
                    value = fieldValue.booleanValue;
                } else {
                    value = false;
                }

                CrmCheckboxField checkboxField = (CrmCheckboxField) fieldView;
                checkboxField.setValue(value);
            } else if (fieldView instanceof CrmSingleSelectView) {
                CrmSelectOption option = null;
                if (fieldValue != null) {
                    fieldValue.checkType(3);
                    option = fieldValue.option;
                }

                CrmSingleSelectView selectView = (CrmSingleSelectView) fieldView;
                selectView.setValue(option);
            } else if (fieldView instanceof CrmMultiSelectField) {
                ArrayList<CrmSelectOption> options = null;
                if (fieldValue != null) {
                    fieldValue.checkType(4);
                    options = fieldValue.options;
                }
                CrmMultiSelectField multiSelectView = (CrmMultiSelectField) fieldView;
                multiSelectView.setValues(options);
            }

            // Disabled when not editable, whichever source supplied the value.
            fieldView.setEnabled(this.editable);
        }
        return fieldView;
    }

    @Override
    public final void onField(final CrmField field, final CrmFieldBase view) {
        // Changes are ignored when not editable or when the field itself is disabled, so the edit
        // is left untouched.
        if (!this.editable || !field.isEnabled()) {
            return;
        }

        if (view instanceof CrmTextField) {
            final CrmTextField textField = (CrmTextField) view;

            edit.setStringValue(field.getName(), textField.getText());
        } else if (view instanceof CrmCheckboxField) {
            final CrmCheckboxField checkBox = (CrmCheckboxField) view;

            edit.setBooleanValue(field.getName(), checkBox.checkBox.isChecked());
        } else if (view instanceof CrmSingleSelectView) {
            final CrmSingleSelectView selectView = (CrmSingleSelectView) view;
            // The spinner's selected position indexes the adapter's options, so both must list
            // options in the same order.
            edit.setOptionValue(field.getName(), selectView.adapter.options.get(selectView.spinner.getSelectedItemPosition()));
        } else if (view instanceof CrmMultiSelectField) {
            final CrmMultiSelectField multiSelectView = (CrmMultiSelectField) view;
            edit.setOptionListValue(field.getName(), multiSelectView.selectedOptions);
        }
    }
}
