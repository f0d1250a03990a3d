/*
 * Warning dialog with a warning icon and an OK button handled directly by DismissOnClickListener,
 * without EvlenoDialog's DialogCallbacks routing.
 */
package app.ui;

import android.app.Activity;

import com.evleno.R;

public final class WarningDialog
        extends BaseEvlenoDialog<WarningDialog>
        implements MessageDialogBuilder {

    public WarningDialog(Activity activity, int theme) {
        super(activity, theme);

        builder.setIcon(R.drawable.ic_warning_white_24dp);

        DismissOnClickListener listener = new DismissOnClickListener();
        builder.setPositiveButton(android.R.string.ok, listener);
    }
}
