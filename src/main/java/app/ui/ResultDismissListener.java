/*
 * When its dialog is dismissed, hands the stored item list to the owner's onContentPicked. The
 * picked content is therefore delivered only after the dialog has closed.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.List;

final class ResultDismissListener implements DialogInterface.OnDismissListener
{
    private final EvlenoJsInterface owner;
    private final List items;

    public ResultDismissListener(final EvlenoJsInterface owner, final List items)
    {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        owner.onContentPicked(items);
    }
}
