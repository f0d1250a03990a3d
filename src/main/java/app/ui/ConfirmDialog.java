/*
 * OK/Cancel confirmation with a warning icon. Both buttons have null listeners, so EvlenoDialog
 * asks the registered DialogCallbacks before any dismissal.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.evleno.R;

public final class ConfirmDialog
        extends EvlenoDialog<AlertBuilder>
        implements AlertBuilder {

    public ConfirmDialog(Activity activity, int theme) {
        super(activity, theme);
        builder.setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener)null);
        builder.setNegativeButton(android.R.string.cancel, (DialogInterface.OnClickListener)null);
        builder.setIcon(R.drawable.ic_warning_white_24dp);
    }
}
