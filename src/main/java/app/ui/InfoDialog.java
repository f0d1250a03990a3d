/*
 * Information dialog with an info icon and an OK button handled directly by
 * DismissOnClickListener, without EvlenoDialog's DialogCallbacks routing.
 */
package app.ui;

import android.app.Activity;

import com.evleno.R;

public final class InfoDialog
        extends BaseEvlenoDialog<InfoDialog>
        implements MessageDialogBuilder {

    public InfoDialog(Activity activity, int theme) {
        super(activity, theme);

        builder.setIcon(R.drawable.ic_info_white_24dp);

        DismissOnClickListener listener = new DismissOnClickListener();
        builder.setPositiveButton(android.R.string.ok, listener);
    }
}
