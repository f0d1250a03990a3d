package app.ui;

import android.support.v4.app.DialogFragment;

/** Base of the app's dialog fragments: a support DialogFragment. */
public class AppDialogFragment extends DialogFragment {
}
