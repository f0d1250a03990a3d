/*
 * Dialog button listener that hands the activity, its finish flag and the dialog to
 * AbstractShareShowcaseActivity.handlePermissionDialog.
 */
package app.ui;

import android.content.DialogInterface;

import com.evleno.share.activities.AbstractShareShowcaseActivity;

public final class ShareShowcaseClickListener implements DialogInterface.OnClickListener {
    private final AbstractShareShowcaseActivity activity;
    private final boolean finishOnClick;

    public ShareShowcaseClickListener(AbstractShareShowcaseActivity activity, boolean finishOnClick) {
        this.activity = activity;
        this.finishOnClick = finishOnClick;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so every button of the dialog triggers the same handling.
        AbstractShareShowcaseActivity.handlePermissionDialog(activity, finishOnClick, dialog);
    }
}
