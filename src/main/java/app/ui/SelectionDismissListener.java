/*
 * When its dialog is dismissed, passes the stored items to the owner's showNotSharableDialog. That
 * dialog therefore opens only after the current one has closed.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.List;

final class SelectionDismissListener implements DialogInterface.OnDismissListener
{
    private final EvlenoJsInterface owner;
    private final List items;

    public SelectionDismissListener(final EvlenoJsInterface owner, final List items)
    {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        owner.showNotSharableDialog(items);
    }
}
