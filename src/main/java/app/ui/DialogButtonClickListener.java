package app.ui;

import android.app.AlertDialog;
import android.view.View;

/**
* Forwards a click on a dialog button to the dialog's button listener, which decides
* whether the dialog gets dismissed.
*/

final class DialogButtonClickListener
        implements View.OnClickListener {

    private int buttonId;
    private EvlenoDialog owner;
    private AlertDialog dialog;

    DialogButtonClickListener(EvlenoDialog owner, AlertDialog dialog, int buttonId) {
        this.owner = owner;
        this.dialog = dialog;
        this.buttonId = buttonId;
    }

    @Override
    public final void onClick(View view) {
        // The listener is read inside that handler on every click, so setListener may run after
        // styleDialog.
        owner.buttonClickListener.onClick(dialog, buttonId);
    }
}
