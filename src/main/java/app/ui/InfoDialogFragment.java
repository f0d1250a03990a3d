/*
 * Dialog fragment that shows the "info" argument in a text view. onCreate sets the alert dialog
 * style before the dialog is built, and the dialog is titled with nav_info.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class InfoDialogFragment extends AppDialogFragment {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, com.evleno.R.style.Evleno_Theme_Dialog_Alert);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(com.evleno.R.string.nav_info);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(com.evleno.R.layout.dialog_info, parent, false);
        // Arguments must be present; when info is missing or empty, the layout's own text is kept.
        String info = getArguments().getString("info", null);
        if (!TextUtils.isEmpty(info)) {
            view.setText(info);
        }
        return view;
    }
}
