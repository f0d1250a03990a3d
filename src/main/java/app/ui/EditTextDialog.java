/*
 * Dialog holding one text input inflated from an overridable layout. Subclasses choose the layout
 * and input id and receive the field through setInitializer.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.evleno.R;

public class EditTextDialog
        extends EvlenoDialog<EditTextDialogBuilder>
        implements EditTextDialogBuilder {

    private EditText inputField;

    @SuppressLint("InflateParams")
    public EditTextDialog(Activity activity, int theme) {
        super(activity, theme);

        // getLayoutId and getInputId run inside this constructor, before a subclass's own fields
        // are assigned, so overrides must not depend on those fields.
        View dialogView= LayoutInflater.from(context).inflate(getLayoutId(), null);
        inputField = (EditText)dialogView.findViewById(getInputId());
        builder.setView(dialogView);
    }

    public int getLayoutId() {
        return R.layout.dialog_edittext;
    }

    @Override
    public EditTextDialogBuilder setInitializer(TextInitializer initializer) {
        // The initializer runs immediately here, not when the dialog is shown.
        initializer.initialize(inputField);
        return this;
    }

    @Override
    public EditText getEditText() {
        return inputField;
    }

    public int getInputId() {
        return R.id.text;
    }
}
