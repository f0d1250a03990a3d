/*
 * Dialog fragment that applies the default tint (theme 0) each time it starts, then recolours
 * selected buttons with the current theme colour.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evleno.dialogs.EvlenoDialogTinter;

public class ButtonTintFragment extends AppDialogFragment {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        EvlenoDialogTinter.tintDialog(this.getDialog(), 0);
        for (final int id : this.getTintedButtonIds()) {
            final View button = this.getView().findViewById(id);
            // Ids that do not resolve to a Button are skipped.
            if (button instanceof Button) {
                ((Button)button).setTextColor(ThemeTinter.getCurrentColor());
            }
        }
    }

    /**
     * Returns no ids, so the loop in onStart does nothing unless a subclass overrides this.
     */
    public int[] getTintedButtonIds() {
        return new int[0];
    }
}
