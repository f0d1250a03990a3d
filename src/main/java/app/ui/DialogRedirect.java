/*
 * Dialog click listener that launches an activity for result and then dismisses the dialog. The
 * factory methods bind the launch to an Activity, a support-library Fragment or a platform
 * Fragment, passing the given request code so the result goes back to that host. A null intent
 * makes a click only dismiss the dialog.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

public abstract class DialogRedirect
        implements DialogInterface.OnClickListener {
    public static DialogRedirect forActivity(Activity activity, Intent activityIntent, int activityRequestCode) {
        return new DialogRedirect() {
            @Override
            public final void startResolution() {
                if (activityIntent != null) {
                    activity.startActivityForResult(activityIntent, activityRequestCode);
                }
            }
        };
    }

    public static DialogRedirect forFragment(Fragment fragment, Intent activityIntent, int activityRequestCode) {
        return new DialogRedirect() {
            @Override
            public final void startResolution() {
                if (activityIntent != null) {
                    fragment.startActivityForResult(activityIntent, activityRequestCode);
                }
            }
        };
    }

    public static DialogRedirect forFragmentWrapper(android.app.Fragment fragmentWrapper, Intent intent, int requestCode) {
        return new DialogRedirect() {
            @Override
            public final void startResolution() {
                if (intent != null) {
                    fragmentWrapper.startActivityForResult(intent, requestCode);
                }
            }
        };
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        // If no activity can handle the intent, the error is logged instead of propagating; the
        // finally block dismisses the dialog whether or not the launch succeeded.
        try {
            startResolution();

        } catch (ActivityNotFoundException localActivityNotFoundException) {
            Log.e("DialogRedirect", "Failed to start resolution intent", localActivityNotFoundException);

        } finally {
            paramDialogInterface.dismiss();
        }
    }

    /**
     * Any exception other than ActivityNotFoundException thrown here still propagates from onClick
     * after the dismissal.
     */
    protected abstract void startResolution();
}
