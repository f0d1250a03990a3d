/*
 * Dialog fragment that applies the default tint (theme 0) to its dialog once the hosting activity
 * is created. Subclasses inherit this when they call super.
 */
package app.ui;

import android.app.DialogFragment;
import android.os.Bundle;

import com.evleno.dialogs.EvlenoDialogTinter;

public class TintedDialogFragment extends DialogFragment {
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EvlenoDialogTinter.tintDialog(this.getDialog(), 0);
    }

}
