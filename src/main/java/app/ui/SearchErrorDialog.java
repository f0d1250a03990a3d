/*
 * Dialog fragment that shows a conflict title over an inflated layout with three buttons. Each
 * button runs one action and then dismisses the dialog: the first calls reset on the shared
 * PersonalContentControl, the second calls flush on it, and the third starts UpdateActivity
 * through startWithOverwrite.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evleno.R;

public final class SearchErrorDialog extends EventFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title is set only when the parent produced a dialog, so a null from super is
        // returned unchanged.
        if (dialog != null) {
            dialog.setTitle(R.string.personalcontent_error_conflict_title);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false so the fragment attaches it itself. The
        // three buttons below are looked up in this layout, so an id missing from it makes
        // setOnClickListener throw a NullPointerException.
        View layout = inflater.inflate(R.layout.dialog_personalcontentsync_failed, container, false);

        layout.findViewById(R.id.button_sync_anyway).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalContentControl.getInstance().reset();
                dismiss();
            }
        });

        layout.findViewById(R.id.button_ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalContentControl.getInstance().flush();
                dismiss();
            }
        });

        layout.findViewById(R.id.button_restore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateActivity.startWithOverwrite(getActivity());
                dismiss();
            }
        });

        return layout;
    }

}
