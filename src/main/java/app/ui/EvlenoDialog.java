/*
 * Base for dialogs whose buttons report to a DialogCallbacks listener instead of closing
 * automatically. Buttons are added to the builder with null listeners. styleDialog then gives each
 * button view a DialogButtonClickListener that calls buttonClickListener, which asks the listener
 * and dismisses only on a true answer, followed by onDismissed. Setters return this cast to T for
 * chaining, and several interface setters are mapped onto button labels.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.evleno.R;

public class EvlenoDialog<T extends DialogBuilder>
        extends BaseDialogBuilder<T>
        implements ThemedDialogBuilder<T> {
    private static final String TAG = "EvlenoDialog";

    /**
     * Stored by setThemeRes and returned by getThemeRes; 0 until set.
     */
    private int requestCode = 0;

    DialogCallbacks listener;
    DialogInterface.OnClickListener buttonClickListener;

    public EvlenoDialog(Activity activity, int theme) {
        super(activity, theme);

        // Neutral maps to allowsDismiss, and negative and positive to their own callbacks; true
        // dismisses. With no listener, any button dismisses after a warning, while an unknown
        // button id never dismisses.
        buttonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean handled = false;
                if (listener == null) {
                    Logger.warning(TAG, "Please register a listener to get callbacks!");
                    handled = true;
                } else {
                    switch (which) {
                        case DialogInterface.BUTTON_NEUTRAL:
                            handled = listener.allowsDismiss();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            handled = listener.onNegativeClick(dialog);
                            break;

                        case DialogInterface.BUTTON_POSITIVE:
                            handled = listener.onPositiveClick(dialog);
                            break;

                        default:
                            Logger.warning(TAG, "Unknown button clicked!");
                            break;
                    }
                }
                if (handled) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onDismissed();
                    }
                }
            }
        };

        // Every dialog starts with an OK button, which subclasses and the setters below may
        // relabel.
        builder.setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener)null);
    }

    public final T setPositiveButton(int stringId) {
        builder.setPositiveButton(stringId, (DialogInterface.OnClickListener)null);
        return (T)this;
    }

    public final T setPositiveButton(String text) {
        builder.setPositiveButton(text, (DialogInterface.OnClickListener)null);
        return (T)this;
    }

    @Override
    public final T setNegativeButton(int stringId) {
        builder.setNegativeButton(stringId, (DialogInterface.OnClickListener)null);
        return (T)this;
    }

    public final T setNegativeButton(String text) {
        builder.setNegativeButton(text, (DialogInterface.OnClickListener)null);
        return (T)this;
    }

    public final T setNeutralButton() {
        // The neutral button is always labelled with the reset string, and its click goes to
        // allowsDismiss.
        builder.setNeutralButton(R.string.reset, (DialogInterface.OnClickListener)null);
        return (T)this;
    }

    /** Which button (DialogInterface.BUTTON_*) is tinted as destructive; 0 for none. */
    @Override
    public final T setThemeRes(int requestCode) {
        this.requestCode = requestCode;
        return (T)this;
    }

    @Override
    public int getThemeRes() {
        return requestCode;
    }

    @Override
    public final T disableCancel() {
        // Both the inherited flag and the AlertDialog.Builder are set so that Back cannot cancel
        // the dialog.
        cancelable = false;
        builder.setCancelable(false);
        return (T)this;
    }

    /** The positive button's label; -1 (no resource, as CollectionFragment passes after setPositiveText) keeps it. */
    @Override
    public final T setIconRes(int stringId) {
        return stringId == -1 ? (T)this : setPositiveButton(stringId);
    }

    @Override
    public final T setButtonLabel(String text) {
        return setPositiveButton(text);
    }

    /** The negative button's label. */
    @Override
    public final T setSubtitle(String text) {
        return setNegativeButton(text);
    }

    @Override
    public final T setSubtitleRes(int stringId) {
        return setNegativeButton(stringId);
    }

    @Override
    public final T setListener(DialogCallbacks callbacks) {
        listener = callbacks;
        return (T)this;
    }

    @Override
    protected final void styleDialog(AlertDialog dialog) {
        super.styleDialog(dialog);

        // Replacing the button view's click listener bypasses AlertDialog's automatic dismiss
        // after a button click, so callbacks can keep the dialog open. getButton returns null for
        // buttons never added, and those are skipped.
        View button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (button != null) {
            button.setOnClickListener(new DialogButtonClickListener(
                    this, dialog, DialogInterface.BUTTON_POSITIVE));
        }

        button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (button != null) {
            button.setOnClickListener(new DialogButtonClickListener(
                    this, dialog, DialogInterface.BUTTON_NEUTRAL));
        }

        button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (button != null) {
            button.setOnClickListener(new DialogButtonClickListener(
                    this, dialog, DialogInterface.BUTTON_NEGATIVE));
        }
    }
}
