/*
 * Abstract dialog base that only passes activity and theme to BaseDialogBuilder, adding no button
 * routing.
 */
package app.ui;

import android.app.Activity;

abstract class BaseEvlenoDialog<T extends DialogBuilder>
        extends BaseDialogBuilder<T> {

    public BaseEvlenoDialog(Activity activity, int theme) {
        super(activity, theme);
    }
}
